/*
 * Holds app-wide constants plus a few mutable static fields that any class can read and change:
 * report type strings, settings profile names, server base addresses, alarm request codes and
 * account type names. URL and POST_URL are read once from JVM system properties when the class
 * loads and fall back to built-in defaults. writeLog has an empty body, so every call to it
 * discards its message.
 */
package com.cydarex.constants;

import android.location.Location;

public class AppConstants {

	/**
	 * These non-final statics act as shared process-wide flags: a write from any class is seen by
	 * all others, and values reset only when the process restarts.
	 */
	public static boolean APP_ACQUIRE_LOCK_WIFI_MODE_FULL = true;
	public static boolean APP_RESTART = false;
	public static final String APP_REPORT_TYPE_SOS = "sos";
	public static final String APP_REPORT_TYPE_CHECK_IN = "checkin";
	public static final String APP_REPORT_TYPE_STATIC = "static";
	public static final String APP_REPORT_TYPE_ALARM = "locationSendingAlarm";
	public static final String APP_CUSTOM_SETTINGS = "Custom";
	public static final String APP_BATTERY_SETTINGS = "Battery";
	public static final String APP_RECOMMENDED_SETTINGS = "Recommended";
	public static final String APP_SETTINGS_CHANGED = "app_settings_changed";
	public static boolean IsServiceAlreadyRunning;
	/**
	 * The controllers append paths such as "Android/Call/..." directly to this value, so an
	 * override must end with "/" or the path segments run together.
	 */
	public static final String URL = System.getProperty("app.url", "https://api.example/");
	public static final String POST_URL = System.getProperty("app.post_url", "https://upload.example/");

	public static final String actNowUrl = "http://www.app.example/mobile-apps/";

	// logging is disabled
	public static void writeLog(String string) {
	}

	public static final boolean APP_PRINT_LOG = false;

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	public static final int APP_MAX_QUEUE_SIZE = 10;
	 
	/**
	 * Distance and Time that APP should send it's location in case of SLC
	 */
	public static final float SLCDistance = 305;
	public static final int SLCTime = 300; 
	public static final String PREVIOUS_ACTIVITY = "previousActivity";

	/**
	 * To detect whether a pending intent is already registered with the
	 * AlarmManager
	 */
	public static final int PENDING_INTENET_LOCATION_SENDING_ALARM_ID = 987654321;
	/**
	 * To detect whether a Intent is already registered with the AlarmManager
	 */
	public static final int PENDING_INTENET_LISTENER_START_ALARM_ID = 123456789;

	/**
	 * Evaluates to 240.
	 */
	public static final int Moment_Interval_time = 4 * 60;

	public static final String CHECK_IN_BROADCAST_RECEIVER = "check_in_broadcast";
	/**
	 * Starts as null and is mutable, so readers must check for null before using it.
	 */
	public static Location oldLoc = null;

	public static final String ACCOUNT_TYPE_LIMITED = "Limited";
	public static final String ACCOUNT_TYPE_LOADED = "Loaded";

	public static final boolean IN_APP_BILLING = true;
}
