/*
 * Parses the login reply. fromJson reads login_status_id and login_error_message from the nested
 * "login" object and has no separate error branch. loginStatus and isInvalidCredential change only
 * through their setters.
 */
package com.cydarex.dto.applogin;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppLogin {

	private int loginStatus;
	private boolean isInvalidCredential;
	private String login_error_message;
	private int login_status_id;
	

	public int getLogin_status_id() {
		return login_status_id;
	}

	public void setLogin_status_id(int login_status_id) {
		this.login_status_id = login_status_id;
	}

	public String getLogin_error_message() {
		return login_error_message;
	}

	public void setLogin_error_message(String login_error_message) {
		this.login_error_message = login_error_message;
	}

	public boolean isInvalidCredential() {
		return isInvalidCredential;
	}

	public void setInvalidCredential(boolean isInvalidCredential) {
		this.isInvalidCredential = isInvalidCredential;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public ResponseAppLogin fromJson(String strResponse) {
		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);
			// If "login" or login_status_id is missing, the exception leaves login_status_id at 0
			// and the message null. If only the message is missing, the status id is kept.
			JSONObject jObjectLogin = jObject.getJSONObject("login");
			login_status_id = jObjectLogin.getInt("login_status_id");
			login_error_message = jObjectLogin.getString("login_error_message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

}
