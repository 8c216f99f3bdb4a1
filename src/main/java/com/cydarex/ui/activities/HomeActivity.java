/*
 * Home screen that wires its header and three buttons, tries GCM registration, starts
 * LocationUpdateService, requests activity recognition updates and sets up billing. The map,
 * settings and help buttons open TabActivity with a tab name and index; the map also needs the
 * app_location_posting_allowed preference. Each onStart asks PortalController for portal
 * membership. Replies passed to setScreenData reach updateUI through screenDataHandler. A benefits
 * reply swaps the home view for a WebView container, which back or the close button swaps back.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.inappbilling.Billing;
import com.dbydx.framework.model.MyError;
import com.dbydx.framework.ui.BaseMainActivity;
import com.google.android.gcm.GCMRegistrar;
import com.cydarex.R;
import com.cydarex.activity_recognition.DetectionRemover;
import com.cydarex.activity_recognition.DetectionRequester;
import com.cydarex.activity_recognition.RecognitionUtils;
import com.cydarex.constants.AppConstants;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.PortalController;
import com.cydarex.dto.checkportalmembership.ResponseAppCheckPortalMembership;
import com.cydarex.dto.getportalbenifits.ResponseAppGetPortalBenifits;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.widget.CustomDialog;

/**
 * Home screen with entry points to the map, settings and help tabs.
 * 
 */

public class HomeActivity extends BaseMainActivity implements View.OnClickListener{

	
	//Location Activity Recognation call 
	private DetectionRequester mDetectionRequester;
    private DetectionRemover mDetectionRemover;
     private RecognitionUtils.REQUEST_TYPE mRequestType;
	
     
	/**
	 * Created in onCreate, which runs before onStart uses it.
	 */
	PortalController portalController;

     private String TAG="HomeActivity";
	@Override
	protected void onResume() {
		super.onResume();
		
	
	}

	Billing billing=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		// setting header
		Button header_back_btn = (Button) findViewById(R.id.header_left_btn);
		header_back_btn.setVisibility(View.VISIBLE);
		header_back_btn.setBackgroundResource(R.drawable.logout_btn_selector);
		findViewById(R.id.header_center_logo_img).setVisibility(View.VISIBLE);
		// setting onclick for back button
		header_back_btn.setOnClickListener(this);
		
		findViewById(R.id.home_location_btn).setOnClickListener(this);
		findViewById(R.id.home_settings_btn).setOnClickListener(this);
		findViewById(R.id.home_help_btn).setOnClickListener(this);

		// Receives the base class's progress dialog, which startSppiner and stopSppiner show and
		// dismiss around the benefits request.
		portalController=new PortalController(this,_progressDialog);
		
