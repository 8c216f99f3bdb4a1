/*
 * Applies a reporting settings type to a tracking key on the server and returns the parsed
 * ResponseAppReportingStatus, or an error, to the screen. requestService starts a worker thread
 * that checks connectivity, registers an event manager for APP_SETTINGS, builds a GET URL and
 * raises it. The manager's handle callback unregisters itself and passes the Response to
 * responseService. responseService parses the JSON and reports it with a hit time of 0.
 */
package com.cydarex.controllers;

import android.app.Activity;
import android.net.Uri;

import com.dbydx.framework.EventHandler.AndroidEventManager;
import com.dbydx.framework.controller.BaseServiceController;
import com.dbydx.framework.model.MyError;
import com.dbydx.framework.model.Request;
import com.dbydx.framework.model.Response;
import com.dbydx.framework.ui.IActionController;
import com.cydarex.constants.ActionType;
import com.cydarex.constants.AppConstants;
import com.cydarex.constants.EventType;
import com.cydarex.dto.appreportingstatus.RequestAppReportingStatus;
import com.cydarex.dto.appreportingstatus.ResponseAppReportingStatus;
import com.cydarex.utils.NativeHelper;

public class AppReportingStatusController extends BaseServiceController {

	private Activity _context;

	public AppReportingStatusController(IActionController screen, int eventType) {
		super(screen, eventType);
		// The screen must be an Activity, or this cast throws at construction.
		_context = (Activity) mScreen;
	}

	@Override
	public void initService() {
	}

	@Override
	public void requestService(final Object requestData) {
		Thread thread = 
				new Thread(new Runnable() {
 
			@Override
			public void run() {

				// With no connection, an error with code 0 goes to the screen and no request is
				// made.
				if (!NativeHelper.isDataConnectionAvailable(_context)) {
					MyError error = new MyError("Network not available.", 0,
							"ConnectionAvailable check of AddToMyMoviesController requestService.");
					responseService(error);
					return;
				}
				try {
					AndroidEventManager manager = new AndroidEventManager(
							_context) {
						@Override
						public void handle(int controllerId, int action,
								Response res) {
							unregister();
							responseService(res);
						}
					};
					manager.register(EventType.APP_SETTINGS);
					RequestAppReportingStatus requestAppSettings = (RequestAppReportingStatus) requestData;

					Request req = new Request();
					// The settings value from the request becomes the final "/Type/" segment
					// without encoding. Username and password are each encoded and joined by
					// "%7C".
					String uri = AppConstants.URL
							+ "Android/Call/ApplySettings/User/"
							+ Uri.encode(requestAppSettings.getUserName()) + "%7C"
							+ Uri.encode(requestAppSettings.getPassword()) + "/Token/"
							+ requestAppSettings.getToken() + "/Id/"
							+ requestAppSettings.getTrackingKey() + "/Type/"
							+ requestAppSettings.getSettings();
 
					req.setUri(uri);
					// 0: GET request
					req.setRequestType(0);
					manager.raise(ActionType.APP_SETTINGS, mEventType, req);
				} catch (Exception e) {
					// Any build failure, including a request object of the wrong type, reaches the
					// screen as null data rather than a MyError.
					responseService(null);
				}
			}
		});
		thread.start();
	}

	@Override
	public void responseService(Object data) {
		// Only a Response is parsed, and parse failures become a MyError with code 1. Anything
		// else is forwarded unchanged.
		if (data instanceof Response) {
			try {
				String json = ((Response) data).getResponseText();
				ResponseAppReportingStatus result = new ResponseAppReportingStatus();
				result = result.fromJson(json);

				mScreen.setScreenData(result, mEventType, 0);
			} catch (Exception e) {
				MyError error = new MyError(e.getMessage(), 1,
						"Handling the response from server settingChanged fn.");
				mScreen.setScreenData(error, mEventType, 0);
			}

		} else {
			mScreen.setScreenData(data, mEventType, 0);
		}
	}

}
