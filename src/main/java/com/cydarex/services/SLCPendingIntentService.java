/*
 * Receives location fixes delivered by a PendingIntent and logs their accuracy and speed. It
 * rebroadcasts each fix within this app on the SlcLocationAvailable action, with the Location in
 * the "loc" extra. Intents that carry no Location are ignored.
 */
package com.cydarex.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

public class SLCPendingIntentService extends IntentService {
	public static String SLC_LOCATION_AVAILABLE = "SlcLocationAvailable";

	public SLCPendingIntentService() {
    	super("SLCPendingIntentService");
    	LocationUpdateService.writeLog("SLC Pending Intent Service constrauctor");

    }

	@Override
	protected void onHandleIntent(Intent intent) {

		
		// Null when the intent carries no fix under this key, in which case nothing is sent.
		Location _newLocation = intent.getParcelableExtra("com.google.android.location.LOCATION");
		if (_newLocation != null) {
			LocationUpdateService.writeLog("onLocationChange slcLocation through PendingIntent");
			LocationUpdateService.writeLog("SLCLocation : Handle Intent :: Accuracy : " + _newLocation.getAccuracy());
			float speed=_newLocation.getSpeed();
			LocationUpdateService.writeLog("Speed is : "+speed);
			double manualSpeed=_newLocation.getAltitude()/((double)(_newLocation.getTime()/1000));
			LocationUpdateService.writeLog("speed(manually) : "+manualSpeed);
			
			// setPackage limits delivery to receivers in this app's own package.
			Intent i = new Intent();
			i.setAction(SLC_LOCATION_AVAILABLE);
			i.setPackage(getPackageName());
			i.putExtra("loc", _newLocation);
			getApplicationContext().sendBroadcast(i);

		}
		
	}
}
