package com.cydarex.activity_recognition;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.tasks.OnFailureListener;
import com.cydarex.services.LocationUpdateService;

/**
 * Asks Play services for activity updates, delivered to ActivityRecognitionIntentService. Without Play services the
 * request fails quietly.
 */
public class DetectionRequester {

	private Context mContext;

	public DetectionRequester(Context context) {
		mContext = context;
	}

	public void requestUpdates() {
		try {
			ActivityRecognition.getClient(mContext)
					.requestActivityUpdates(RecognitionUtils.DETECTION_INTERVAL_MILLISECONDS,
							RecognitionUtils.getPendingIntent(mContext))
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							LocationUpdateService.writeLog("Activity updates not available : " + e);
						}
					});
		} catch (Exception e) {
			LocationUpdateService.writeLog("requestActivityUpdates : " + e);
		}
	}
}
