/*
 * An Application subclass that declares dialog and location fields; onResumeActivity has an empty
 * body, so calling it does nothing.
 */
package com.cydarex.broadcasts;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

public class TMDApplication extends Application {
	CharSequence msg;
	AlertDialog.Builder alertDialog = null;
	

	private LocationManager _locationManager;
	private boolean _networkEnabled = false;
	private boolean _gpsEnabled = false;

	public void onResumeActivity(Context act) {
	}
}
