// Stand-in for the Crittercism crash-reporting agent (a service, absent here): init only keeps the app id.
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {

	private static String sAppId;

	private Crittercism() {
	}

	public static void init(Context context, String appId) {
		sAppId = appId;
	}
}
