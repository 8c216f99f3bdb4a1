package com.cydarex.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cydarex.utils.NativeHelper;

/**
 * Started by WiFiBroadcastReceiver when Wi-Fi goes off: asks to turn it on again and closes with the dialog.
 */
public class EnableWifiAlert extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeHelper.showWifiEnableAlert(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
