package com.cydarex.activity_recognition;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.cydarex.services.LocationUpdateService;

/**
 * Stops the activity updates that DetectionRequester asked for.
 */
public class DetectionRemover {

	private Context mContext;

	public DetectionRemover(Context context) {
		mContext = context;
	}

	public void removeUpdates() {
		try {
			ActivityRecognition.getClient(mContext).removeActivityUpdates(RecognitionUtils.getPendingIntent(mContext));
		} catch (Exception e) {
			LocationUpdateService.writeLog("removeActivityUpdates : " + e);
		}
	}
}
