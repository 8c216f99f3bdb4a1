/*
 * Receives location fixes delivered to this IntentService by a PendingIntent and logs their
 * accuracy and speed. It then rebroadcasts each fix within the app on the
 * IntervalLocationAvailable action, with the Location in the "loc" extra. Intents that carry no
 * Location are logged and then dropped. The reporting interval read by getTimeInterval is used
 * only in a log line.
 */
package com.cydarex.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.cydarex.constants.AppConstants;
import com.cydarex.pref.MySharedPreference;

public class IntervalPendingIntentService extends IntentService {
	/**
	 * A receiver must register for this action to get the rebroadcast fix.
	 */
	public static String INTERVAL_LOCATION_AVAILABLE = "IntervalLocationAvailable";

	public IntervalPendingIntentService() {
    	super("Interval Pending intent service");
    	LocationUpdateService.writeLog("Interval Pending Intent Service constrauctor");
    	
    }

	@Override
	protected void onHandleIntent(Intent intent) {
     
		AppConstants.writeLog("onLocationChange :: Interval is smaller than 20"+getTimeInterval());
		AppConstants.writeLog("onLocationChange :: Going to check the location " );
		
		// The fix arrives as a parcelable under this key; without it the value is null and nothing
		// is rebroadcast.
		Location _newLocation = intent.getParcelableExtra("com.google.android.location.LOCATION");
			
		if (_newLocation != null) {
			LocationUpdateService.writeLog("onLocationChange intervalLocation trhout PendingIntent");
			LocationUpdateService.writeLog("IntervalLocation : Handle Intent :: Accuracy : "
					+ _newLocation.getAccuracy());
			float speed=_newLocation.getSpeed();
			LocationUpdateService.writeLog("Speed is : "+speed);
			double manualSpeed=_newLocation.getAltitude()/((double)(_newLocation.getTime()/1000));
			LocationUpdateService.writeLog("speed(manually) : "+manualSpeed);
			
			// Rebroadcast within this app so a registered receiver can act on the fix outside this
			// worker thread.
			Intent i = new Intent();
			i.setAction(INTERVAL_LOCATION_AVAILABLE);
			i.setPackage(getPackageName());
			i.putExtra("loc", _newLocation);
			getApplicationContext().sendBroadcast(i);
			

		}
	}

	private int getTimeInterval()
	{
		int intervalTimeInSec=10;
		
		// If reading or parsing the preference fails, for example on a stored value of "abc", the
		// interval falls back to 10 seconds.
		try
		{
		String intervalTimeStr=MySharedPreference.getString("app_reporting_time", "10",getApplicationContext());
		intervalTimeInSec=Integer.parseInt(intervalTimeStr);
		}
		catch(Exception ex)
		{
			intervalTimeInSec=10;
		}
		return intervalTimeInSec;
	}
	
	

}
