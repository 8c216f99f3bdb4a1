package com.cydarex.dto.checkportalmembership;

import com.app.inappbilling.util.Purchase;

public class RequestAppCheckPortalMembership {

	private String userName;
	private String password;
	private String token;
	private String trackingKey;
	private Purchase purchaseObject;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTrackingKey() {
		return trackingKey;
	}

	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}

	public Purchase getPurchaseObject() {
		return purchaseObject;
	}

	public void setPurchaseObject(Purchase purchaseObject) {
		this.purchaseObject = purchaseObject;
	}

}
