// Stand-in for the dbydx framework library (not served by any registry): an HTTP request (address, 0 = GET / 1 = POST, body).
package com.dbydx.framework.model;

public class Request {

	private String uri;
	private int requestType;
	private String postData;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
}
