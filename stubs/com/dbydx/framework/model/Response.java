// Stand-in for the dbydx framework library (not served by any registry): an HTTP response (body text and status code).
package com.dbydx.framework.model;

public class Response {

	private String responseText;
	private int statusCode;

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
