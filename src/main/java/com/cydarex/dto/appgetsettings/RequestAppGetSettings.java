/*
 * Holds the settings name, user name, password, tracking key and token for a settings request; its
 * setters do no validation, and each field stays null until set.
 */
package com.cydarex.dto.appgetsettings;

public class RequestAppGetSettings {

	private String settings;
	private String userName;
	private String password;
	private String trackingKey;
	private String token;

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String user) {
		this.userName = user;
	}

	public String getTrackingKey() {
		return trackingKey;
	}

	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
