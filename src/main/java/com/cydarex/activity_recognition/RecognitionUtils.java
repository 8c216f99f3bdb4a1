package com.cydarex.activity_recognition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class RecognitionUtils {

	public enum REQUEST_TYPE {
		ADD, REMOVE
	}

	/**
	 * How often activity updates are asked for, in milliseconds.
	 */
	public static final long DETECTION_INTERVAL_MILLISECONDS = 20 * 1000;

	/**
	 * The one PendingIntent that delivers activity updates to ActivityRecognitionIntentService, shared by the
	 * requester and the remover.
	 */
	static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
