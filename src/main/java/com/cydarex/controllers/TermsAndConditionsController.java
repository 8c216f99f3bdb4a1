/*
 * Fetches the terms and conditions from a remote service on a background thread. requestService
 * checks connectivity and registers a one-shot event listener for
 * EventType.APP_TERMS_AND_CONDITIONS. It then builds the request URL from the user name, password
 * and token and raises the action. The listener unregisters itself and passes the framework
 * Response to responseService, which parses it into ResponseAppTermsAndConditions. The result, or
 * a MyError or null on failure, goes to the screen with the event type and the hit time given to
 * setHitTime.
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
import com.cydarex.constants.EventType;
import com.cydarex.dto.apptermsandconditions.RequestAppTermsAndConditions;
import com.cydarex.dto.apptermsandconditions.ResponseAppTermsAndConditions;
import com.cydarex.utils.NativeHelper;

public class TermsAndConditionsController  extends BaseServiceController {

	private Activity _context;

	public TermsAndConditionsController(IActionController pScreen, int pEventType) {
		super(pScreen, pEventType);

		// The screen must be an Activity, or construction fails with a ClassCastException; the
		// context is needed for the connectivity check and the event manager.
		_context = (Activity) mScreen;
	}

	/**
	 * Passed back unchanged with every setScreenData call, so it must be set before
	 * requestService; it is 0 if never set.
	 */
	private long _hitTime;
	public void setHitTime(long hitTime){
		_hitTime=hitTime;
	}
	
	@Override
	public void initService() {

	}

	@Override
	public void requestService(Object pData) {
	
		// All work runs on a new thread, so responseService is also called off the caller's
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				//ErrorType 0 - Network not available
				if(!NativeHelper.isDataConnectionAvailable(_context)){
					responseService(new MyError("Network not available.", 0, "ConnectionAvailable check of AddToMyMoviesController requestService."));
				}
				else{
					try {
					AndroidEventManager eventMgr = new AndroidEventManager(_context) {
						public void handle(int pState, int pEventId, Response pResponse) {
							// Unregistering first means each listener delivers at most one
							// response.
							unregister(); // unregister from receiving any further events
							
							responseService(pResponse);
							}
					};
					eventMgr.register(EventType.APP_TERMS_AND_CONDITIONS);
					
					RequestAppTermsAndConditions req = (RequestAppTermsAndConditions) pData;
					//Note: If URL is different for any request then set it here
					String URL = System.getProperty("app.terms_url", "https://service.example/")+"Android/User/"+ Uri.encode(req.getUserName())+"%7C"+Uri.encode(req.getPassword())+"/Token/"+req.getToken()+"/Call/GetTermsAndConditionsparant";
					Request request = new Request();
					request.setUri(URL);
					request.setRequestType(0);
					eventMgr.raise(ActionType.APP_TERMS_AND_CONDITIONS, mEventType, request);
					}
					catch (Exception e) {
						// Any failure here, including pData not being a
						// RequestAppTermsAndConditions, sends null on to responseService, which
						// forwards it to the screen as is.
						responseService(null);
					}
				}
			}
		}).start();
	}

	@Override
	public void responseService(Object pData) {

		// Only a Response is parsed; a MyError or null falls to the else branch and reaches the
		// screen unchanged.
		if (pData instanceof Response) {
			try {
				
							
				String responseStr = ((Response)pData).getResponseText();
				
				ResponseAppTermsAndConditions responseObj = new ResponseAppTermsAndConditions();

				responseObj = responseObj.fromJson(responseStr);

				mScreen.setScreenData(responseObj, mEventType,_hitTime);
			} catch (Exception e) {
				// Parse failures reach the screen as a MyError with code 1, distinct from the code
				// 0 used for no network.
				mScreen.setScreenData(new MyError(e.getMessage(), 1, "Handling the response from server in Browse Movies requestService fn."), mEventType,_hitTime);
			}
		} else {
			mScreen.setScreenData(pData, mEventType,_hitTime);
		}
	}

	}
