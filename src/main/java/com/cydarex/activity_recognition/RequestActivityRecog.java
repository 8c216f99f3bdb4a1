/*
 * Carries the activity code together with the stored user name, tracking key, token and password.
 * The recognition service fills it from preferences before handing it to
 * ActivityRecognitionController.
 */
package com.cydarex.activity_recognition;

/**
 * @class Request Object of Activity Recognition Data
 *
 */
public class RequestActivityRecog {
	/**
	 * One of the codes 101 to 106, or -1 for an unlisted type.
	 */
	private int movingCode;

	public int getMovingCode() {
		return movingCode;
	}

	public void setMovingCode(int movingCode) {
		this.movingCode = movingCode;
	}

	private String userName;
	private String trackingKey;
	private String token;
	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private String password;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTrackingKey() {
		return trackingKey;
	}

	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}

	public String getToken() {
		return  token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
