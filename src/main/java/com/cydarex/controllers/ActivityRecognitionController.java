/*
 * Sends an activity report for the user's tracking key to the server and passes the parsed reply,
 * or an error, back to the owning screen. requestService starts a worker thread that checks
 * connectivity, registers an event manager for the controller's event type, builds a GET URL from
 * the request object and raises ACTIVITY_RECOG. The manager's handle callback unregisters itself
 * and forwards the Response to responseService. responseService parses the JSON and calls
 * setScreenData with the stored hit time, which stays 0 unless setHitTime runs before the reply
 * arrives.
 */
package com.cydarex.controllers;

import android.content.Context;
import android.net.Uri;

import com.dbydx.framework.EventHandler.AndroidEventManager;
import com.dbydx.framework.controller.BaseServiceController;
import com.dbydx.framework.model.MyError;
import com.dbydx.framework.model.Request;
import com.dbydx.framework.model.Response;
import com.dbydx.framework.ui.IActionController;
import com.cydarex.activity_recognition.RequestActivityRecog;
import com.cydarex.activity_recognition.ResponseActivityRecog;
import com.cydarex.constants.ActionType;
import com.cydarex.constants.AppConstants;
import com.cydarex.utils.NativeHelper;

public class ActivityRecognitionController extends BaseServiceController {

	private Context context;
	private String TAG = "Controller : PushController";
	/**
	 * Passed unchanged to every setScreenData call; defaults to 0.
	 */
	private long _hitTime;

	public ActivityRecognitionController(IActionController screen, int eventType) {
		super(screen, eventType);
		// The screen must also be a Context, or this cast throws ClassCastException at
		// construction.
		context = (Context) mScreen;
	}

	@Override
	public void initService() {
	}

	@Override
	public void requestService(final Object requestData) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (!NativeHelper.isDataConnectionAvailable(context)) {
					MyError error = new MyError("Network not available.", 0,
							"ConnectionAvailable check of AddToMyMoviesController requestService.");
					// With no connection, an error with code 0 goes straight to the screen from
					// the worker thread, and no request is built.
					responseService(error);
					return;
				}
				try {
					AndroidEventManager manager = new AndroidEventManager(context) {
						@Override
						public void handle(int controllerId, int action,
								Response res) {
							// Unregistering before forwarding keeps the manager from staying
							// registered after its single reply.
							unregister();
							responseService(res);

						}
					};

					manager.register(mEventType);
					RequestActivityRecog activityRecog = (RequestActivityRecog) requestData;

					Request req = new Request();
					// Username and password are each passed through Uri.encode and joined by
					// "%7C", an encoded "|". For example, user "a b" becomes "a%20b". Token,
					// tracking key and moving code are appended without encoding.
					String uri = AppConstants.URL
							+ "Android/Call/AndroidActivityReport/User/"
							+ Uri.encode(activityRecog.getUserName()) + "%7C"
							+ Uri.encode(activityRecog.getPassword()) + "/Token/"
							+ activityRecog.getToken() + "/Id/"
							+ activityRecog.getTrackingKey() + "/activity/"
							+ activityRecog.getMovingCode();

					req.setUri(uri);
					// 0: GET request
					req.setRequestType(0);
					manager.raise(ActionType.ACTIVITY_RECOG, mEventType, req);
				} catch (Exception e) {
					e.printStackTrace();
					responseService(new MyError(e.getMessage(), 1,
							"Building the request in ActivityRecognitionController requestService."));
				}
			}
		});
		thread.start();
	}

	@Override
	public void responseService(Object data) {
		// Anything that is not a Response, such as the MyError from the connectivity check, is
		// passed to the screen unchanged.
		if (data instanceof Response) {
			try {
				String json = ((Response) data).getResponseText();
				ResponseActivityRecog result = new ResponseActivityRecog();
				result.fromJson(json);
				mScreen.setScreenData(result, mEventType, _hitTime);
			} catch (Exception e) {
				MyError error = new MyError(
						e.getMessage(),
						1,
						"Handling the response from server in Login requestService fn.");
				mScreen.setScreenData(error, mEventType, _hitTime);
			}

		} else {
			mScreen.setScreenData(data, mEventType, _hitTime);
		}

	}

	public void setHitTime(long time) {
		_hitTime = time;
	}

}
