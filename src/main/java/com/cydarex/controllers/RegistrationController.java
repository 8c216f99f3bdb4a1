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
import com.cydarex.dto.appregistration.RequestAppRegistration;
import com.cydarex.dto.appregistration.ResponseAppRegistration;
import com.cydarex.utils.NativeHelper;
import com.cydarex.utils.TrackMyDeviceUtils;

public class RegistrationController extends BaseServiceController {

	private Activity _context;
	private long _hitTime;

	public RegistrationController(IActionController screen, int eventType) {
		super(screen, eventType);
		_context = (Activity) mScreen;
	}

	public void setHitTime(long hitTime) {
		_hitTime = hitTime;
	}

	@Override
	public void initService() {
	}

	@Override
	public void requestService(final Object requestData) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (!NativeHelper.isDataConnectionAvailable(_context)) {
					MyError error = new MyError("Network not available.", 0,
							"ConnectionAvailable check of RegistrationController requestService.");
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
					manager.register(EventType.APP_REGISTRATION);
					RequestAppRegistration requestAppRegistration = (RequestAppRegistration) requestData;
					// the token is the MD5 of password + email
					String token = TrackMyDeviceUtils
							.generateTokenUsingMd5Encrypt(requestAppRegistration
									.getPassword()
									+ requestAppRegistration.getEmail());

					Request req = new Request();
					String uri = AppConstants.URL
							+ "Android/Call/Register/User/"
							+ Uri.encode(requestAppRegistration.getEmail()) + "%7C"
							+ Uri.encode(requestAppRegistration.getPassword()) + "/Token/"
							+ token;

					req.setUri(uri);
					// 0: GET request
					req.setRequestType(0);
					manager.raise(ActionType.APP_REGISTRATION, mEventType, req);
				} catch (Exception e) {
					responseService(null);
				}
			}
		});
		thread.start();
	}

	@Override
	public void responseService(Object data) {
		if (data instanceof Response) {
			try {
				String json = ((Response) data).getResponseText();
				ResponseAppRegistration result = new ResponseAppRegistration();
				result = result.fromJson(json);

				mScreen.setScreenData(result, mEventType, _hitTime);
			} catch (Exception e) {
				MyError error = new MyError(e.getMessage(), 1,
						"Handling the response from server in RegistrationController.");
				mScreen.setScreenData(error, mEventType, _hitTime);
			}

		} else {
			mScreen.setScreenData(data, mEventType, _hitTime);
		}
	}

}
