/*
 * Runs the login screen: a login click is validated, turned into a request carrying a token built
 * from the password and the lowercased email, and sent through LoginController, while a check-in
 * click starts LocationUpdateService and waits for a "check_in_broadcast" reply or a 70-second
 * timeout. Controller results come back through setScreenData, which drops any whose time differs
 * from _hitTime, and updateUI then dispatches on the type of the message object. The server's
 * login status picks the next step: home or terms screen, background device registration,
 * registration or password reset. The fields holding the last typed email and password carry them
 * from the click to the response and to the dialog buttons. Errors and prompts share one dialog
 * id, built in onCreateDialog from a bundle, and its second button comes back to onClick with its
 * kind as tag.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dbydx.framework.model.MyError;
import com.dbydx.framework.ui.BaseMainActivity;
import com.dbydx.framework.utils.stringutils.StringUtil;
import com.cydarex.R;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.AppReportingStatusController;
import com.cydarex.controllers.LoginController;
import com.cydarex.controllers.RegistrationController;
import com.cydarex.dto.applogin.RequestAppLogin;
import com.cydarex.dto.applogin.ResponseAppLogin;
import com.cydarex.dto.appregistration.RequestAppRegistration;
import com.cydarex.dto.appregistration.ResponseAppRegistration;
import com.cydarex.dto.appreportingstatus.RequestAppReportingStatus;
import com.cydarex.dto.apptermsandconditions.ResponseAppTermsAndConditions;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.utils.NativeHelper;
import com.cydarex.utils.TrackMyDeviceUtils;
import com.cydarex.widget.CustomDialog;

import java.io.IOException;

public class LoginActivity extends BaseMainActivity implements
		View.OnClickListener {

	/**
	 * Time stamp of the latest request. setScreenData delivers a result only when its time equals
	 * this value, so a newer request or the reset to 0 in onKey makes earlier results be ignored.
	 */
	private long _hitTime;
	private Button _checkIn;
	/**
	 * Token of the last login attempt. updateUI stores it as "app_token" once the server answers
	 * with a status other than 2 or 3.
	 */
	private String newtoken = "";
	/**
	 * Email and password as typed at the last login click. The response handlers, the background
	 * registration and the Register and Reset dialog buttons read them after the click has
	 * returned.
	 */
	String edtEmailclickData = "";
	String edtPasswordclickData = "";
	/**
	 * Created anew for each check-in; it holds the pending timeout so updateUI, onKey and
	 * onDestroy can cancel it.
	 */
	private Handler _checkInResponseHandler;

	/**
	 * Rejects a whole inserted chunk if any character in it is not a letter or digit: returning ""
	 * replaces the chunk with nothing, and returning null keeps it. Pasting "ab1!" inserts
	 * nothing, while typing "a" is kept.
	 */
	InputFilter alphaNumericFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int k = start; k < end; k++) {
				if (!Character.isLetterOrDigit(source.charAt(k))) {
					return "";
				}
			}
			return null;
		}
	};

	/**
	 * Timeout of a check-in, posted 70000 ms after the service starts. It passes the current
	 * _hitTime, so setScreenData accepts it, with event 1; updateUI then gets a String with arg1
	 * 1, shows it and enables check-in again. An empty "old_loaction_provider" preference picks
	 * the location-unavailable text, and any other value picks the server-error text.
	 */
	Runnable checkInHandlerRunnable = new Runnable() {
		public void run() {
			try {
				if (MySharedPreference.getString("old_loaction_provider", "",
						getApplicationContext()).equals("")) {
					setScreenData(
							getString(R.string.location_unavailable_error), 1,
							_hitTime);
				} else {
					setScreenData(
							getString(R.string.server_response_error_msg), 1,
							_hitTime);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Turns the check-in broadcast into the Message shape updateUI expects for a String result:
	 * arg1 is 0 when "LocationPostedSuccessfuly" is true, else 1, and obj is the "Response" text.
	 * It calls updateUI directly, so no _hitTime check applies. sendLocationToServerImmediately
	 * registers it, and it is unregisterd when a String result arrives, on the search key or on
	 * destroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				Message m = new Message();

				if (intent.getBooleanExtra("LocationPostedSuccessfuly", false))
					m.arg1 = 0;
				else
					m.arg1 = 1;
				m.obj = intent.getStringExtra("Response");
				updateUI(m);
			}
		}
	};

	/**
	 * Stored as "app_token" when a terms-and-conditions response succeeds.
	 */
	String _token = "";

	/**
	 * Wires the three screen buttons to onClick and limits the password field to letters and
	 * digits through the filter above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.loginRegisterBtn).setOnClickListener(this);
		findViewById(R.id.loginLoginBtn).setOnClickListener(this);
		_checkIn = (Button) findViewById(R.id.loginCheckInBtn);
		_checkIn.setOnClickListener(this);
		findViewById(R.id.header_txt).setVisibility(View.VISIBLE);

		EditText _password = (EditText) findViewById(R.id.loginPasswordEdtTxt);
		_password.setFilters(new InputFilter[] { alphaNumericFilter });

		LocationManager _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean _networkEnabled = _locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The flag is set right after the first alert, so later launches skip the alert even when
		// the network provider is still off. The Wi-Fi alert below has no such flag and shows on
		// every creation while Wi-Fi is off.
		if (!MySharedPreference.getBoolean("n/wProviderEnable", false, this)
				&& !_networkEnabled) {
			showSettingsAlert();
			MySharedPreference.putBoolean("n/wProviderEnable", true, this);
		}
		WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mainWifi.isWifiEnabled()) {
			NativeHelper.showWifiEnableAlert(this);
		}

	}

	/**
	 * Handles the screen buttons and the second button of the common error dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Check-in needs a stored tracking key and the "app_location_posting_allowed" flag.
		// Without the key, the dialog offers registration; without the flag, it shows the
		// activation error text; with both but no data connection, it shows the network error.
		case R.id.loginCheckInBtn:
			String tracking_key = MySharedPreference.getString("tracking_key",
					"", getApplicationContext());
			if (tracking_key == null || tracking_key.equals("")) {
				Bundle data = new Bundle();
				data.putString("text", getText(R.string.registration_error_msg)
						.toString());
				data.putInt("id", CustomDialog.REGISTRATION_ERROR_DIALOG);
				data.putString("header_text",
						getText(R.string.error_msg).toString());
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			} else {
				if (MySharedPreference.getBoolean("app_location_posting_allowed", false,
						getApplicationContext())) {
					boolean isDataConnectionAvailable = NativeHelper
							.isDataConnectionAvailable(getApplicationContext());
					if (isDataConnectionAvailable) {
						sendLocationToServerImmediately();
					} else {
						Bundle data = new Bundle();
						data.putString("text",
								getText(R.string.network_error_msg).toString());
						data.putString("header_text",
								getText(R.string.network_error_header_msg)
										.toString());
						data.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
						showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
					}
				} else {
					Bundle data = new Bundle();
					data.putString("text",
							getString(R.string.app_activation_error_msg));
					data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
					data.putString("header_text", getString(R.string.error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}
			}
			break;
		case R.id.loginLoginBtn:
			String savedToken = MySharedPreference.getString("app_token", "",
					getApplicationContext());
			edtEmailclickData = ((EditText) findViewById(R.id.loginEmailEdtTxt))
					.getText().toString();
			edtPasswordclickData = ((EditText) findViewById(R.id.loginPasswordEdtTxt))
					.getText().toString();
			// Validation sees the trimmed text, while the request gets the text as typed.
			if (isValidCredential(edtEmailclickData.trim(),
					edtPasswordclickData.trim())) {
				checkTokenForLoginNewFlow(edtPasswordclickData,
						edtEmailclickData, savedToken);
			}

			break;

		case R.id.loginRegisterBtn:
			startActivity(new Intent(this, RegistrationActivity.class));
			break;
		// Second button of the common dialog; onCreateDialog sets its tag to the dialog kind for
		// the four kinds that show it. removeDialog drops the dialog the activity keeps for this
		// id, so the next showDialog builds it again from its new bundle.
		case R.id.login_error_register_btn:
			removeDialog(CustomDialog.COMMON_ERROR_DIALOG);
			int dialog_id = (Integer) v.getTag();
			if (dialog_id == CustomDialog.REGISTRATION_ERROR_DIALOG) {
				Intent intent = new Intent(this, RegistrationActivity.class);
				if (!edtEmailclickData.equalsIgnoreCase("")) {
					intent.putExtra("userName", edtEmailclickData);
				}
				startActivity(intent);
			} else if (dialog_id == CustomDialog.REGISTRATION_ERROR_DIALOG_BACKGROUND) {
				_progressDialogBodyText = "Loading...";
				startSppiner();
				sendRegistrationInfoBackgroud(edtEmailclickData,
						edtPasswordclickData);
			} else if (dialog_id == CustomDialog.PASSWORDREST_ERROR_DIALOG) {
				Intent intent = new Intent(this, ResetPasswordActivity.class);
				if (!edtEmailclickData.equalsIgnoreCase("")) {
					intent.putExtra("userName", edtEmailclickData);
				}
				startActivity(intent);
			} else if (dialog_id == CustomDialog.LOCATION_PROVIDER_UNABAILABLE_ERROR_DIALOG) {
				Intent i = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(i);
			}
			break;
		}
	}

	/**
	 * Checks the token locally before any request: it rebuilds the token from the password and the
	 * lowercased email, and sends the login only when that equals the saved token and a data
	 * connection exists. A mismatch shows the login error without contacting the server. A null
	 * token, from the helper throwing, shows a toast.
	 */
	private void checkTokenForLogin(String password, String emailId,
			String savedtoken) {
		newtoken = generateNewToken(password, emailId.toLowerCase());
		if (newtoken == null) {
			Toast.makeText(getApplicationContext(),
					"An error occured.Please try again later.",
					Toast.LENGTH_SHORT).show();
		} else {
			if (newtoken.equals(savedtoken)) {
				boolean isDataConnectionAvailable = NativeHelper
						.isDataConnectionAvailable(getApplicationContext());
				if (isDataConnectionAvailable) {
					_progressDialog = null;
					_progressDialogBodyText = getString(R.string.progress_dialog_processing_msg);
					startSppiner();

					RequestAppLogin requestAppLogin = new RequestAppLogin();
					requestAppLogin.setPassword(password);
					requestAppLogin.setUserName(emailId);
					requestAppLogin.setToken(newtoken);
					_hitTime = System.currentTimeMillis();
					LoginController loginController= new LoginController(this, EventType.APP_LOGIN);
					loginController.setHitTime(_hitTime);
					loginController.requestService(requestAppLogin);
				} else {
					Bundle data = new Bundle();
					data.putString("text",
							getText(R.string.network_error_msg).toString());
					data.putString("header_text",
							getText(R.string.network_error_header_msg)
									.toString());
					data.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}
			} else {
				Bundle data = new Bundle();
				data.putString("text",
						getText(R.string.login_error_msg).toString());
				data.putString("header_text",
						getText(R.string.error_msg).toString());
				data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			}
		}

	}

	/*
	 * Generates a new token and sends the login request when a data
	 * connection is available; else says there is none.
	 */
	private void checkTokenForLoginNewFlow(String password, String emailId,
			String savedtoken) {
		boolean isDataConnectionAvailable = NativeHelper
				.isDataConnectionAvailable(getApplicationContext());
		if (isDataConnectionAvailable) {
			// There is no local comparison with savedtoken here; the server's login status
			// decides, and updateUI keeps the token afterwards.
			newtoken = generateNewToken(password, emailId.toLowerCase());
			_progressDialog = null;
			_progressDialogBodyText = getString(R.string.progress_dialog_processing_msg);
			startSppiner();

			RequestAppLogin requestAppLogin = new RequestAppLogin();
			requestAppLogin.setPassword(password);
			requestAppLogin.setUserName(emailId);
			requestAppLogin.setToken(newtoken);
			// The stamp goes to the controller so the result comes back with it and passes the
			// check in setScreenData.
			_hitTime = System.currentTimeMillis();
			LoginController loginController = new LoginController(this, EventType.APP_LOGIN);
			 loginController.setHitTime(_hitTime);
			loginController.requestService(requestAppLogin);
		} else {
			Bundle data = new Bundle();
			data.putString("text", getText(R.string.network_error_msg).toString());
			data.putString("header_text", getText(R.string.network_error_header_msg).toString());
			data.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}
	}

	/**
	 * Returns true only when NativeHelper.isValidEmail accepts the email and the password is not
	 * empty, and each failure shows an error dialog. The empty-email check only shows its dialog;
	 * the result comes from the chain below it.
	 */
	private boolean isValidCredential(String email, String password) {
		boolean isCredentialValid = false;

		if (email.length() == 0) {
			Bundle data = new Bundle();
			data.putString("text", "Please enter email-Id.");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);

		}

		if (!NativeHelper.isValidEmail(email)) {
			Bundle data = new Bundle();
			data.putString("text", "Please enter valid email-id. ");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);

		} else if (StringUtil.isEmpty(password)) {
			Bundle data = new Bundle();
			data.putString("text", "Please enter password.");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		} else {
			isCredentialValid = true;
		}
		return isCredentialValid;
	}

	/**
	 * Forwards a controller result to handler only if it belongs to the latest request. Results
	 * with another time, such as after a newer request or after onKey set _hitTime to 0, are
	 * dropped. event becomes arg1, which responseServerOfNewFlow reads as the event type.
	 */
	@Override
	public void setScreenData(Object screenData, int event, long time) {
		Message msg = new Message();
		msg.obj = screenData;
		msg.arg1 = event;
		if (_hitTime == time) {
			handler.sendMessage(msg);
		}

	}

	/**
	 * Dispatches on the type of msg.obj: MyError shows a toast, ResponseAppLogin goes to
	 * newFlowOfDataResponse, a String is a check-in result, and anything else goes to
	 * responseServerOfNewFlow. Any exception while handling ends in the server-error toast.
	 */
	@Override
	public void updateUI(Message msg) {
		try {
			stopSppiner();
			_progressDialog = null;
			if (msg.obj instanceof MyError) {
				stopSppiner();
				_progressDialog = null;
				// Codes -1 and 1 show the server-error toast, 0 shows the network toast, and any
				// other code shows nothing.
				switch (((MyError) msg.obj).getErrorcode()) {
				case -1:
				case 1:
					Toast.makeText(getApplicationContext(),
							getString(R.string.server_response_error_msg),
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_not_available_msg),
							Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			} else if (msg.obj instanceof ResponseAppLogin) {
				ResponseAppLogin responseAppLogin = (ResponseAppLogin) msg.obj;
				// no account (2) or a wrong password (3): the token of those credentials is not kept
				if (responseAppLogin.getLogin_status_id() != 2 && responseAppLogin.getLogin_status_id() != 3)
					MySharedPreference.putString("app_token", newtoken,
							getApplicationContext());
				NativeHelper.removeLocation(this);
				newFlowOfDataResponse(responseAppLogin, edtEmailclickData,
						edtPasswordclickData);
			} else if (msg.obj instanceof String) {
				// Both the timeout and the broadcast end here, so the pending timeout is cancelled
				// first to keep a second message from following a broadcast.
				_checkInResponseHandler.removeCallbacks(checkInHandlerRunnable);

				Bundle data = new Bundle();
				data.putString("text", msg.obj.toString());
				data.putString("header_text",
						getText(R.string.app_alert_msg).toString());
				data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				// arg1 0 means the location was posted, and check-in then stays disabled; any
				// other value enables it again.
				if (msg.arg1 == 0) {
					_checkIn.setEnabled(false);
				} else {
					_checkIn.setEnabled(true);
				}
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; this try keeps that from reaching the outer catch and its error
				// toast.
				try {
					unregisterReceiver(broadcastReceiver);
				} catch (Exception e) {
				}

			} else {
				// Registration and terms responses land here, along with a null obj from a
				// broadcast without a "Response" extra, which that method passes over.
				responseServerOfNewFlow(msg, edtEmailclickData,
						edtPasswordclickData);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.server_response_error_msg),
					Toast.LENGTH_LONG).show();
		}
	}

	private String generateNewToken(String password, String emailId) {
		String newtoken = null;
		try {
			newtoken = TrackMyDeviceUtils
					.generateTokenUsingMd5Encrypt((password + emailId));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newtoken;
	}

	/**
	 * Method to send location to server immediately when check in button is
	 * clicked.
	 */
	private void sendLocationToServerImmediately() {
		// Does nothing when no location provider is available. The button is disabled so no second
		// check-in starts while one waits. The receiver and the 70000 ms (70 s) timeout are set up
		// before startService, so a fast reply is not missed. Any exception enables the button
		// again.
		try {
			if (TrackMyDeviceUtils.isLocationProviderAvailable(this)) {
				Log.e("in Check in Button", "in Check in Button");
				_checkIn.setEnabled(false);
				_progressDialog = null;
				_progressDialogBodyText = getString(R.string.progress_dialog_checkin_msg);
				startSppiner();
				registerReceiver(broadcastReceiver, new IntentFilter(
						"check_in_broadcast"));
				_checkInResponseHandler = new Handler();
				_checkInResponseHandler.postDelayed(checkInHandlerRunnable,
						70000);

				Intent intent = new Intent(getApplicationContext(),
						LocationUpdateService.class);
				intent.putExtra("checkin", true);

				startService(intent);

			}
		} catch (Exception e) {
			_checkIn.setEnabled(true);
		}
	}

	@Override
	public Activity getMyActivityReference() {
		return null;
	}

	/**
	 * With terms accepted, it starts LocationUpdateService unless a running service with that
	 * class name is found, opens HomeActivity, sets the "login" flag and finishes. Without
	 * acceptance, it opens the terms screen with the stored text under request code 2, and
	 * onActivityResult completes the step.
	 */
	private void startHomeActivity() {

		boolean isTermsAndConditionAccept = MySharedPreference
				.getBoolean("terms_and_conditions_accepted", false, this);
		if (isTermsAndConditionAccept) {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			boolean flag = false;
			for (RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.cydarex.services.LocationUpdateService".equals(service.service
						.getClassName())) {
					flag = true;
				}
			}
			if (!flag) {
				Intent intent = new Intent(getApplicationContext(),
						LocationUpdateService.class);
				startService(intent);
			}
			startActivity(new Intent(getApplicationContext(),
					HomeActivity.class));
			MySharedPreference.putBoolean("login", true, this);
			finish();
		} else {
			Intent intent = new Intent(this, TermsAndConditionsActivity.class);
			intent.putExtra("terms_and_conditions", MySharedPreference
					.getString("terms_and_conditions_text", "",
							getApplicationContext()));
			intent.putExtra("previousActivity", "LoginActivity");
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Request code 2 is the terms screen started by startHomeActivity. Only an OK result opens
	 * HomeActivity and ends this screen; any other result leaves the user here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			startActivity(new Intent(getApplicationContext(),
					HomeActivity.class));
			MySharedPreference.putBoolean("login", true, this);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// a check-in still waiting for its answer stops here
		if (_checkInResponseHandler != null)
			_checkInResponseHandler.removeCallbacks(checkInHandlerRunnable);
		// The receiver is registered only while a check-in waits, and unregisterReceiver throws
		// IllegalArgumentException for one that is not registered.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Runs on every return to the screen, so a tracking key or posting permission gained elsewhere
	 * enables check-in here. Both must be present; otherwise the button is disabled and gets the
	 * disabled background.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		stopSppiner();

		if (!MySharedPreference.getString("tracking_key", "",
				getApplicationContext()).equals("")
				&& MySharedPreference.getBoolean("app_location_posting_allowed", false,
						getApplicationContext())) {
			_checkIn.setBackgroundResource(R.drawable.red_btn_selector);
			_checkIn.setEnabled(true);
		} else {
			_checkIn.setEnabled(false);
			_checkIn.setBackgroundResource(R.drawable.checkin_disabled);
		}

	}

	/**
	 * Builds the dialog through CustomDialog. For the common error id, it fills the message and
	 * header from the bundle and sets up the second button: four kinds make it visible with their
	 * own labels and put the kind in its tag, which onClick reads. Bundle.getInt returns 0 when a
	 * bundle has no "id" entry. An exception before the dialog exists gives null, and a later one
	 * returns the dialog as far as it was set up.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		try {
			CustomDialog _dialogCreator = new CustomDialog(id, this);

			dialog = _dialogCreator.createCustomDialog();
			switch (id) {

			case CustomDialog.COMMON_ERROR_DIALOG:
				int dialog_id = bundle.getInt("id");
				TextView _message = (TextView) dialog
						.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));
				TextView _headerMessage = (TextView) dialog
						.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));
				Button ok_btn = (Button) dialog
						.findViewById(R.id.login_error_ok_btn);

				Button register = (Button) dialog
						.findViewById(R.id.login_error_register_btn);
				register.setOnClickListener(this);
				if (dialog_id == CustomDialog.REGISTRATION_ERROR_DIALOG) {
					register.setVisibility(View.VISIBLE);
					register.setText("Register");
					ok_btn.setText("Cancel");
					register.setTag(dialog_id);
				} else if (dialog_id == CustomDialog.REGISTRATION_ERROR_DIALOG_BACKGROUND) {
					register.setVisibility(View.VISIBLE);
					register.setText("Yes");
					ok_btn.setText("No");
					register.setTag(dialog_id);

				} else if (dialog_id == CustomDialog.PASSWORDREST_ERROR_DIALOG) {
					register.setVisibility(View.VISIBLE);
					register.setText("Reset");
					ok_btn.setText("Cancel");
					register.setTag(dialog_id);
				} else if (dialog_id == CustomDialog.LOCATION_PROVIDER_UNABAILABLE_ERROR_DIALOG) {
					register.setVisibility(View.VISIBLE);
					register.setText("Yes");
					ok_btn.setText("No");
					register.setTag(dialog_id);
				}
				break;

			}
		} catch (Exception e) {

		}
		return dialog;
	}

	/**
	 * The search key stops the spinner and sets _hitTime to 0 so late results are dropped by
	 * setScreenData. It then cancels the check-in timeout and receiver, enables check-in and
	 * removes the error dialog. Returns false so the key is not consumed.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			stopSppiner();
			_progressDialog = null;
			_hitTime = 0;
			try {
				_checkInResponseHandler.removeCallbacks(checkInHandlerRunnable);
				unregisterReceiver(broadcastReceiver);
				_checkIn.setEnabled(true);
				removeDialog(CustomDialog.COMMON_ERROR_DIALOG);

			} catch (Exception e) {
			}

		}
		return false;
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * launch Settings Options
	 * */
	public void showSettingsAlert() {
		// The dialog is not cancelable, so back does not dismiss it. Settings opens the location
		// settings, and Cancel only shows a reminder toast.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Location Services are not enabled!");

		alertDialog
				.setMessage("Please enable Google Location Services and other location services prior to using the application.");
		alertDialog.setCancelable(false);
		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(
								LoginActivity.this,
								"Please enable Google Location Services and other location services prior to using the application.",
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/*
	 * This method response new flow of data response by server according to
	 * status.
	 */
	void newFlowOfDataResponse(ResponseAppLogin
			responseAppLogin, String edtEmail, String edtPassword) {

		switch (responseAppLogin.getLogin_status_id()) {

		case 1:
			String savedEmail = MySharedPreference.getString("email_id", "",
					LoginActivity.this);
			if (savedEmail.toLowerCase().equalsIgnoreCase(
					edtEmail.toLowerCase())) {
				startHomeActivity();
			} else {
				Bundle data = new Bundle();
				data.putString(
						"text",
						"We can see you re-installed the app. Would you like to add this device to your existing account?");
				data.putString("header_text",
						getText(R.string.error_msg).toString());
				data.putInt("id", CustomDialog.REGISTRATION_ERROR_DIALOG_BACKGROUND);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			}

			break;
		case 2:
			Bundle data = new Bundle();
			data.putString(
					"text",
					"There is no account registered with the email address you entered. Press 'Register' to create new account.");
			data.putString("header_text",
					getText(R.string.error_msg).toString());
			data.putInt("id", CustomDialog.REGISTRATION_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			break;
		case 3:
			Bundle data1 = new Bundle();
			data1.putString(
					"text",
					"Either your email or password are incorrect. Press 'Reset' to reset your password.");
			data1.putString("header_text",
					getText(R.string.error_msg).toString());
			data1.putInt("id", CustomDialog.PASSWORDREST_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data1);
			break;
		case 4:
			String savedEmail1 = MySharedPreference.getString("email_id", "",
					LoginActivity.this);
			if (savedEmail1.toLowerCase().equalsIgnoreCase(
					edtEmail.toLowerCase())) {
				startHomeActivity();
			} else {
				Bundle dataDeviceLimite = new Bundle();
				dataDeviceLimite.putString("text",
						"Device limit is reched. Press 'Register' to create new account.");
				dataDeviceLimite.putString("header_text",
						getText(R.string.error_msg).toString());
				dataDeviceLimite.putInt("id", CustomDialog.REGISTRATION_ERROR_DIALOG);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, dataDeviceLimite);
				// Clearing the typed email makes this dialog's Register button open registration
				// without a prefilled user name.
				edtEmailclickData="";
			}
			break;

		}

	}

	void saveCredentialAndLogin(String email, String password) {
	}

	/*
	 * This method is used for make request to register the device at server if
	 * user is already exist, or only for register the device..
	 */
	void sendRegistrationInfoBackgroud(String email, String password) {

		// The email is trimmed and lowercased and used for both email fields, and the password
		// goes to both password fields. The stamp lets the result pass setScreenData; the spinner
		// was started by the caller in onClick.
		try {
			RequestAppRegistration request = new RequestAppRegistration();
			request.setEmail(email.trim().toLowerCase());
			request.setPassword(password);
			request.setConfirmEmail(email.trim().toLowerCase());
			request.setConfirmPassword(password);
			_hitTime = System.currentTimeMillis();
			RegistrationController registrationController = new RegistrationController(this, EventType.APP_REGISTRATION);
			registrationController.setHitTime(_hitTime);
			registrationController.requestService(request);
		} catch (Exception e) {

		}
	}

	/*
	 * This method response as per status to make request for saving credential
	 * at server and other respective task.
	 */
	void responseServerOfNewFlow(Message msg, String email, String password) {

		// arg1 carries the event type given to setScreenData. An empty server message means
		// success.
		if (msg.obj instanceof ResponseAppRegistration) {
			switch (msg.arg1) {
			case EventType.APP_REGISTRATION:
				ResponseAppRegistration responseAppRegistration = (ResponseAppRegistration) msg.obj;
				String serverResponce = responseAppRegistration
						.getServerResponce();
				if (serverResponce.equals("")) {

					// Saves the account and reporting settings from the response, resets the terms
					// and posting flags to false, and stops any running LocationUpdateService.
					// Then onTermsAndCondtionAccept sets both flags back to true, and
					// startHomeActivity finds terms accepted and starts the service afresh.
					MySharedPreference.putString("tracking_key",
							responseAppRegistration.getTrackingKey(),
							LoginActivity.this);
					MySharedPreference.putInt("status",
							responseAppRegistration.getStatus(), this);
					MySharedPreference.putString("app_reporting_status",
							responseAppRegistration.getAppReportSetting(),
							LoginActivity.this);

					MySharedPreference.putBoolean(
							"app_reporting_enabled",
							responseAppRegistration.getAppReporting()
									.equalsIgnoreCase("enabled"),
							LoginActivity.this);

					MySharedPreference.putString("app_reporting_time",
							responseAppRegistration.getAppReportTime(),
							LoginActivity.this);

					MySharedPreference.putString("app_reporting_distance",
							responseAppRegistration.getAppReportDistance(),
							LoginActivity.this);

					MySharedPreference.putString("email_id",
							email.toLowerCase(), LoginActivity.this);
					MySharedPreference.putString("user_password", password,
							LoginActivity.this);
					MySharedPreference.putBoolean("terms_and_conditions_accepted", false,
							getApplicationContext());
					MySharedPreference.putBoolean("app_location_posting_allowed", false,
							LoginActivity.this);
					MySharedPreference.putString("current_min_time", "Recommended", getApplicationContext());
					
					ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					for (RunningServiceInfo service : manager
							.getRunningServices(Integer.MAX_VALUE)) {
						if ("com.cydarex.services.LocationUpdateService".equals(service.service
								.getClassName())) {
							Intent intent = new Intent(getApplicationContext(),
									LocationUpdateService.class);
							stopService(intent);
						}
					}
					// settingSLC reads the email, tracking key and password just saved, so those
					// preferences must be written before this call.
					onTermsAndCondtionAccept();

					stopSppiner();
					_progressDialog = null;
					startHomeActivity();

				} else {
					stopSppiner();
					_progressDialog = null;
					Bundle data = new Bundle();
					data.putString("text", serverResponce);
					data.putString("header_text",
							getString(R.string.error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}
				break;
			default:
				break;
			}
		} else if (msg.obj instanceof ResponseAppTermsAndConditions) {
			stopSppiner();
			_progressDialog = null;
			ResponseAppTermsAndConditions responseAppTermsAndConditions = (ResponseAppTermsAndConditions) msg.obj;
			String serverResponce = responseAppTermsAndConditions
					.getServerResponce();
			if (serverResponce.equals("")) {
				MySharedPreference.putString("app_token", _token, this);
				Intent intent = new Intent(this,
						TermsAndConditionsActivity.class);
				intent.putExtra("terms_and_conditions",
						responseAppTermsAndConditions.getTermAndCondition());
				intent.putExtra("previousActivity", "RegistrationActivity");
				startActivity(intent);
				MySharedPreference.putString("terms_and_conditions_text", responseAppTermsAndConditions.getTermAndCondition(), LoginActivity.this);
				finish();

			} else {
				Bundle data = new Bundle();
				data.putString("text", serverResponce);
				data.putString("header_text",
						getString(R.string.error_msg));
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			}
		}
	}

	/**
	 * Handles when user accepts the terms and conditions.
	 */
	private void onTermsAndCondtionAccept() {
		// startHomeActivity reads the terms flag after this method returns, so both flags are set
		// here before anything else runs.
		MySharedPreference.putBoolean("app_location_posting_allowed", true,
				getApplicationContext());
		MySharedPreference.putBoolean("terms_and_conditions_accepted", true,
				getApplicationContext());
		settingSLC();
	}

	/**
	 * Without a data connection, it sends nothing. Otherwise it builds the request from the stored
	 * email, tracking key, token and password, with settings "Advanced/Distance/0/Time/SLC". It
	 * marks the recommended setting in preferences and sends the request through
	 * AppReportingStatusController.
	 */
	public void settingSLC() {
		boolean isDataConnectionAvailable = NativeHelper
				.isDataConnectionAvailable(getApplicationContext());
		if (isDataConnectionAvailable) {
			_progressDialogBodyText = getString(R.string.apply_changed_settings);
			startSppiner();
			RequestAppReportingStatus request = new RequestAppReportingStatus();
			request.setUserName(MySharedPreference.getString("email_id", "",
					getApplicationContext()));
			request.setTrackingKey(MySharedPreference.getString("tracking_key",
					"", getApplicationContext()));
			request.setToken(MySharedPreference.getString("app_token", "",
					getApplicationContext()));
			request.setPassword(MySharedPreference.getString("user_password",
					"", getApplicationContext()));

			String commanStart = "Advanced/Distance/";
			String distance = "0";
			String time = "SLC";

			request.setSettings(commanStart + distance + "/Time/" + time);
			MySharedPreference.putString("current_min_time", "Recommended", getApplicationContext());
			MySharedPreference.putBoolean("recommended", true, getApplicationContext());
			AppReportingStatusController appReportingStatusController=new AppReportingStatusController(this, EventType.APP_SETTINGS);
			appReportingStatusController.requestService(request);
		}
	}
}
