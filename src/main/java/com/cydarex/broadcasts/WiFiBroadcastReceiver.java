/*
 * Reacts to Wi-Fi state broadcasts. A disabled state opens the EnableWifiAlert activity, while
 * enabled and any other state do nothing.
 */
package com.cydarex.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.cydarex.ui.activities.EnableWifiAlert;

public class WiFiBroadcastReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// -1, used when the extra is absent, matches neither case.
		int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

		switch (wifiStateExtra) {
		case WifiManager.WIFI_STATE_ENABLED:
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			Intent intent1 = new Intent(context, EnableWifiAlert.class);
			// NEW_TASK is needed because a receiver's context is not an Activity.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);

			break;
		}

	}

}
