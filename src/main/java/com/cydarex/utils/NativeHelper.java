/*
 * Static helpers used across the app: a check for a connected data network, format checks for
 * e-mail addresses and passwords, removal of the saved last location from the default shared
 * preferences, and a two-button dialog that can switch Wi-Fi on. No helper keeps state between
 * calls.
 */
package com.cydarex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Patterns;

public class NativeHelper {

	/** Keys of the last location that MapService.saveLocation stores. */
	private static final String[] OLD_LOCATION_KEYS = { "old_loaction_latitude",
			"old_loaction_longitude", "old_loaction_altitude",
			"old_loaction_accuracy", "old_loaction_bearing",
			"old_loaction_speed", "old_loaction_time",
			"old_loaction_provider", "old_loaction_address" };

	public static boolean isDataConnectionAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable; a network that exists but is
		// not yet connected also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isValidEmail(String email) {
		// Null returns false without reaching the matcher, and the pattern must match the whole
		// string, so "bob@" fails.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A password is 6 to 20 letters or digits. */
	public static boolean isValidPassword(String password) {
		// matches needs the whole string to fit: "secret1" (7 characters) passes, "abc" is too
		// short and "sec/ret #1" fails on the slash and the space.
		return password != null && password.matches("[a-zA-Z0-9]{6,20}");
	}

	/** Forgets the saved last location and its address. */
	public static void removeLocation(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		for (String key : OLD_LOCATION_KEYS) {
			editor.remove(key);
		}
		// Removing a key that was never stored has no effect; commit writes all the removals
		// together before it returns.
		editor.commit();
	}

	/**
	 * Asks the user to turn Wi-Fi on; "Yes" enables it. Returns the shown dialog.
	 */
	public static AlertDialog showWifiEnableAlert(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Wi-Fi is disabled");
		builder.setMessage("Turning on Wi-Fi improves the location accuracy. Would you like to enable Wi-Fi?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				WifiManager wifiManager = (WifiManager) activity
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// show builds the dialog and displays it; both buttons dismiss it, so a dismiss listener
		// the caller attaches runs on either answer.
		return builder.show();
	}
}
