package com.cydarex.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.dbydx.framework.ui.IActionController;
import com.cydarex.constants.EventType;
import com.cydarex.dto.checkportalmembership.RequestAppCheckPortalMembership;
import com.cydarex.dto.getportalbenifits.RequestAppGetPortalBenifits;
import com.cydarex.pref.MySharedPreference;

/**
 * Portal membership check and portal benefits for screens other than
 * Settings; the answers come back to the screen's setScreenData.
 */
public class PortalController {

	private IActionController _screen;

	public PortalController(IActionController screen,
			ProgressDialog progressDialog) {
		_screen = screen;
	}

	public void checkForPortalMembership() {
		Context context = ((Activity) _screen).getApplicationContext();
		RequestAppCheckPortalMembership request = new RequestAppCheckPortalMembership();
		request.setUserName(MySharedPreference.getString("email_id", "",
				context));
		request.setTrackingKey(MySharedPreference.getString("tracking_key",
				"", context));
		request.setToken(MySharedPreference.getString("app_token", "",
				context));
		request.setPassword(MySharedPreference.getString("user_password",
				"", context));
		new AppCheckPortalMembershipController(_screen,
				EventType.APP_CHECK_PORTAL_MEMBERSHIP).requestService(request,
				"GetDevice");
	}

	public void getPortalsBenifits() {
		Context context = ((Activity) _screen).getApplicationContext();
		RequestAppGetPortalBenifits request = new RequestAppGetPortalBenifits();
		request.setUserName(MySharedPreference.getString("email_id", "",
				context));
		request.setToken(MySharedPreference.getString("app_token", "",
				context));
		request.setPassword(MySharedPreference.getString("user_password",
				"", context));
		new AppGetPortalbenifitsController(_screen,
				EventType.APP_GET_PORTAL_BENIFITS).requestService(request);
	}
}
