package com.cydarex.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences.
 */
public class MySharedPreference {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(String key, boolean defaultValue, Context context) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(String key, String defaultValue, Context context) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void putString(String key, String value, Context context) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defaultValue, Context context) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void putInt(String key, int value, Context context) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static float getFloat(String key, float defaultValue, Context context) {
		return getPreferences(context).getFloat(key, defaultValue);
	}

	public static void putFloat(String key, float value, Context context) {
		getPreferences(context).edit().putFloat(key, value).commit();
	}

	public static long getLong(String key, long defaultValue, Context context) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void putLong(String key, long value, Context context) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
}