		// checkDevice and checkManifest throw if GCM cannot be used; the screen, the service and
		// billing then start without push messages.
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} catch (Exception e) {
			Log.e(TAG, "Push messages not available : " + e);
		}
		
		//start Location Tracking Service
		startService(new Intent(this, LocationUpdateService.class));

		//start Activity Recognition updates
		mDetectionRequester = new DetectionRequester(this);
		mDetectionRemover = new DetectionRemover(this);
		mRequestType = RecognitionUtils.REQUEST_TYPE.ADD;
		// Activity recognition updates are requested on every creation of this screen.
		mDetectionRequester.requestUpdates();

		// Initialise Billing
		billing = new Billing(this);
		// billing.mHelper is checked later in onActivityResult before it is used.
		billing.onCreate();
	}

	@Override
	public void onClick(View view) {
		// Built for every click but used only by the map, settings and help cases.
		Intent intent = new Intent(getApplicationContext(), TabActivity.class);
		
		switch (view.getId()) {

		// "Yes" button of the exit dialog
		case R.id.login_error_register_btn:
			
			// Reached from the dialog's Yes button; on the exit dialog this closes the home
			// screen.
			finish();
			// Discards the managed dialog so the next showDialog rebuilds it with new bundle
			// text.
			removeDialog(CustomDialog.COMMON_ERROR_DIALOG);
			break;
		case R.id.header_left_btn:
			Intent nIntent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(nIntent);
			// Clearing the login flag happens after LoginActivity is started, and before this
			// screen finishes.
			MySharedPreference.putBoolean("login", false, this);
			finish();
			break;
			
		case R.id.cross_btn:
			// Close button of the benefits container; returns to the home view.
			inflateView();
			break;
			
			
		case R.id.home_location_btn:
			//show error when app location posting is disabled.
			boolean flag=MySharedPreference.getBoolean("app_location_posting_allowed", false, getApplicationContext());
			if(!flag){
				Bundle bundle=new Bundle();
				bundle.putString("text", getString(R.string.app_disabled_error));
				bundle.putString("header_text", getString(R.string.error_msg));
				// The common inner id leaves the default buttons; only 3 turns them into Yes/No.
				bundle.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, bundle);
				// Leaving the switch here skips the tab launch.
				break;
			}
			
			intent.putExtra("TabName", "Map");
			intent.putExtra("TabIndex", 1);
			// Request code 1 lets onActivityResult close this screen when the tab screen returns
			// RESULT_OK.
			startActivityForResult(intent, 1); 		
			break;
			
		case R.id.home_settings_btn:
			intent.putExtra("TabName", "Setting");
			intent.putExtra("TabIndex", 2);
			startActivityForResult(intent, 1);
			break;
			
		case R.id.home_help_btn:
			intent.putExtra("TabName", "HelpMe");
			intent.putExtra("TabIndex", 3);
			startActivityForResult(intent, 1);
			break;

		case R.id.settings_portal_benifits_ok_btnFamily :
			System.out.println("===");
			System.out.println("Family Button Clicked");
			// The login flag is cleared before the family plan purchase starts, and the home view
			// is shown again afterwards.
			MySharedPreference.putBoolean("login", false, this);
			billing.onFamilyPlanButtonClicked();
			
			inflateView();
			break;
		}
	}

	
	
	
	/**
	 * Reverses the benefits display from updateUI: shows the home view and hides the container.
	 */
	private void inflateView() {
		
		findViewById(R.id.homeView).setVisibility(View.VISIBLE);
		findViewById(R.id.container).setVisibility(View.GONE);
		
	}

	@Override
	public void onBackPressed() {

		// While the benefits container is showing, back returns to the home view instead of
		// offering exit.
		if(findViewById(R.id.container).isShown()){
			inflateView();
		}else{
		
			
		Bundle bundle = new Bundle();
		bundle.putString("text", getText(R.string.app_exit_msg).toString());
		bundle.putString("header_text", getString(R.string.app_alert_msg));
		// Id 3 makes onCreateDialog turn the buttons into Yes/No, with Yes wired to finish through
		// onClick.
		bundle.putInt("id", 3);
		showDialog(CustomDialog.COMMON_ERROR_DIALOG, bundle);
		}
	}

	/**
	 * Managed dialogs are built once per id. Every dialog here is the common error dialog, so
	 * bundle text applies only when the dialog is freshly created, e.g. after removeDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {

		// Any exception while building leaves dialog null, and that null is returned.
		Dialog dialog = null;
		try {
			CustomDialog _dialogCreator = new CustomDialog(id, this);
			dialog = _dialogCreator.createCustomDialog();

			switch (id) {

			case CustomDialog.COMMON_ERROR_DIALOG:
				// Bundle.getInt returns 0 for a missing key, so a bundle without "id", such as the
				// benefits error, keeps the default buttons.
				int dialog_id = bundle.getInt("id");
				// sets message for body
				TextView _message = (TextView) dialog.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));

				// sets message for header
				TextView _headerMessage = (TextView) dialog.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));
				Button ok_btn = (Button) dialog.findViewById(R.id.login_error_ok_btn);
				Button register = (Button) dialog.findViewById(R.id.login_error_register_btn);
				// Clicks go to onClick's login_error_register_btn case, which finishes the
				// activity and removes this dialog.
				register.setOnClickListener(this);
				
				if (dialog_id == 3) {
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
	

	@Override
	public Activity getMyActivityReference() {
		return null;

	}

	@Override
	public void setScreenData(Object screenData, int event, long threadId) {

		// Only the data and event are forwarded; threadId is not used.
		Message msg = new Message();
		msg.obj = screenData;
		msg.arg1 = event;
		screenDataHandler.sendMessage(msg);
	}

	/**
	 * Created during construction on the main thread, so updateUI runs there whatever thread
	 * called setScreenData.
	 */
	protected Handler screenDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			updateUI(msg);
		}
	};

	@Override
	public void updateUI(Message msg) {
		// update the screen data using response object
		// DO NOT perform any operations like network operations from here
		try {
			
			// A failed benefits request closes its spinner and says so; other errors leave the
			// screen unchanged.
			if (msg.obj instanceof MyError) {
				// Errors for other events, including the membership check, change nothing.
				if (msg.arg1 == EventType.APP_GET_PORTAL_BENIFITS) {
					stopSppiner();
					_progressDialog = null;
					Toast.makeText(getApplicationContext(), getString(R.string.server_response_error_msg), Toast.LENGTH_LONG).show();
				}
			}
			else if(msg.obj instanceof ResponseAppCheckPortalMembership){
				Button header_portal_btn = (Button) findViewById(R.id.header_right_btn);
				ResponseAppCheckPortalMembership responseAppCheckPortalMembership=(ResponseAppCheckPortalMembership)msg.obj;
				
				// The portal button appears only for an empty server message together with
				// isLimited equal to 1; any other membership reply hides it.
				if(responseAppCheckPortalMembership.getServerResponce().equals("") && responseAppCheckPortalMembership.getIsLimited()==1){
					header_portal_btn.setVisibility(View.VISIBLE);
					header_portal_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startSppiner();
							// The spinner stays up until updateUI gets the benefits reply or its
							// error.
							portalController.getPortalsBenifits();
						}
					});
					}else{
					header_portal_btn.setVisibility(View.GONE);
				}
			}else if(msg.obj instanceof ResponseAppGetPortalBenifits){
				stopSppiner();
				_progressDialog=null;
				ResponseAppGetPortalBenifits responseAppGetPortalBenifits=(ResponseAppGetPortalBenifits)msg.obj;
				// An empty server message means success. The benefits HTML is wrapped in the
				// stylesheet head and a closing body, loaded with no base URL, and the container
				// then replaces the home view.
				if(responseAppGetPortalBenifits.getServerResponce().equals("")){
					System.out.println("===>>");
				findViewById(R.id.homeView).setVisibility(View.GONE);
				
				WebView webView=(WebView)findViewById(R.id.portalBenifitsTxt);
				String stylesheet="<html><head><style>body {background-repeat: no-repeat;  background: #f8f8f8;  background: -webkit-gradient(linear, left top, left bottom, from(#f8f8f8), to(#cdcdcd));  background: -moz-linear-gradient(top,  #0ff,  #cbccc8);   filter:  progid:DXImageTransform.Microsoft.gradient(startColorstr='#00ffff', endColorstr='#cbccc8'); }}</style></head><body >";
				webView.loadDataWithBaseURL(null, stylesheet+responseAppGetPortalBenifits.getBenifits()+"</body></html>","text/html","utf-8",null);
                
				Log.e("Portal Benefit response", ""+responseAppGetPortalBenifits.getBenifits());
			
				findViewById(R.id.homeView).setVisibility(View.GONE);
				findViewById(R.id.container).setVisibility(View.VISIBLE);
				}else{
					System.out.println("===");
					// A non-empty server message becomes the dialog body, under the server error
					// header.
					String serverResponce=responseAppGetPortalBenifits.getServerResponce();
			Bundle bundle = new Bundle();
			bundle.putString("text", serverResponce);
			bundle.putString("header_text", getString(R.string.server_response_error_msg));
			
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, bundle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishing here still lets billing inspect the same result below.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			this.finish();
		}

		// The result goes to the superclass only when a billing helper exists and does not handle
		// it.
		if(billing!=null && billing.mHelper!=null){
		// Pass on the activity result to the helper for handling
		if (!billing.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			AppConstants.writeLog("Activity billing is related to in-app Billing");
		}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every return to the foreground, so the portal button follows the latest
		// membership reply.
		portalController.checkForPortalMembership();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Billing is released only if onCreate got far enough to create it.
		if(billing!=null)
			billing.onDestroy();
	}

}
