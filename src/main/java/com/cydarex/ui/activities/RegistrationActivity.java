/*
 * Registers a new account from an email and a password, each typed twice, which are checked
 * locally before a registration request goes out through RegistrationController. Replies come back
 * through setScreenData, which drops any reply whose time does not match _hitTime, and are then
 * handled in updateUI on the handler. On success the account settings are stored in shared
 * preferences and a running LocationUpdateService is stopped. A terms-and-conditions request then
 * follows, and its reply opens TermsAndConditionsActivity and closes this screen. Every error goes
 * through showDialog with a text/header bundle that onCreateDialog reads.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dbydx.framework.model.MyError;
import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.RegistrationController;
import com.cydarex.controllers.TermsAndConditionsController;
import com.cydarex.dto.appregistration.RequestAppRegistration;
import com.cydarex.dto.appregistration.ResponseAppRegistration;
import com.cydarex.dto.apptermsandconditions.RequestAppTermsAndConditions;
import com.cydarex.dto.apptermsandconditions.ResponseAppTermsAndConditions;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.utils.NativeHelper;
import com.cydarex.utils.TrackMyDeviceUtils;
import com.cydarex.widget.CustomDialog;

public class RegistrationActivity extends BaseMainActivity {

	/**
	 * The email fields come first and their confirmations second, and the same order holds for the
	 * password fields.
	 */
	private EditText _emailId, _password, _emailIdConfirmation, _passwordConfirmation;
	/**
	 * These hold the values as they were at the submit click. The success handler and
	 * getTermsAndConditions reuse them, so they do not follow later edits to the fields.
	 */
	private String _emailIdStr, _emailIdConfirmStr, _passwordStr, _passwordConfirmStr;
	/**
	 * This is the timestamp of the newest request. setScreenData passes on only replies that carry
	 * this exact value, and 0 means that no reply is wanted.
	 */
	private long _hitTime;
	/**
	 * This is set in getTermsAndConditions and saved under app_token only once the terms reply
	 * succeeds.
	 */
	private String _token = "";
	private final int APP_STATUS_CHANGE = 4;
	private final int RECOMMENDED_SETTINGS = 1;
	private final int BATTERY_SETTINGS = 2;
	private final int CUSTOMIZE_SETTINGS = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.registration);

			_emailId = (EditText) findViewById(R.id.registrationEmailEdtTxt);

			_emailIdConfirmation = (EditText) findViewById(R.id.registrationConfirmEmailEdtTxt);
			_password = (EditText) findViewById(R.id.registrationPasswordEdtTxt);
			_passwordConfirmation = (EditText) findViewById(R.id.registrationConfirmPassswordEdtTxt);

			TextView header_txt = (TextView) findViewById(R.id.header_txt);
			header_txt.setText("Registration");
			header_txt.setVisibility(View.VISIBLE);

			Button header_left_btn = (Button) findViewById(R.id.header_left_btn);
			header_left_btn.setBackgroundResource(R.drawable.login_btn_selector);
			header_left_btn.setOnClickListener(this);
			header_left_btn.setVisibility(View.VISIBLE);

			findViewById(R.id.registrationSubmitBtn).setOnClickListener(this);

			// Both password fields accept only letters and digits, through alphaNumericFilter.
			_password.setFilters(new InputFilter[]{alphaNumericFilter});
			_passwordConfirmation.setFilters(new InputFilter[]{alphaNumericFilter});

			// An email handed over by the launching screen is filled in, and focus moves on to the
			// confirmation field.
			if(getIntent().hasExtra("userName")){
				_emailId.setText(getIntent().getStringExtra("userName"));
				_emailIdConfirmation.requestFocus();
			}
		} catch (Exception e) {

		}
	}


	/**
	 * The filter rejects a whole inserted chunk if any of its characters is neither a letter nor a
	 * digit. Returning "" replaces the insertion with nothing, and null keeps it as typed. For
	 * example, pasting "ab#1" inserts nothing, while typing "a" goes through.
	 */
	InputFilter alphaNumericFilter = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for(int k = start; k < end; k++)
			{
				if(!Character.isLetterOrDigit(source.charAt(k)))
					return "";
			}
			return null;
		}
	};


	@Override
	public Activity getMyActivityReference() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){		
		// The header back button stops the spinner and closes the screen.
		case R.id.header_left_btn:
			stopSppiner();
			finish();
			break;

		case R.id.registrationSubmitBtn:
			_passwordStr = _password.getText().toString().trim();
			_emailIdStr = _emailId.getText().toString().trim().toLowerCase();
			_emailIdConfirmStr = _emailIdConfirmation.getText().toString().trim().toLowerCase();
			_passwordConfirmStr = _passwordConfirmation.getText().toString().trim();

			// When validation fails it has already shown its own dialog, so nothing else happens
			// here.
			if (isValidCredentital(_emailIdStr, _emailIdConfirmStr, _passwordStr, _passwordConfirmStr)) {
				if(NativeHelper.isDataConnectionAvailable(getApplicationContext())){
					setProgressDialogBodyText(getString(R.string.progress_dialog_processing_msg));
					startSppiner(false);
					sendRegistrationInfo();
				}else{
					Bundle data = new Bundle();
					data.putString("text", getText(R.string.network_error_msg).toString());
					data.putString("header_text", getText(R.string.network_error_header_msg).toString());
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}
			}
			break;
		}
	}

	/**
	 * The fields are read again here rather than taken from the strings captured at the click, and
	 * the passwords are sent as typed without the trim applied to _passwordStr.
	 */
	void sendRegistrationInfo(){
		try {
			RequestAppRegistration requestAppRegistration = new RequestAppRegistration();
			requestAppRegistration.setEmail(_emailId.getText().toString().trim().toLowerCase());
			requestAppRegistration.setPassword(_password.getText().toString());
			requestAppRegistration.setConfirmEmail(_emailIdConfirmation.getText().toString().trim().toLowerCase());
			requestAppRegistration.setConfirmPassword(_passwordConfirmation.getText().toString());
			// The request is stamped with a fresh time, which is handed to the controller and
			// later compared with the time passed to setScreenData.
			_hitTime = System.currentTimeMillis();
			RegistrationController registrationController = new RegistrationController(this, EventType.APP_REGISTRATION);
			registrationController.setHitTime(_hitTime); 
			registrationController.requestService(requestAppRegistration);	
		} catch (Exception e) {

		}
	}


	@Override
	public void setScreenData(Object screenData, int event, long time) {
		// The reply object and its event type are packed into a Message for updateUI. It is posted
		// only if its time equals _hitTime, so replies to a superseded or cancelled request are
		// dropped.
		Message message = new Message();
		message.obj = screenData;
		message.arg1 = event;
		if(_hitTime == time)
			handler.sendMessage(message);
	}


	@Override
	public void updateUI(Message msg) {
		try {
			// A null reply is treated as the server being unreachable.
			if (msg.obj == null) {
				Bundle data = new Bundle();
				stopSppiner();
				data.putString("text", getText(R.string.server_unavailable_msg).toString());
				data.putString("header_text", getText(R.string.error_msg).toString());
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			} else if (msg.obj instanceof ResponseAppRegistration) {
				switch (msg.arg1) {
				case EventType.APP_REGISTRATION: {
					ResponseAppRegistration responseAppRegistration = (ResponseAppRegistration) msg.obj;
					String serverResponce = responseAppRegistration.getServerResponce();
					// A reply that carries no server error text counts as success.
					if (serverResponce.equals("")) {
						// Registration succeeded
						MySharedPreference.putString("tracking_key", responseAppRegistration.getTrackingKey(), this);
						MySharedPreference.putInt("status", responseAppRegistration.getStatus(), this);
						MySharedPreference.putString("app_reporting_status", responseAppRegistration.getAppReportSetting(), this);
						// This is stored as a boolean that is true when the value equals "enabled"
						// in any case, so "Enabled" becomes true.
						MySharedPreference.putBoolean("app_reporting_enabled", responseAppRegistration.getAppReporting().equalsIgnoreCase("enabled"), this);
						MySharedPreference.putString("app_reporting_time", responseAppRegistration.getAppReportTime(), this);
						MySharedPreference.putString("app_reporting_distance", responseAppRegistration.getAppReportDistance(), this);
						MySharedPreference.putString("email_id", _emailIdStr.toLowerCase(), this);
						MySharedPreference.putString("user_password", _passwordStr, this);
						// The new account starts with the terms not yet accepted and location
						// posting not allowed.
						MySharedPreference.putBoolean("terms_and_conditions_accepted", false, getApplicationContext());
						MySharedPreference.putBoolean("app_location_posting_allowed", false, this);

						MySharedPreference.putString("current_min_time","Recommended", getApplicationContext());

						// Stop a location service left running by a previous account
						ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						// Every running service is scanned by class name, and
						// LocationUpdateService is stopped if it is found.
						for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
							if(service.service.getClassName().equals("com.cydarex.services.LocationUpdateService")){
								stopService(new Intent(getApplicationContext(), LocationUpdateService.class));
							}
						}	

						// The spinner is left running here and is stopped when the terms reply
						// arrives.
						getTermsAndConditions();

					} else {
						stopSppiner();
						_progressDialog = null;
						Bundle data = new Bundle();
						// The server's own error text is shown as the dialog message.
						data.putString("text", serverResponce);
						data.putString("header_text", getString(R.string.error_msg));
						showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
					}
					break;
				}
				}
			}else if(msg.obj instanceof ResponseAppTermsAndConditions){
				// If the timeout runnable was posted to the handler, it is cancelled here so its
				// error dialog cannot follow this reply.
				handler.removeCallbacks(progressDialogRemovelRunnable);
				stopSppiner();
				_progressDialog = null;
				ResponseAppTermsAndConditions responseAppTermsAndConditions = (ResponseAppTermsAndConditions) msg.obj;
				String serverResponce = responseAppTermsAndConditions.getServerResponce();
				// On success the token is kept and the terms screen is opened with the text and
				// the name of this screen. The text is also saved, and finish() keeps back
				// navigation from returning here.
				if (serverResponce.equals("")) {
					MySharedPreference.putString("app_token", _token, this);
					Intent intent = new Intent(this, TermsAndConditionsActivity.class);
					intent.putExtra("terms_and_conditions", responseAppTermsAndConditions.getTermAndCondition());
					intent.putExtra("previousActivity", "RegistrationActivity");
					startActivity(intent);

					MySharedPreference.putString("terms_and_conditions_text", responseAppTermsAndConditions.getTermAndCondition(), this);
					finish();
				}else {
					Bundle data = new Bundle();
					data.putString("text", serverResponce);
					data.putString("header_text", getString(R.string.error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}

			}
			else if (msg.obj instanceof MyError) {
				stopSppiner();
				_progressDialog = null;
				Bundle data = new Bundle();

				// Codes -1 and 1 show a server-response error and code 0 shows a network error.
				// Any other code shows no dialog, although the spinner has already been stopped.
				switch (((MyError) msg.obj).getErrorcode()) {
				case -1:
				case 1: {
					data.putString("text", getText(R.string.server_response_error_msg).toString());
					data.putString("header_text", getText(R.string.error_msg).toString());
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
					break;
				}case 0: {
					data.putString("text", getText(R.string.network_error_msg).toString());
					data.putString("header_text", getText(R.string.network_error_header_msg).toString());
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
					break;
				}
				}
			}
			else {
				stopSppiner();
				_progressDialog = null;
				Bundle data = new Bundle();
				data.putString("text", getText(R.string.server_response_error_msg).toString());
				data.putString("header_text", getText(R.string.error_msg).toString());
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			}
		} catch (Exception e) {
			stopSppiner();
			_progressDialog = null;
			Bundle data = new Bundle();
			data.putString("text", getText(R.string.server_response_error_msg).toString());
			data.putString("header_text", getText(R.string.error_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		try {
			CustomDialog _dialogCreator = new CustomDialog(id, this);
			dialog = _dialogCreator.createCustomDialog();

			switch (id) {
			case CustomDialog.COMMON_ERROR_DIALOG:
				TextView _message = (TextView) dialog.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));
				TextView _headerMessage = (TextView) dialog.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));
				break;
			}

		} catch (Exception e) {

		}
		return dialog;
	}


	private boolean isValidCredentital(String email, String emailConfirm, String password, String passwordConfirm) {
		boolean flag = false;
		Bundle data = new Bundle();

		if (email.length() == 0 || emailConfirm.length() == 0|| password.length() == 0|| passwordConfirm.length() == 0) {
			data.putString("text", "All fields are manadatory.");
			data.putString("header_text", getString(R.string.error_msg));
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}else if(!NativeHelper.isValidEmail(email)) {
			data.putString("text", "Please enter a valid email.");
			data.putString("header_text", getString(R.string.error_msg));
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		} else if (!email.equalsIgnoreCase(emailConfirm)) {
			data.putString("text", "Please enter same email in both fields.");
			data.putString("header_text", getString(R.string.error_msg));
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}else if(!NativeHelper.isValidPassword(password)) {
			data.putString("text", getText(R.string.invalid_passowrd_error_msg).toString());
			data.putString("header_text", getText(R.string.error_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}else if (!password.equals(passwordConfirm)) {
			data.putString("text", "Please enter same password in both fields.");
			data.putString("header_text", getString(R.string.error_msg));
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}
		else {
			flag = true;
		}
		return flag;
	}

	/**
	 * The token is derived from the password followed by the email. If derivation throws, _token
	 * keeps its previous value. The new _hitTime replaces the registration one, so any late
	 * registration reply is dropped.
	 */
	private void getTermsAndConditions(){
		try {
			_token = TrackMyDeviceUtils.generateTokenUsingMd5Encrypt(_passwordStr+_emailIdStr);
		} catch (RemoteException e1) {
		}catch (Exception e1) {
		}

		RequestAppTermsAndConditions requestAppTermsAndConditions = new RequestAppTermsAndConditions();
		requestAppTermsAndConditions.setPassword(_passwordStr);
		requestAppTermsAndConditions.setUserName(_emailIdStr);
		requestAppTermsAndConditions.setToken(_token);
		_hitTime = System.currentTimeMillis();

		TermsAndConditionsController termsAndConditionsController = new TermsAndConditionsController(this, EventType.APP_TERMS_AND_CONDITIONS);
		termsAndConditionsController.setHitTime(_hitTime);
		termsAndConditionsController.requestService(requestAppTermsAndConditions);
	}

	/**
	 * This acts as a timeout: it zeroes _hitTime so a late reply is ignored, stops the spinner and
	 * shows the generic error.
	 */
	Runnable progressDialogRemovelRunnable = new Runnable() {

		@Override
		public void run() {
			_hitTime = 0;
			stopSppiner();
			Bundle data = new Bundle();
			data.putString("text", getText(R.string.server_response_error_msg).toString());
			data.putString("header_text", getText(R.string.error_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}
	};

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		/*
		 * The search key cancels the pending request
		 */
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			stopSppiner();
			_progressDialog = null;
			_hitTime = 0;
		}
		// Returning false lets the key event go on to default handling.
		return false;
	}

}
