package com.cydarex.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dbydx.framework.EventHandler.AndroidEventManager;
import com.dbydx.framework.model.Request;
import com.dbydx.framework.model.Response;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.cydarex.Push;
import com.cydarex.R;
import com.cydarex.constants.ActionType;
import com.cydarex.constants.AppConstants;
import com.cydarex.constants.EventType;
import com.cydarex.db.DataBase;
import com.cydarex.pref.MySharedPreference;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Background reporting. While posting is allowed it asks Play services for location updates (a significant move
 * through SLCPendingIntentService, the reporting interval through IntervalPendingIntentService) and posts each fix
 * they broadcast to the server. A post that fails is kept in DataBase and sent after the next one that succeeds.
 */
public class LocationUpdateService extends Service {

	/**
	 * Set by BootServiceStarter before it starts the service; read once on start, then reset.
	 */
	public static boolean isFromRestartDevice = false;

	private final BinderClass binder = new BinderClass();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean receiverRegistered = false;
	private boolean updatesRequested = false;

	// logging is disabled, as in AppConstants
	public static void writeLog(String string) {
		AppConstants.writeLog(string);
	}

	public class BinderClass extends Binder {
		public LocationUpdateService getBind() {
			return LocationUpdateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Posts the saved location now (off the main thread), then calls push.onGetPush() on the main thread.
	 */
	public void onPush(final Push push, int type) {
		writeLog("onPush type : " + type);
		final Context ctx = getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				postLocation(ctx, AppConstants.APP_REPORT_TYPE_STATIC);
				mainHandler.post(new Runnable() {
					public void run() {
						push.onGetPush();
					}
				});
			}
		}).start();
	}

	/**
	 * Each fix from the pending-intent services is saved, then posted.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Location location = intent.getParcelableExtra("loc");
			if (location == null)
				return;
			final Context ctx = getApplicationContext();
			MapService.saveLocation(ctx, location);
			// the body is taken now, so a fix that follows before this post cannot replace it
			final String json = savedLocationJson(ctx, AppConstants.APP_REPORT_TYPE_STATIC);
			new Thread(new Runnable() {
				public void run() {
					postJson(ctx, json);
				}
			}).start();
		}
	};

	private final OnFailureListener logFailure = new OnFailureListener() {
		@Override
		public void onFailure(Exception e) {
			writeLog("Location updates not available : " + e);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean fromRestart = isFromRestartDevice;
		isFromRestartDevice = false;
		writeLog("LocationUpdateService started, after a device restart : " + fromRestart);

		if (intent != null && intent.getBooleanExtra("checkin", false))
			checkIn();

		if (!MySharedPreference.getBoolean("app_location_posting_allowed", false, this)) {
			removeUpdates();
			stopSelf();
			return START_NOT_STICKY;
		}
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(SLCPendingIntentService.SLC_LOCATION_AVAILABLE);
			filter.addAction(IntervalPendingIntentService.INTERVAL_LOCATION_AVAILABLE);
			registerReceiver(locationReceiver, filter);
			receiverRegistered = true;
		}
		if (!updatesRequested || (intent != null && intent.getBooleanExtra(AppConstants.APP_SETTINGS_CHANGED, false))) {
			removeUpdates();
			requestUpdates();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		removeUpdates();
		if (receiverRegistered) {
			unregisterReceiver(locationReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	private PendingIntent slcIntent() {
		return PendingIntent.getService(this, 0, new Intent(this, SLCPendingIntentService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent intervalIntent() {
		return PendingIntent.getService(this, 0, new Intent(this, IntervalPendingIntentService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * One request for a significant move (SLCDistance metres, SLCTime seconds) and, when "app_reporting_time" is a
	 * number of minutes, one at that interval.
	 */
	private void requestUpdates() {
		updatesRequested = true;
		int priority = MySharedPreference.getInt("location_Request_type",
				LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, this);
		try {
			FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
			LocationRequest slcRequest = new LocationRequest.Builder(priority, AppConstants.SLCTime * 1000L)
					.setMinUpdateDistanceMeters(AppConstants.SLCDistance).build();
			client.requestLocationUpdates(slcRequest, slcIntent()).addOnFailureListener(logFailure);

			long minutes;
			try {
				minutes = Long.parseLong(MySharedPreference.getString("app_reporting_time", "", this));
			} catch (NumberFormatException e) {
				// e.g. "SLC": significant moves only
				return;
			}
			LocationRequest intervalRequest = new LocationRequest.Builder(priority, minutes * 60 * 1000).build();
			client.requestLocationUpdates(intervalRequest, intervalIntent()).addOnFailureListener(logFailure);
		} catch (Exception e) {
			writeLog("requestUpdates : " + e);
		}
	}

	private void removeUpdates() {
		updatesRequested = false;
		try {
			FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
			client.removeLocationUpdates(slcIntent()).addOnFailureListener(logFailure);
			client.removeLocationUpdates(intervalIntent()).addOnFailureListener(logFailure);
		} catch (Exception e) {
			writeLog("removeUpdates : " + e);
		}
	}

	/**
	 * Posts the saved location as a check-in and broadcasts the outcome to the check-in screen.
	 */
	private void checkIn() {
		final Context ctx = getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				Intent answer = new Intent(AppConstants.CHECK_IN_BROADCAST_RECEIVER);
				boolean saved = savedLocationJson(ctx, AppConstants.APP_REPORT_TYPE_CHECK_IN) != null;
				String message = saved ? postLocation(ctx, AppConstants.APP_REPORT_TYPE_CHECK_IN) : null;
				answer.putExtra("LocationPostedSuccessfuly", message != null);
				answer.putExtra("Response", message != null ? message : ctx.getString(
						saved ? R.string.server_response_error_msg : R.string.location_unavailable_error));
				ctx.sendBroadcast(answer);
			}
		}).start();
	}

	/**
	 * Posts the saved location; a failed post is kept (while the queue has room), a post that succeeds sends the
	 * kept ones. Returns the server's message, or null when nothing was posted.
	 */
	private static String postLocation(Context ctx, String reportType) {
		return postJson(ctx, savedLocationJson(ctx, reportType));
	}

	private static synchronized String postJson(Context ctx, String json) {
		if (json == null)
			return null;
		DataBase dataBase = new DataBase(ctx);
		String message = post(ctx, json);
		if (message == null) {
			if (dataBase.fetchPendingPost().size() < AppConstants.APP_MAX_QUEUE_SIZE)
				dataBase.insertROW(json);
			return null;
		}
		for (Map.Entry<Long, String> pending : new TreeMap<Long, String>(dataBase.fetchPendingPost()).entrySet()) {
			if (post(ctx, pending.getValue()) == null)
				break;
			dataBase.deleteROW(pending.getKey());
		}
		return message;
	}

	/**
	 * The location saved under the old_loaction_* prefs as the JSON body of a post; null when none is saved.
	 */
	private static String savedLocationJson(Context ctx, String reportType) {
		String provider = MySharedPreference.getString("old_loaction_provider", "", ctx);
		if (provider == null || provider.equals(""))
			return null;
		try {
			JSONObject json = new JSONObject();
			for (String key : new String[] { "latitude", "longitude", "altitude", "accuracy", "bearing", "speed" }) {
				// through the float's own digits, so 48.8566f is sent as 48.8566
				json.put(key, Double.parseDouble(Float.toString(
						MySharedPreference.getFloat("old_loaction_" + key, 0f, ctx))));
			}
			json.put("time", MySharedPreference.getLong("old_loaction_time", 0L, ctx));
			json.put("provider", provider);
			json.put("report_type", reportType);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * POSTs one JSON body; returns the server's message when it answers 200 with status 1, else null.
	 */
	private static String post(Context ctx, String json) {
		final Response[] answer = new Response[1];
		try {
			AndroidEventManager manager = new AndroidEventManager(ctx) {
				@Override
				public void handle(int controllerId, int action, Response res) {
					unregister();
					answer[0] = res;
				}
			};
			manager.register(EventType.APP_LOCATION_SENDING);
			Request req = new Request();
			req.setUri(AppConstants.POST_URL + "Android/Call/PostLocation/User/"
					+ Uri.encode(MySharedPreference.getString("email_id", "", ctx)) + "%7C"
					+ Uri.encode(MySharedPreference.getString("user_password", "", ctx)) + "/Token/"
					+ MySharedPreference.getString("app_token", "", ctx) + "/Id/"
					+ MySharedPreference.getString("tracking_key", "", ctx));
			// 1: POST request
			req.setRequestType(1);
			req.setPostData(json);
			manager.raise(ActionType.APP_LOCATION_SENDING, EventType.APP_LOCATION_SENDING, req);
			if (answer[0] != null && answer[0].getStatusCode() == 200) {
				JSONObject result = new JSONObject(answer[0].getResponseText());
				if (result.optInt("status") == 1)
					return result.optString("message", "");
			}
		} catch (Exception e) {
			writeLog("Location post failed : " + e);
		}
		return null;
	}
}
