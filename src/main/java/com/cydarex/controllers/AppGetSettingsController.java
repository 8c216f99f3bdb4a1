/*
 * Fetches the device configuration for a tracking key from the server and returns the parsed
 * ResponseAppGetSettings, or an error, to the screen. requestService starts a worker thread that
 * checks connectivity, registers an event manager for APP_USER_SETTINGS, builds a GET URL and
 * raises it. The manager's handle callback unregisters itself and hands the Response to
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
import com.cydarex.dto.appgetsettings.RequestAppGetSettings;
import com.cydarex.dto.appgetsettings.ResponseAppGetSettings;
import com.cydarex.utils.NativeHelper;

public class AppGetSettingsController extends BaseServiceController {

	private Activity _context;

	public AppGetSettingsController(IActionController screen, int eventType) {
		super(screen, eventType);
		// The screen must be an Activity, or this cast throws at construction.
		_context = (Activity) mScreen;
	}

	@Override
	public void initService() {
	}

	@Override
	public void requestService(final Object requestData) {
		Thread thread = new Thread(new Runnable() {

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
					manager.register(EventType.APP_USER_SETTINGS);
					RequestAppGetSettings requestAppGetSettings = (RequestAppGetSettings) requestData;

					Request req = new Request();
					// Username and password are each encoded and joined by "%7C". Token and
					// tracking key are appended raw, so characters in them that are special in a
					// path would change the URL.
					String uri = AppConstants.URL
							+ "Android/Call/GetDeviceConfig/"
							+ "User/"
							+ Uri.encode(requestAppGetSettings.getUserName())
							+ "%7C"
							+ Uri.encode(requestAppGetSettings.getPassword())
							+ "/Token/"
							+ requestAppGetSettings.getToken()
							+ "/Id/" + requestAppGetSettings.getTrackingKey();

					req.setUri(uri);
					// 0: GET request
					req.setRequestType(0);
					manager.raise(ActionType.APP_USER_SETTINGS, mEventType, req);
				} catch (Exception e) {
					// Any build failure, such as a request object of the wrong type, reaches the
					// screen as null data rather than a MyError.
					responseService(null);
				}

			}
		});
		thread.start();
	}

	@Override
	public void responseService(Object data) {
		// Only a Response is parsed. A MyError or null from the request side is forwarded
		// unchanged.
		if (data instanceof Response) {
			try {
				String json = ((Response) data).getResponseText();
				ResponseAppGetSettings result = new ResponseAppGetSettings();
				result = result.fromJson(json);

				mScreen.setScreenData(result, mEventType, 0);
			} catch (Exception e) {
				MyError error = new MyError(e.getMessage(), 1,
						"Handling the response from server in getAppSettings fn.");
				mScreen.setScreenData(error, mEventType, 0);
			}

		} else {
			mScreen.setScreenData(data, mEventType, 0);
		}

	}

}
