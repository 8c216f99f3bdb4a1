/*
 * Runs the Settings tab inside a parent TabActivity, swapping layouts inside one ScrollView
 * between a home menu, a customize screen with a time-interval list, and a portal-benefits panel.
 * Button clicks start network requests through the controller classes, and replies come back
 * through setScreenData and updateUI, where _requestedService tells which pending change the
 * server just confirmed. On success the handlers write shared preferences and start or restart
 * LocationUpdateService. The flags _isCustomSettings, _isPortalBenefitsScreen, _timeOptionVisible
 * and _isCustomizeSetting decide what inflateView builds and how a membership reply is handled.
 * Confirmation dialogs carry an id that becomes the tag of their Yes button, which onClick reads
 * back.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.inappbilling.Billing;
import com.dbydx.framework.model.MyError;
import com.dbydx.framework.ui.BaseMainActivity;
import com.google.android.gms.location.LocationRequest;
import com.cydarex.R;
import com.cydarex.broadcasts.TMDApplication;
import com.cydarex.constants.AppConstants;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.AppCheckPortalMembershipController;
import com.cydarex.controllers.AppGetPortalbenifitsController;
import com.cydarex.controllers.AppGetTimeOptionsController;
import com.cydarex.controllers.AppReportingStatusController;
import com.cydarex.dto.appcustomizetimeoptions.Interval;
import com.cydarex.dto.appcustomizetimeoptions.RequestAppGetTimeOptions;
import com.cydarex.dto.appcustomizetimeoptions.ResponseAppGetTimeOptions;
import com.cydarex.dto.appreportingstatus.RequestAppReportingStatus;
import com.cydarex.dto.appreportingstatus.ResponseAppReportingStatus;
import com.cydarex.dto.checkportalmembership.RequestAppCheckPortalMembership;
import com.cydarex.dto.checkportalmembership.ResponseAppCheckPortalMembership;
import com.cydarex.dto.getportalbenifits.RequestAppGetPortalBenifits;
import com.cydarex.dto.getportalbenifits.ResponseAppGetPortalBenifits;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.ui.adapters.TimeListAdapter;
import com.cydarex.utils.NativeHelper;
import com.cydarex.widget.CustomDialog;

import java.util.ArrayList;

public class SettingsActivity extends BaseMainActivity implements View.OnClickListener {

	private TabActivity _parentTabActivity;
	private TextView _parentTabHeaderTxtView;
	private Button _parentTabHeaderLeftBtn;
	private RelativeLayout _settingView;
	private ScrollView _containerView;
	private View _newView;
	private TableRow _appCustomBtn;
	private TableRow _appRecommandetationBtn;
	private ImageButton _appStatusBtn;
	private Button _timeSelectionBtn;
	private LinearLayout _timeOptionLayout;
	/**
	 * Key of the interval picked in the time list, or "SLC" when it matches the stored
	 * slc_time_interval or "20"; read again when the CUSTOMIZE_SETTINGS reply succeeds.
	 */
	private String _customSelectedTime;
	/**
	 * Which change is waiting for a server reply: one of the four constants below, or -1 after
	 * onResume. updateUI switches on it, and setAppStatusBtn only starts the service when it
	 * equals APP_STATUS_CHANGE.
	 */
	private int _requestedService;
	private String[] _time_array;
	/**
	 * Intervals from the last successful time-options reply; showTimeOptions and its item listener
	 * index into this list by row position.
	 */
	private ArrayList<Interval> arTimeOptions;
	/**
	 * When true, inflateView shows the time list again after the customize screen is rebuilt.
	 */
	private boolean _timeOptionVisible;
	/**
	 * Static, so it is shared by every instance of this activity; when set, the home branch of
	 * inflateView is skipped so the benefits panel stays on screen.
	 */
	private static boolean _isPortalBenefitsScreen;
	private Dialog _dialog;

	/**
	 * Public and static; true while the customize layout is shown. It decides what back and the
	 * header left button do.
	 */
	public static boolean _isCustomSettings;
	/**
	 * Values for _requestedService; they only need to differ from each other and from -1.
	 */
	private final int APP_STATUS_CHANGE = 4;
	private final int RECOMMENDED_SETTINGS = 1;
	private final int BATTERY_SETTINGS = 2;
	private final int CUSTOMIZE_SETTINGS = 3;
	
	/**
	 * Dialog ids placed in the dialog bundle under "id" and set as the Yes button tag; onClick
	 * compares the tag against them, so they must stay distinct.
	 */
	private final int APP_DISABLE_ALERT_DIALOG = 10;
	private final int APP_HIGH_ACCURACY_ALERT_DIALOG = 16;
	private final int APP_RECOMMANDED_SETTINGS_CHANGE_ALERT_DIALOG = 11;
	private final int APP_BATTERY_SETTINGS_CHANGE_ALERT_DIALOG = 12;

	/**
	 * Mirrors the app_location_posting_allowed preference; it is flipped only after the server
	 * accepts an Enable or Disable request.
	 */
	private boolean _isAppActive;
	/**
	 * True only while a customize-button press waits for its membership reply; it decides whether
	 * that reply opens the customize screen or the "must be a member" benefits text.
	 */
	private boolean _isCustomizeSetting = false;

	/**
	 * In-app billing helper created in onCreate; onActivityResult and onDestroy pass their calls
	 * to it.
	 */
	private Billing billing = null;

	/**
	 * what 0 refreshes the current view, what 1 goes back from the customize
	 * screen to the settings home or closes the screen
	 * */
	protected Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				inflateView();
				break;
			case 1:
				_timeOptionVisible = false;
				// Inside customize the rebuilt home view has to be bound again by hand, because
				// inflateView is not called on this path.
				if (_isCustomSettings) {
					_isPortalBenefitsScreen = false;
					_newView = getLayoutInflater().inflate(R.layout.setting_home,
							null);
					_containerView.removeAllViews();
					_containerView.addView(_newView);
					_isCustomSettings = false;
					_appCustomBtn = (TableRow) _containerView
							.findViewById(R.id.settings_customize_btn);
					_appCustomBtn.setOnClickListener(SettingsActivity.this);
					_parentTabHeaderLeftBtn
							.setBackgroundResource(R.drawable.logout_btn_selector);
					_parentTabHeaderTxtView.setText(getText(R.string.settings_tab_header));
					_appStatusBtn = (ImageButton) _containerView
							.findViewById(R.id.settings_app_status_btn);
					_appStatusBtn.setOnClickListener(SettingsActivity.this);
					_appRecommandetationBtn = (TableRow) _containerView
							.findViewById(R.id.setting_recommandation_btn);
					_appRecommandetationBtn.setOnClickListener(SettingsActivity.this);
					// Restores the highlight of the home rows from the stored current_min_time.
					currentMinTimeBtn(MySharedPreference.getString(
							"current_min_time", "", getApplicationContext()));
					setViewOfAccuracy();
					setAppStatusBtn();
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Any exception during setup is caught and dropped, so a missing view leaves the
			// screen partly built.
			_settingView = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.settings, null);
			setContentView(_settingView);
			billing = new Billing(this);
			billing.onCreate();
			
			_containerView = (ScrollView) findViewById(R.id.containerLayout);
			// The header views belong to the parent TabActivity, so this activity has to be hosted
			// in one.
			_parentTabActivity = (TabActivity) getParent();
			_parentTabHeaderTxtView = (TextView) _parentTabActivity
					.findViewById(R.id.header_txt);
			_parentTabHeaderLeftBtn = (Button) _parentTabActivity
					.findViewById(R.id.header_left_btn);
			_isCustomSettings = false;
			// Defaults to false when nothing is stored yet, so a first run shows the app status as
			// off.
			_isAppActive = MySharedPreference.getBoolean(
					"app_location_posting_allowed", false,
					getApplicationContext());
			_isPortalBenefitsScreen = false;
			inflateView();
		} catch (Exception ex) {
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks from the content views, the parent header button and the dialog's Yes button all
		// arrive here, told apart by view id.
		switch (v.getId()) {
		case R.id.settings_app_status_btn:
			_requestedService = APP_STATUS_CHANGE;
			// Disabling needs a confirmation first, while enabling sends the request straight
			// away; in both cases the state is switched only when the reply arrives.
			if (_isAppActive) {
				Bundle dialogData = new Bundle();
				dialogData.putString("text", this
						.getText(R.string.app_disable_warning).toString());
				dialogData.putInt("id", APP_DISABLE_ALERT_DIALOG);
				dialogData.putString("header_text", this
						.getText(R.string.app_alert_msg).toString());
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
			} else {
				changeAppSettings("Enable");
			}
			break;
		case R.id.header_left_btn:
			// This listener is attached in the customize branch of inflateView and stays attached
			// after going back, so on the home screen the same button logs out.
			if (_isCustomSettings) {
				viewHandler.sendEmptyMessage(1);
			} else {
				_parentTabActivity.logout();
				finish();
			}
			break;
		case R.id.cross_btn:
			// Closing the benefits panel rebuilds the whole content view, because the benefits
			// reply replaced it with a new settings layout.
			_isPortalBenefitsScreen = false;
			showSettingView();
			inflateView();
			break;
		case R.id.setting_recommandation_btn:
			_requestedService = RECOMMENDED_SETTINGS;
			Bundle recommendedbundle = new Bundle();
			recommendedbundle.putString("text", this
					.getString(R.string.recommended_settings));
			recommendedbundle
					.putInt("id", APP_RECOMMANDED_SETTINGS_CHANGE_ALERT_DIALOG);
			recommendedbundle.putString("header_text", this
					.getString(R.string.app_alert_msg));
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, recommendedbundle);
			break;
		case R.id.settings_customize_btn:
			// The customize screen is opened only after the membership check replies with an
			// unlimited account.
			_isCustomizeSetting = true;
			checkForPortalMembership();
			break;
		case R.id.timeSelectionBtn:
			getTimeOptions();
			break;
		case R.id.login_error_register_btn:
			// Android keeps a created dialog per id and reuses it; removing it makes the next
			// showDialog call onCreateDialog again with the new bundle.
			removeDialog(CustomDialog.COMMON_ERROR_DIALOG);
			// The tag was set by onCreateDialog to the id of the dialog being confirmed, so
			// exactly one of the branches below runs.
			if ((Integer) v.getTag() == APP_DISABLE_ALERT_DIALOG) {
				changeAppSettings("Disable");
			}
			
			if ((Integer) v.getTag() == APP_RECOMMANDED_SETTINGS_CHANGE_ALERT_DIALOG) {
				changeAppSettings("Advanced/Distance/0/Time/SLC");
			}
			if ((Integer) v.getTag() == APP_BATTERY_SETTINGS_CHANGE_ALERT_DIALOG) {
				changeAppSettings("BatterySaving");
			}
			if ((Integer) v.getTag() == APP_HIGH_ACCURACY_ALERT_DIALOG) {
				// Position 0 marks high accuracy; setViewOfAccuracy reads it to choose the
				// highlighted button.
				MySharedPreference.putInt("location_preselected_position", 0,
						getApplicationContext());
				MySharedPreference.putInt("location_Request_type", LocationRequest.PRIORITY_HIGH_ACCURACY,
						getApplicationContext());
				setButtonBackgroung(false);
				// Stopping and then starting the service lets it run again after the new request
				// priority has been stored.
				stopService(new Intent(this,LocationUpdateService.class));
				startService(new Intent(this,LocationUpdateService.class));
				
			}
			
			break;
			
		// Returns to the settings view before starting the family-plan purchase through Billing.
		case R.id.settings_portal_benifits_ok_btnFamily:
			_isPortalBenefitsScreen = false;
			showSettingView();
			inflateView();
			billing.onFamilyPlanButtonClicked();
			break;	
			default:
				break;
		}

	}

	/**
	 * Rebuilds the content view and looks up the parent header views again; the caller then calls
	 * inflateView to fill the container.
	 */
	private void showSettingView() {

		_settingView.removeAllViews();
		_settingView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.settings, null);
		setContentView(_settingView);
		_containerView = (ScrollView) findViewById(R.id.containerLayout);
		_parentTabActivity = (TabActivity) getParent();
		_parentTabHeaderTxtView = (TextView) _parentTabActivity
				.findViewById(R.id.header_txt);
		_parentTabHeaderLeftBtn = (Button) _parentTabActivity
				.findViewById(R.id.header_left_btn);
		_isCustomSettings = false;
		_isAppActive = MySharedPreference.getBoolean(
				"app_location_posting_allowed", false, getApplicationContext());
		_isPortalBenefitsScreen = false;
	}

	@Override
	public void onBackPressed() {
		// Message 1 either leaves the customize screen or finishes this activity.
		viewHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TMDApplication application = (TMDApplication) getApplication();
		application.onResumeActivity(this);

		// Each resume checks membership again, which shows or hides the header portal button.
		// _isCustomizeSetting is cleared right after, so the reply will not open the customize
		// screen.
		checkForPortalMembership();
		_isCustomizeSetting = false;
		viewHandler.sendEmptyMessage(0);
		// Cleared so the setAppStatusBtn call made by the view refresh does not start the service
		// again.
		_requestedService = -1;
		stopSppiner();
		_progressDialog = null;
	}

	/**
	 * inflateView method is used to set the view in container layout
	 * */
	private void inflateView() {
		// Builds one of two layouts in the container; when neither flag is set the home menu is
		// built, and when only _isPortalBenefitsScreen is set the container is left as it is.
		// setAppStatusBtn runs in every case.
		if (_isCustomSettings) {
			_containerView.removeAllViews();
			_newView = getLayoutInflater().inflate(R.layout.custom_settings,
					null);
			_containerView.addView(_newView);
			_parentTabHeaderTxtView.setText("Customize Settings");
			_parentTabHeaderLeftBtn
					.setBackgroundResource(R.drawable.back_btn_selector);
			// Registered here so the left header button means "back" while customizing.
			_parentTabHeaderLeftBtn.setOnClickListener(this);
			_appStatusBtn = (ImageButton) _containerView
					.findViewById(R.id.settings_app_status_btn);

			_timeSelectionBtn = (Button) _containerView
					.findViewById(R.id.timeSelectionBtn);
			// current_custom_min_time is written by currentMinTimeBtn and by the time list, so the
			// button shows the last chosen interval or a prompt.
			_timeSelectionBtn.setText(MySharedPreference.getString(
					"current_custom_min_time", "Select minutes",
					getApplicationContext()));
			_timeSelectionBtn.setOnClickListener(this);

			_timeOptionLayout = (LinearLayout) _containerView
					.findViewById(R.id.timeOptionListLayout);

			// Restores the open time list after the view is rebuilt, for example on resume.
			if (!_timeOptionVisible) {
				_timeOptionLayout.setVisibility(View.GONE);
			} else {
				showTimeOptions();
			}

			_appStatusBtn.setOnClickListener(this);
		} else if (!_isPortalBenefitsScreen) {
			_containerView.removeAllViews();
			_newView = getLayoutInflater().inflate(R.layout.setting_home, null);
			_containerView.addView(_newView);

			_appCustomBtn = (TableRow) _containerView
					.findViewById(R.id.settings_customize_btn);
			_appCustomBtn.setOnClickListener(this);
			_parentTabHeaderTxtView.setText(getText(R.string.settings_tab_header));
			_parentTabHeaderLeftBtn
					.setBackgroundResource(R.drawable.logout_btn_selector);
			_appStatusBtn = (ImageButton) _containerView
					.findViewById(R.id.settings_app_status_btn);
			_appRecommandetationBtn = (TableRow) _containerView
					.findViewById(R.id.setting_recommandation_btn);
			_appRecommandetationBtn.setOnClickListener(this);

			_appStatusBtn.setOnClickListener(this);

			String currentMinTime = MySharedPreference.getString(
					"current_min_time", "", getApplicationContext());

			currentMinTimeBtn(currentMinTime);
			
			setViewOfAccuracy();
		}

		// Called after either branch, so it needs _appStatusBtn to be bound; it also writes the
		// preference and may start or stop the service.
		setAppStatusBtn();
	}

	private Button btnBalance;
	private Button btnHigh;
	
	/**
	 * Binds the two accuracy buttons of the home layout and highlights one of them from
	 * location_preselected_position: 0 highlights high accuracy, and any other value, including
	 * the default -1, highlights balanced.
	 */
	void setViewOfAccuracy() {
		
		btnBalance = (Button) _containerView.findViewById(R.id.btnBalance);
		btnHigh = (Button) _containerView.findViewById(R.id.btnHigh);
		
		int selected = MySharedPreference.getInt("location_preselected_position", -1,
						getApplicationContext());
		
		if(selected == 0) {
			setButtonBackgroung(false);
		}else {
			setButtonBackgroung(true);
		}

		btnBalance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = MySharedPreference.getInt("location_preselected_position", -1,
						getApplicationContext());
				// Switching to balanced happens only from the high-accuracy state (0). With the
				// default -1 the button already looks selected, so nothing is stored.
				if(selected == 0) {
				MySharedPreference.putInt("location_preselected_position", 1,
						getApplicationContext());
				MySharedPreference.putInt("location_Request_type", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
						getApplicationContext());
					
					setButtonBackgroung(true);
					stopService(new Intent(SettingsActivity.this,LocationUpdateService.class));
					startService(new Intent(SettingsActivity.this,LocationUpdateService.class));
				}
			}
		});
		
		btnHigh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int selected = MySharedPreference.getInt("location_preselected_position", -1,
						getApplicationContext());
				// Moving to high accuracy needs confirmation; the Yes handler in onClick stores
				// position 0 and restarts the service.
				if(selected != 0) {
					Bundle dialogData = new Bundle();
					dialogData.putString("text", SettingsActivity.this
							.getText(R.string.app_high_accuracy_warning).toString());
					dialogData.putInt("id", APP_HIGH_ACCURACY_ALERT_DIALOG);
					dialogData.putString("header_text", SettingsActivity.this
							.getText(R.string.app_alert_msg).toString());
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
					
				}
				
			}
		});
		
	}
	
	/**
	 * true makes the balanced button green and clears the high button; false makes the high button
	 * red and clears balanced. It uses the buttons bound by setViewOfAccuracy.
	 */
	void setButtonBackgroung(boolean active) {
		
		if(active) {
			btnBalance.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_btn));
			btnHigh.setBackgroundColor(Color.TRANSPARENT);
		}else {
			btnBalance.setBackgroundColor(Color.TRANSPARENT);
			btnHigh.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_btn));
		}
		
	}

	/**
	 * Applies _isAppActive to the status image and the stored flag. When active, the service is
	 * started only for a confirmed status change, and when inactive it is stopped every time.
	 */
	private void setAppStatusBtn() {
		if (_isAppActive) {
			_appStatusBtn.setImageResource(R.drawable.app_status_on);
			MySharedPreference.putBoolean("app_location_posting_allowed", true,
					getApplicationContext());
			// NativeHelper.removeLocation is called before the service starts when the user has
			// just turned reporting on.
			if (_requestedService == APP_STATUS_CHANGE) {
				NativeHelper.removeLocation(getApplicationContext());
				startService(new Intent(getApplicationContext(),
						LocationUpdateService.class));
			}

		} else {
			stopService(new Intent(getApplicationContext(),
					LocationUpdateService.class));
			_appStatusBtn.setImageResource(R.drawable.app_status_off);
			MySharedPreference.putBoolean("app_location_posting_allowed",
					false, getApplicationContext());
		}
	}

	/**
	 * Sends the setting string with the stored user name, tracking key, token and password. The
	 * reply is handled in updateUI under _requestedService. With no connection a network dialog is
	 * shown and nothing is changed.
	 */
	private void changeAppSettings(String settingDataPosting) {

		if (NativeHelper.isDataConnectionAvailable(getApplicationContext())) {
			_progressDialogBodyText = getString(R.string.apply_changed_settings);
			startSppiner();
			RequestAppReportingStatus requestAppReportingStatus = new RequestAppReportingStatus();
			requestAppReportingStatus.setUserName(MySharedPreference
					.getString("email_id", "", getApplicationContext()));
			requestAppReportingStatus.setTrackingKey(MySharedPreference
					.getString("tracking_key", "", getApplicationContext()));
			requestAppReportingStatus.setToken(MySharedPreference.getString(
					"app_token", "", getApplicationContext()));
			requestAppReportingStatus.setPassword(MySharedPreference.getString(
					"user_password", "", getApplicationContext()));
			requestAppReportingStatus.setSettings(settingDataPosting);
			// only the recommended setting is recorded as such
			if (_requestedService == RECOMMENDED_SETTINGS) {
				MySharedPreference.putBoolean("recommended", true,
						getApplicationContext());
				MySharedPreference.putString("current_min_time", "Recommended",
						getApplicationContext());
			}
			// The controller answers through setScreenData with a ResponseAppReportingStatus, or a
			// MyError on failure.
			AppReportingStatusController appReportingStatusController = new AppReportingStatusController(
					this, EventType.APP_SETTINGS);
			appReportingStatusController.requestService(requestAppReportingStatus);
		} else {
			Bundle dialogData = new Bundle();
			dialogData.putString("text", this
					.getText(R.string.network_error_msg).toString());
			dialogData.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
			dialogData.putString("header_text", this
					.getText(R.string.network_error_header_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
		}
	}

	/**
	 * Requests the list of reporting intervals; a successful reply fills arTimeOptions and opens
	 * the list through showTimeOptions.
	 */
	private void getTimeOptions() {

		if (NativeHelper.isDataConnectionAvailable(getApplicationContext())) {
			_progressDialogBodyText = getString(R.string.time_option_progress_msg);
			startSppiner();
			RequestAppGetTimeOptions requestAppGetTimeOptions = new RequestAppGetTimeOptions();
			requestAppGetTimeOptions.setUserName(MySharedPreference
					.getString("email_id", "", getApplicationContext()));
			requestAppGetTimeOptions.setToken(MySharedPreference.getString(
					"app_token", "", getApplicationContext()));
			requestAppGetTimeOptions.setPassword(MySharedPreference.getString(
					"user_password", "", getApplicationContext()));
			AppGetTimeOptionsController appGetTimeOptionsController = new AppGetTimeOptionsController(
					this, EventType.APP_TIME_OPTIONS);
			appGetTimeOptionsController.requestService(requestAppGetTimeOptions);
		} else {
			Bundle dialogData = new Bundle();
			dialogData.putString("text", this
					.getText(R.string.network_error_msg).toString());
			dialogData.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
			dialogData.putString("header_text", this
					.getText(R.string.network_error_header_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
		}
	}

	@Override
	public Activity getMyActivityReference() {
		// Returns null.
		return null;
	}

	@Override
	public void setScreenData(Object screenData, int event, long time) {
		// Passes the reply object and event type to the inherited handler; the time argument is
		// not used.
		Message msg = new Message();
		msg.obj = screenData;
		msg.arg1 = event;
		handler.sendMessage(msg);
	}

	@Override
	public void updateUI(Message message) {
		try {
			// Tells the reply apart by its class: a MyError, or one of the four response types
			// from the requests made in this activity.
			if (message.obj instanceof MyError) {
				stopSppiner();
				_progressDialog = null;
				// Code 0 shows the network dialog. The bundle has no "id", so getInt returns 0 and
				// onCreateDialog does not set up the Yes button; codes 1 and -1 show a toast.
				switch (((MyError) message.obj).getErrorcode()) {
				case 0:
					Bundle dialogData = new Bundle();
					dialogData.putString("text", this
							.getText(R.string.network_error_msg).toString());
					dialogData.putString("header_text", this
							.getText(R.string.network_error_header_msg)
							.toString());
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
					break;
				case 1:
				case -1:
					Toast.makeText(
							getApplicationContext(),
							this.getString(R.string.server_response_error_msg),
							Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			} else if (message.obj instanceof ResponseAppCheckPortalMembership) {
				final Button header_portal_btn = (Button) ((TabActivity) this
						.getParent()).findViewById(R.id.header_right_btn);
				ResponseAppCheckPortalMembership responseAppCheckPortalMembership = (ResponseAppCheckPortalMembership) message.obj;
				// An empty server response string means success; any other text is shown to the
				// user as the error.
				if (responseAppCheckPortalMembership.getServerResponce()
						.equals("")) {
					// isLimited 0 hides the portal button and, for a customize press, opens the
					// customize screen; any other value shows the portal button and, for a
					// customize press, fetches the benefits instead.
					if (responseAppCheckPortalMembership.getIsLimited() == 0) {
						header_portal_btn.setVisibility(View.GONE);
						stopSppiner();
						_progressDialog = null;
						if (_isCustomizeSetting) {
							_isCustomSettings = true;
							viewHandler.sendEmptyMessage(0);
						}
					} else {
						// show portal button
						header_portal_btn.setVisibility(View.VISIBLE);
						if (_isCustomizeSetting) {
							 getPortalsBenifits();
						}
						// The header portal button clears _isCustomizeSetting first, so its
						// benefits reply shows the general heading, not the customize notice.
						header_portal_btn
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showSppiner();
										_isCustomizeSetting = false;
										getPortalsBenifits();
									}
								});
					}
				} else {
					stopSppiner();
					_progressDialog = null;
					String responseData = responseAppCheckPortalMembership
							.getServerResponce();
					Bundle dialogData = new Bundle();
					dialogData.putString("text", responseData);
					dialogData.putString("header_text",
							getString(R.string.error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
				}

			} else if (message.obj instanceof ResponseAppGetPortalBenifits) {
				stopSppiner();
				_progressDialog = null;
				ResponseAppGetPortalBenifits responseAppGetPortalBenifits = (ResponseAppGetPortalBenifits) message.obj;
				// On success the whole content view is replaced: the main settings layout is
				// hidden, the benefits layout is shown, and the flag is set so inflateView will
				// not overwrite it.
				if (responseAppGetPortalBenifits.getServerResponce().equals("")) {
					_settingView = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.settings, null);
					LinearLayout _settingMenuView = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.setting_home, null);
					_settingView.removeAllViews();
					_settingView.addView(_settingMenuView);
					setContentView(_settingView);
					findViewById(R.id.settings_main_layout).setVisibility(View.GONE);
					findViewById(R.id.settings_portal_benifits_outer_layout)
							.setVisibility(View.VISIBLE);
					TextView textHeaderPopup = (TextView) findViewById(R.id.textView1);
					// The heading depends on how the fetch started: a customize press explains
					// that membership is required, and the header button only lists the benefits.
					if (_isCustomizeSetting) {
						textHeaderPopup
								.setGravity(android.view.Gravity.LEFT);
						textHeaderPopup
								.setText("You Must Be A Portal Member To Customize Your Settings."
										+ "\r\n"
										+ "Portal Benefits Include:");
					} else {
						textHeaderPopup
								.setGravity(android.view.Gravity.LEFT);
						textHeaderPopup.setText("Portal Membership Benefits:");
					}
					WebView webView = (WebView) findViewById(R.id.portalBenifitsTxt);
					// The benefits text from the server is placed inside a styled HTML body and
					// loaded with no base URL.
					String portalBenifits = "<html><head><style>"
							+ "body {"
							+ "background-repeat: no-repeat; "
							+ " background: #f8f8f8; "
							+ " background: -webkit-gradient(linear, left top, left bottom, from(#f8f8f8), to(#cdcdcd)); "
							+ " background: -moz-linear-gradient(top,  #0ff,  #cbccc8); "
							+ "  filter:  progid:DXImageTransform.Microsoft.gradient(startColorstr='#00ffff', endColorstr='#cbccc8');"
							+ " }}</style></head><body >"
							+ responseAppGetPortalBenifits.getBenifits()
							+ "</body></html>";
					webView.loadDataWithBaseURL(null, portalBenifits,
							"text/html", "utf-8", null);
					_isPortalBenefitsScreen = true;

				} else {
					String responseData = responseAppGetPortalBenifits
							.getServerResponce();
					Bundle dialogData = new Bundle();
					dialogData.putString("text", responseData);
					dialogData.putString("header_text",
							getString(R.string.server_response_error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
				}
			} else if (message.obj instanceof ResponseAppReportingStatus) {

				ResponseAppReportingStatus responseAppReportingStatus = (ResponseAppReportingStatus) message.obj;
				// Status 1 means the server accepted the change; only then are preferences written
				// and the service restarted.
				if (responseAppReportingStatus.getStatus() == 1) {
					stopSppiner();
					_progressDialog = null;
					switch (_requestedService) {
					case RECOMMENDED_SETTINGS:
						// "SLC" is replaced inside changeSharedPrefrenceValues by the stored
						// slc_time_interval, which defaults to "240".
						changeSharedPrefrenceValues("SLC", "Recommended");
						break;
					case BATTERY_SETTINGS:
						changeSharedPrefrenceValues("60", "Battery");
						break;
					case CUSTOMIZE_SETTINGS:
						// Uses the key saved by the time-list click. If it was rewritten to "SLC",
						// the stored slc interval is saved in its place.
						changeSharedPrefrenceValues(_customSelectedTime,
								"Custom");

						break;
					case APP_STATUS_CHANGE:
						// Flipped only after confirmation; setAppStatusBtn then starts or stops
						// the service and saves the new state.
						_isAppActive = !_isAppActive;
						setAppStatusBtn();
						break;
					default:
						break;
					}
				} else {
					stopSppiner();
					_progressDialog = null;
					String responseData = responseAppReportingStatus
							.getServerResponce();
					Bundle dialogData = new Bundle();
					dialogData.putString("text", responseData);
					dialogData.putString("header_text",
							getString(R.string.error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
				}

			} else if (message.obj instanceof ResponseAppGetTimeOptions) {
				ResponseAppGetTimeOptions responseAppGetTimeOptions = (ResponseAppGetTimeOptions) message.obj;
				// If the reply carries an error text, the list is not shown, but the spinner is
				// still stopped below.
				if (responseAppGetTimeOptions.getServerResponce().equals("")) {
					arTimeOptions = responseAppGetTimeOptions
							.getArTimeOptions();
					showTimeOptions();
				}
				Handler phandler = new Handler();
				// With a delay of 0 the runnable is queued and runs after this message has been
				// handled, so the spinner closes after the list is drawn.
				phandler.postDelayed(new Runnable() {
					public void run() {
						stopSppiner();
						_progressDialog = null;
					}
				}, 0);

			}
		} catch (Exception ex) {
			stopSppiner();
			_progressDialog = null;
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.server_response_error_msg),Toast.LENGTH_LONG)
					.show();
			ex.printStackTrace();
		}
	}

	/**
	 * Starts no spinner of its own; it relies on the one from checkForPortalMembership or
	 * showSppiner, which is why the offline branch stops it.
	 */
	private void getPortalsBenifits() {
		if (NativeHelper.isDataConnectionAvailable(getApplicationContext())) {
			RequestAppGetPortalBenifits requestAppGetPortalBenifits = new RequestAppGetPortalBenifits();
			requestAppGetPortalBenifits.setUserName(MySharedPreference
					.getString("email_id", "", getApplicationContext()));
			requestAppGetPortalBenifits.setToken(MySharedPreference.getString(
					"app_token", "", getApplicationContext()));
			requestAppGetPortalBenifits.setPassword(MySharedPreference
					.getString("user_password", "", getApplicationContext()));
			AppGetPortalbenifitsController appGetPortalbenifitsController = new AppGetPortalbenifitsController(
					this, EventType.APP_GET_PORTAL_BENIFITS);
			appGetPortalbenifitsController
					.requestService(requestAppGetPortalBenifits);
		} else {
			stopSppiner();
			_progressDialog = null;
			Bundle dialogData = new Bundle();
			dialogData.putString("text", this
					.getText(R.string.network_error_msg).toString());
			dialogData.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
			dialogData.putString("header_text", this
					.getText(R.string.network_error_header_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
		}
	}

	/**
	 * Saves the confirmed interval as app_reporting_time and the label as current_min_time,
	 * updates the home rows, then starts LocationUpdateService with app_settings_changed set to
	 * true.
	 */
	private void changeSharedPrefrenceValues(String time, String btnName) {
		// Example: ("SLC", "Recommended") with slc_time_interval stored as "120" stores
		// app_reporting_time "120"; ("30", "Custom") stores "30" unchanged.
		if(time.equalsIgnoreCase("SLC")){
			time = MySharedPreference.getString("slc_time_interval", "240", this) ;
		}
		MySharedPreference.putString("app_reporting_time", time,
				getApplicationContext());
		MySharedPreference.putString("current_min_time", btnName,
				getApplicationContext());
		currentMinTimeBtn(btnName);
		startService(new Intent(getApplicationContext(),
				LocationUpdateService.class).putExtra("app_settings_changed",
				true));
	}

	/**
	 * Highlights the home rows for the given label and resets the customize button text. It uses
	 * _appRecommandetationBtn and _appCustomBtn as last bound by inflateView or the back handler.
	 */
	private void currentMinTimeBtn(String btnName) {
		String settingsApplied = MySharedPreference.getString(
				"current_min_time", "no settings", getApplicationContext());
		// A stored reporting time of "SLC", in any case, forces the Recommended look whatever
		// label was passed.
		if (MySharedPreference.getString("app_reporting_time",
				"0", 
				getApplicationContext()).equalsIgnoreCase("SLC")) {
			btnName = "Recommended";
		}
		if (settingsApplied == "Recommended") {
			btnName = "Recommended";
		}

		// Recommended disables its own row so it cannot be chosen again, Battery and Custom enable
		// it, and only Custom gives the customize row its selected background.
		if (btnName.equals("Recommended")) {
			_appRecommandetationBtn.setEnabled(false);
			_appCustomBtn
					.setBackgroundResource(R.drawable.common_btn_bg_selector);
			MySharedPreference.putString("current_custom_min_time",
					"Movement Interval", getApplicationContext());
		} else if (btnName.equals("Battery")) {
			_appRecommandetationBtn.setEnabled(true);
			_appCustomBtn
					.setBackgroundResource(R.drawable.common_btn_bg_selector);
			MySharedPreference.putString("current_custom_min_time",
					"Select minutes", getApplicationContext());
		} else if (btnName.equals("Custom")) {
			_appCustomBtn
					.setBackgroundResource(R.drawable.customize_btn_selector);
			_appRecommandetationBtn.setEnabled(true);
		} else {
			MySharedPreference.putString("current_custom_min_time",
					"Select minutes", getApplicationContext());
		}
	}
	
	/**
	 * Shows the interval list in the customize layout and binds a new adapter to arTimeOptions.
	 * The selection button is made unclickable until a row is chosen, which stops a second
	 * time-options request while the list is open.
	 */
	private void showTimeOptions() {
		_timeOptionLayout.setVisibility(View.VISIBLE);
		ListView list = (ListView) _containerView.findViewById(R.id.listView);
		list.setItemsCanFocus(false);
		TimeListAdapter adapter = new TimeListAdapter(
				getApplicationContext(), arTimeOptions);
		list.setAdapter(adapter);
		list.setSelection(0);
		_timeOptionVisible = true;
		if(_timeSelectionBtn.isClickable()){
			_timeSelectionBtn.setClickable(false);
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// Picking any row clears the recommended flag before the request is sent, even
				// when no request turns out to be needed.
				MySharedPreference.putBoolean("recommended", false,
						getApplicationContext());
				_isPortalBenefitsScreen = true;
				_timeSelectionBtn.setText(arTimeOptions.get(position).getValue());
				_customSelectedTime = arTimeOptions.get(position).getKey();
				_requestedService = CUSTOMIZE_SETTINGS;
				String interval = MySharedPreference.getString("slc_time_interval", "240", SettingsActivity.this);
				// Example: with slc_time_interval "240", a key of "240" or "20" is sent as "SLC",
				// and any other key such as "30" is sent as it is.
				if(_customSelectedTime.equalsIgnoreCase(interval) || _customSelectedTime.equalsIgnoreCase("20")){
					_customSelectedTime = "SLC";
				}				
				// Compares the stored reporting time, default "240", with the interval this choice
				// would produce. Picking the interval already in use sends nothing and only closes
				// the list.
				String _customInterval = MySharedPreference.getString("app_reporting_time",
						"240", getApplicationContext());
				String _customInvtervalSend = "";
				if(_customSelectedTime.equalsIgnoreCase("SLC")){
					_customInvtervalSend = interval;
				}else{
					_customInvtervalSend = _customSelectedTime;
				}	
				if(!_customInterval.equalsIgnoreCase(_customInvtervalSend)){
					MySharedPreference.putString("current_custom_min_time",arTimeOptions.get(position).getValue(),getApplicationContext());
					// On success the CUSTOMIZE_SETTINGS branch in updateUI stores the interval
					// under the "Custom" label.
					changeAppSettings("Advanced/Distance/0/Time/"+_customSelectedTime);
				}				
				_timeOptionLayout.setVisibility(View.GONE);
				_timeOptionVisible = false;
				_timeSelectionBtn.setClickable(true);
			}
		});
	}

	/**
	 * onCreateDialog is used to create application dialog, as depending upon
	 * passed id the respective dialog is initialized
	 * */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		// Only COMMON_ERROR_DIALOG is built here; its text, header and button setup come from the
		// bundle passed to showDialog.
		switch (id) {
		case CustomDialog.COMMON_ERROR_DIALOG:
			try {
				// Initializing custom dialog
				CustomDialog _dialogCreator = new CustomDialog(id, this);
				_dialog = _dialogCreator.createCustomDialog();
				// Confirmation dialogs pass one of the alert ids; network dialogs pass
				// NETWORK_ERROR_DIALOG or no id at all.
				int dialog_id = bundle.getInt("id");

				TextView _message = (TextView) _dialog
						.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));

				TextView _headerMessage = (TextView) _dialog
						.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));

				Button ok_btn = (Button) _dialog
						.findViewById(R.id.login_error_ok_btn);
				final Button register = (Button) _dialog
						.findViewById(R.id.login_error_register_btn);

				// The Yes button sends clicks to this activity's onClick, which reads its tag to
				// know what was confirmed.
				register.setOnClickListener(this);

				// For the four confirmation ids the dialog becomes a Yes/No question. For other
				// ids the buttons keep the state set by the CustomDialog layout.
				if (dialog_id == APP_DISABLE_ALERT_DIALOG
						|| dialog_id == APP_RECOMMANDED_SETTINGS_CHANGE_ALERT_DIALOG
						|| dialog_id == APP_HIGH_ACCURACY_ALERT_DIALOG 
						|| dialog_id == APP_BATTERY_SETTINGS_CHANGE_ALERT_DIALOG) {
					register.setVisibility(View.VISIBLE);
					register.setText("Yes");
					ok_btn.setText("No");
					register.setTag(dialog_id);
					break;
				}

			} catch (Exception ex) {
			}

		}
		// Returns the _dialog field, so an id other than COMMON_ERROR_DIALOG gets whatever dialog
		// was built last.
		return _dialog;
	}
	
	
	/**
	 * Sends the membership check with the stored credentials and the action "GetDevice". The reply
	 * branch in updateUI either opens customize or fetches benefits, depending on
	 * _isCustomizeSetting.
	 */
	private void checkForPortalMembership() {
		if (NativeHelper.isDataConnectionAvailable(getApplicationContext())) {
			_progressDialogBodyText = getString(R.string.progress_dialog_fetching_msg);
			startSppiner();
			RequestAppCheckPortalMembership _request_app_check_portal_membership = new RequestAppCheckPortalMembership();
			_request_app_check_portal_membership.setUserName(MySharedPreference
					.getString("email_id", "", getApplicationContext()));
			_request_app_check_portal_membership
					.setTrackingKey(MySharedPreference.getString(
							"tracking_key", "", getApplicationContext()));
			_request_app_check_portal_membership.setToken(MySharedPreference
					.getString("app_token", "", getApplicationContext()));
			_request_app_check_portal_membership
					.setPassword(MySharedPreference.getString("user_password",
							"", getApplicationContext()));
			new AppCheckPortalMembershipController(this, EventType.APP_CHECK_PORTAL_MEMBERSHIP)
					.requestService(_request_app_check_portal_membership,
							"GetDevice");
		} else {
			Bundle dialogData = new Bundle();
			dialogData.putString("text", this
					.getText(R.string.network_error_msg).toString());
			dialogData.putInt("id", CustomDialog.NETWORK_ERROR_DIALOG);
			dialogData.putString("header_text", this
					.getText(R.string.network_error_header_msg).toString());
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, dialogData);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 with RESULT_OK closes this activity; the result is still offered to the
		// billing helper afterwards.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK)
				finish();
		}

		// The billing helper gets the first chance at every result; super is called only when the
		// helper is set and does not claim the result.
		if (billing != null && billing.mHelper != null) {
			// Picks up the result returned from Google Play after a purchase
			// attempt:
			if (billing.mHelper.handleActivityResult(requestCode, resultCode, data)){
				Log.d("SettingActivity", "onActivityResult handled by IABUtil.");
				AppConstants.writeLog("Activity billing is related to in-app Billing");				
			}else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the billing helper release its resources when the activity is destroyed.
		if(billing!=null){
 			billing.onDestroy();
		}
	}
	private enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }
}
