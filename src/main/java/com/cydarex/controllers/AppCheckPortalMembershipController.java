/*
 * Calls a server endpoint chosen by name, or sends an in-app purchase upgrade, and returns a
 * parsed ResponseAppCheckPortalMembership or an error to the screen. Only the two-argument
 * requestService does any work. The inherited one-argument version is empty, so callers must
 * supply the call name. The worker thread checks connectivity, registers an event manager for
 * APP_CHECK_PORTAL_MEMBERSHIP, builds a GET URL and raises it. The manager's handle callback
 * unregisters itself and routes the Response to responseService, which always reports with a hit
 * time of 0.
 */
package com.cydarex.controllers;

import android.app.Activity;
import android.net.Uri;

import com.app.inappbilling.util.Purchase;
import com.dbydx.framework.EventHandler.AndroidEventManager;
import com.dbydx.framework.controller.BaseServiceController;
import com.dbydx.framework.model.MyError;
import com.dbydx.framework.model.Request;
import com.dbydx.framework.model.Response;
import com.dbydx.framework.ui.IActionController;
import com.cydarex.constants.ActionType;
import com.cydarex.constants.AppConstants;
import com.cydarex.constants.EventType;
import com.cydarex.dto.checkportalmembership.RequestAppCheckPortalMembership;
import com.cydarex.dto.checkportalmembership.ResponseAppCheckPortalMembership;
import com.cydarex.utils.NativeHelper;

public class AppCheckPortalMembershipController extends BaseServiceController {

	private Activity _context;

	public AppCheckPortalMembershipController(IActionController screen,
			int eventType) {
		super(screen, eventType);
		// The screen must be an Activity, or this cast throws at construction.
		_context = (Activity) mScreen;
	}

	@Override
	public void initService() {
	}

	/**
	 * Does nothing, so a caller using this overload never receives screen data.
	 */
	@Override
	public void requestService(final Object requestData) {
		// function in super class neglected
	}

	public void requestService(final Object requestData, final String callName) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!NativeHelper.isDataConnectionAvailable(_context)) {
					MyError error = new MyError("Network not available.", 0, "");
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
					manager.register(EventType.APP_CHECK_PORTAL_MEMBERSHIP);
					RequestAppCheckPortalMembership requestAppCheckPortalMembership = (RequestAppCheckPortalMembership) requestData;
					String uri;
					
					Request req = new Request();
					// Any name other than "UpgradeDevice", compared without case, becomes the path
					// segment itself. For example, "X" gives URL + "Android/Call/X/User/...". A
					// null callName throws NullPointerException here, which the catch below
					// reports as an error with code 1.
					if (!callName.equalsIgnoreCase("UpgradeDevice")) {
						uri = AppConstants.URL + "Android/Call/" + callName
								+ "/User/"
								+ Uri.encode(requestAppCheckPortalMembership.getUserName())
								+ "%7C"
								+ Uri.encode(requestAppCheckPortalMembership.getPassword())
								+ "/Token/"
								+ requestAppCheckPortalMembership.getToken()
								+ "/Id/"
								+ requestAppCheckPortalMembership
										.getTrackingKey();
					} else {
						System.out.println("----");
						System.out.println("----");
						System.out.println("----");
						System.out.println("Upgrade Device Hit");
						System.out.println("callName : " + callName);

						// The upgrade path cannot proceed without purchase details. When the
						// purchase object is null the exception thrown here is caught below and
						// sent to the screen as an error.
						Purchase purchase = requestAppCheckPortalMembership
								.getPurchaseObject();
						if (purchase == null) {
							AppConstants
									.writeLog("Purchase Object is null, in the json request \n\nfor the Upgrade device in AppCheckPortalMembershipController ");
							throw new Exception(
									"Purchase Object is null, in the json request \n\nfor the Upgrade device in AppCheckPortalMembershipController ");
						}

						// upgrade request carries the in-app purchase details
						uri = AppConstants.URL
								+ "Android/Call/upgradedeviceinapp"
								+ "/User/"
								+ Uri.encode(requestAppCheckPortalMembership.getUserName())
								+ "%7C"
								+ Uri.encode(requestAppCheckPortalMembership.getPassword())
								+ "/Token/"
								+ requestAppCheckPortalMembership.getToken()
								+ "/Id/"
								+ requestAppCheckPortalMembership
										.getTrackingKey() + "/order_id/"
								+ purchase.getOrderId() + "/package_name/"
								+ purchase.getPackageName()
								+ "/product_id/" + purchase.getSku()
								+ "/purchase_time/" + purchase.getPurchaseTime()
								+ "/purchase_state/"
								+ purchase.getPurchaseState()
								+ "/purchase_token/" + purchase.getToken()
								+ "/";
					}
					
					req.setUri(uri);
					// 0: GET request
					req.setRequestType(0);
					manager.raise(ActionType.APP_CHECK_PORTAL_MEMBERSHIP,
							mEventType, req);
				} catch (Exception e) {
					// Any exception is reported with code 1 and an empty detail string. The
					// message may be null when the exception has none.
					responseService(new MyError(e.getMessage(), 1, ""));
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
				ResponseAppCheckPortalMembership result = new ResponseAppCheckPortalMembership();
				// fromJson returns the object to use, so its result replaces the empty instance
				// created above.
				result = result.fromJson(json);

				mScreen.setScreenData(result, mEventType, 0);
			} catch (Exception e) {
				MyError error = new MyError(e.getMessage(), 1, "");
				mScreen.setScreenData(error, mEventType, 0);
			}

		} else {
			mScreen.setScreenData(data, mEventType, 0);
		}
	}

}
