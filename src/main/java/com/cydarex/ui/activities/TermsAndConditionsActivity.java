/*
 * Loads terms HTML from the intent into a WebView and waits for a choice. Reject stores the terms
 * as not accepted and closes. Accept runs settingSLC, which builds a request from stored
 * credentials and sends it through AppReportingStatusController. The reply arrives in
 * setScreenData, is wrapped in a Message for the inherited handler, and updateUI reads it: status
 * 1 saves the flags and finishes, anything else leaves the screen open.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.AppReportingStatusController;
import com.cydarex.dto.appreportingstatus.RequestAppReportingStatus;
import com.cydarex.dto.appreportingstatus.ResponseAppReportingStatus;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.utils.NativeHelper;
import com.cydarex.widget.CustomDialog;

/**
 * Shows terms text passed in the intent. Accepting sends the default reporting setting and, once
 * the server has applied it, turns on location posting.
 */
public class TermsAndConditionsActivity extends BaseMainActivity implements View.OnClickListener{

	/**
	 * Name of the opening screen from the "previousActivity" extra; updateUI compares it with
	 * "LoginActivity".
	 */
	String _previousActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.terms_and_conditions);

			TextView header_txt = (TextView) findViewById(R.id.header_txt);
			header_txt.setText("Terms and Conditions");
			header_txt.setVisibility(View.VISIBLE);

			//Retrieving T&C form bundle
			Intent intent = getIntent();
			// Both extras are required; if either is missing the exception is caught, leaving no
			// terms loaded, no button listeners and _previousActivity null.
			String termAndCondition = intent.getExtras().get("terms_and_conditions").toString();
			_previousActivity = intent.getExtras().get("previousActivity").toString();

			WebView termAndConditionTxt = (WebView) findViewById(R.id.termAndConditionTxt);
			// Wrapped in html tags and loaded as UTF-8 HTML, so markup in the extra is rendered.
			termAndConditionTxt.loadData("<html>"+termAndCondition+"</html>", "text/html", "UTF-8");

			findViewById(R.id.acceptBtn).setOnClickListener(this);
			findViewById(R.id.rejectBtn).setOnClickListener(this);
		}
		catch(Exception e){}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.acceptBtn:
			// The acceptance and posting flags are saved once the server has applied the setting.
			settingSLC();
			break;

		case R.id.rejectBtn:
			// Clears the acceptance flag and closes without sending a request or setting a result.
			MySharedPreference.putBoolean("terms_and_conditions_accepted", false, getApplicationContext());
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public Activity getMyActivityReference() {
		return null;
	}

	@Override
	public void setScreenData(Object screenData, int event, long time) {
		// The response goes in obj and the event type in arg1; the time argument isn't passed on.
		Message msg=new Message();
		msg.obj=screenData;		
		msg.arg1=event;	

		handler.sendMessage(msg);
	}


	/**
	 * With no connection, shows the error dialog with the network error text instead of
	 * sending anything.
	 */
	private void changeAppSettings(String settingDataPosting) {
		// Builds the same request as settingSLC but with the caller's settings string; credentials
		// not yet saved are sent as empty strings. The bundle's "id" is NETWORK_ERROR_DIALOG while
		// the dialog is shown under COMMON_ERROR_DIALOG.
		if(NativeHelper.isDataConnectionAvailable(getApplicationContext())){	
			_progressDialogBodyText = getString(R.string.apply_changed_settings);
			startSppiner();
			RequestAppReportingStatus requestAppReportingStatus = new RequestAppReportingStatus();	
			requestAppReportingStatus.setUserName(MySharedPreference.getString("email_id", "", getApplicationContext()));
			requestAppReportingStatus.setTrackingKey(MySharedPreference.getString("tracking_key", "", getApplicationContext()));
			requestAppReportingStatus.setToken(MySharedPreference.getString("app_token", "", getApplicationContext()));
			requestAppReportingStatus.setPassword(MySharedPreference.getString("user_password", "", getApplicationContext()));
			requestAppReportingStatus.setSettings(settingDataPosting);

			AppReportingStatusController appReportingStatusController = new AppReportingStatusController(this, EventType.APP_SETTINGS);
			appReportingStatusController.requestService(requestAppReportingStatus);
		}else{
			Bundle data = new Bundle();
			data.putString("text",  getText(R.string.network_error_msg).toString());
			data.putInt("id",  CustomDialog.NETWORK_ERROR_DIALOG);
			data.putString("header_text",  getText(R.string.network_error_header_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}
	}	
	@Override
	public void updateUI(Message msg) {
		try{
			// Anything other than a ResponseAppReportingStatus, such as a failed request, takes
			// the else branch.
			if (msg.obj instanceof ResponseAppReportingStatus) {
				ResponseAppReportingStatus responseAppReportingStatus = (ResponseAppReportingStatus)msg.obj;					

				// Any other status leaves the screen open to accept again.
				if (responseAppReportingStatus.getStatus() == 1) {
					stopSppiner();
					// Written before the caller check, so these are saved whichever screen opened
					// this one.
					MySharedPreference.putBoolean("app_location_posting_allowed", true, getApplicationContext());
					MySharedPreference.putBoolean("terms_and_conditions_accepted", true, getApplicationContext());
					MySharedPreference.putString("app_reporting_time", "10", getApplicationContext());
				} else {
					stopSppiner();
					Toast.makeText(getApplicationContext(), getString(R.string.server_response_error_msg), Toast.LENGTH_LONG).show();
					return;
				}
				// Only when opened from LoginActivity is the location service started and
				// RESULT_OK returned. If _previousActivity is null, equals throws, the catch logs
				// it, and the screen stays open with the preferences already saved.
				if(_previousActivity.equals("LoginActivity")) {
					startService(new Intent(getApplicationContext(), LocationUpdateService.class));
					setResult(RESULT_OK);
				}					
				finish();
			} else {
				// a request that failed (no connection, no answer) leaves the screen open too
				stopSppiner();
				Toast.makeText(getApplicationContext(), getString(R.string.server_response_error_msg), Toast.LENGTH_LONG).show();
			}
		} catch(Exception e) {
			Log.e("Terms and Conditions: ", "Response app reporting status "+e.toString());
		}
	}

	/**
	 * Sends a fixed setting with distance 0 and stores "Recommended" as the time choice. With no
	 * connection it says so and sends nothing.
	 */
	public void settingSLC(){
		if(NativeHelper.isDataConnectionAvailable(getApplicationContext())){	
			_progressDialogBodyText = getString(R.string.apply_changed_settings);
			startSppiner();
			RequestAppReportingStatus requestAppReportingStatus = new RequestAppReportingStatus();	
			requestAppReportingStatus.setUserName(MySharedPreference.getString("email_id", "", getApplicationContext()));
			requestAppReportingStatus.setTrackingKey(MySharedPreference.getString("tracking_key", "", getApplicationContext()));
			requestAppReportingStatus.setToken(MySharedPreference.getString("app_token", "", getApplicationContext()));
			requestAppReportingStatus.setPassword(MySharedPreference.getString("user_password", "", getApplicationContext()));
			// The resulting settings string is "Advanced/Distance/0/Time/SLC".
			requestAppReportingStatus.setSettings("Advanced/Distance/"+0+"/Time/SLC");
			
			// Written when the request is sent, not on success, so these stay set even if the
			// server rejects it.
			MySharedPreference.putString("current_min_time", "Recommended", getApplicationContext());
			MySharedPreference.putBoolean("recommended", true, getApplicationContext() );

			AppReportingStatusController appReportingStatusController = new AppReportingStatusController(this, EventType.APP_SETTINGS);
			appReportingStatusController.requestService(requestAppReportingStatus);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.network_error_msg), Toast.LENGTH_LONG).show();
		}
	}
}
