// Stand-in for the GCM client library (a push service, absent here): registration is never made, so the
// registration id stays empty. No network.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** Returns "" as the device is not registered. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
		Log.d(TAG, "push service absent, register ignored");
	}
}
