// Stand-in for the dbydx framework library (not served by any registry): an error handed to a screen instead of a result.
package com.dbydx.framework.model;

public class MyError {

	private String message;
	private int errorcode;
	private String detail;

	public MyError(String message, int errorcode, String detail) {
		this.message = message;
		this.errorcode = errorcode;
		this.detail = detail;
	}

	public String getMessage() {
		return message;
	}

	public int getErrorcode() {
		return errorcode;
	}
}
