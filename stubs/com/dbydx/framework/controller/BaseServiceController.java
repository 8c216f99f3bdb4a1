// Stand-in for the dbydx framework library (not served by any registry): base of the app's service controllers.
package com.dbydx.framework.controller;

import com.dbydx.framework.ui.IActionController;

public abstract class BaseServiceController {

	protected IActionController mScreen;
	protected int mEventType;

	public BaseServiceController(IActionController screen, int eventType) {
		mScreen = screen;
		mEventType = eventType;
	}

	public abstract void initService();

	public abstract void requestService(Object requestData);

	public abstract void responseService(Object data);
}
