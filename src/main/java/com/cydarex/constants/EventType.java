package com.cydarex.constants;

public class EventType {
	/**
	 * Register() Assigning to the App Registration, a value of 0 id defined
	 */
	public static final int APP_REGISTRATION = 0;

	/**
	 * Terms and conditions, actionType for event handler defined for 1
	 */
	public static final int APP_TERMS_AND_CONDITIONS = 1;

	/**
	 * Login, actionType for event handler defined for 2
	 */
	public static final int APP_LOGIN = 2;

	/**
	 * App location Sending for reporting, actionType for event handler defined
	 * for 3
	 */
	public static final int APP_LOCATION_SENDING = 3;

	/**
	 * App Reporting status, actionType for event handler defined for 4
	 */
	public static final int APP_SETTINGS = 4;

	/**
	 * App Get device setting, actionType for event handler defined for 5
	 */
	public static final int APP_USER_SETTINGS = 5;

	/**
	 * App Get time options, actionType for event handler defined for 6
	 */
	public static final int APP_TIME_OPTIONS = 6;

	public static final int APP_CHECK_PORTAL_MEMBERSHIP = 7;

	public static final int APP_GET_PORTAL_BENIFITS = 8;

	/**
	 * Push Notification, actionType for event handler defined for 9
	 */
	public static final int PUSH_TOKEN = 9;

	public static final int ACTIVITY_RECOG = 10;

	public static final int APP_REST_PASSWORD = 11;
}
