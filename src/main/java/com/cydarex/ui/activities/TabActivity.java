/*
 * Hosts four tabs, each running its own activity, under a shared header whose left button, text
 * and margins are rewritten on each switch. onCreate reads the starting tab from the intent and
 * finds the header views and screen density. onLoad then builds the tabs and syncs the header once
 * by hand, and only after that registers onTabChanged as the listener. The Map tab needs the
 * "app_location_posting_allowed" preference; without it an error dialog opens, and the dialog's OK
 * returns to the tab recorded in _selectedTab.
 */
package com.cydarex.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydarex.R;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.widget.CustomDialog;

public class TabActivity extends android.app.TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener{

	/**
	 * Tab indexes matching the order in which onLoad adds the tabs; they index both the TabHost
	 * and its TabWidget children.
	 */
	private final byte HOME_TAB = 0;
	private final byte MAP_TAB = 1;
	private final byte SETTINGS_TAB = 2;
	private final byte HELP_TAB = 3;
	
	/**
	 * Tab the header is set up for; the header button's onClick and the dialog's OK handler both
	 * act on it.
	 */
	private byte _selectedTab;
	private TabHost _tabHost;
	private float _deviceDensity;
	/**
	 * The left button's own layout params, fetched once; onTabChanged changes margins on this
	 * shared object.
	 */
	private RelativeLayout.LayoutParams _param;
	private String _selectedTabName;
	private Button _headerLeftBtn;
	private TextView _headerText;
	private boolean _mapRefreshBtnPressed;
	private Button _headerRightBtn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		
		Intent intent = getIntent();
		
		// With no "TabIndex" extra the Map tab opens first; a value of 0 opens Home, whose header
		// handling finishes the activity at once.
		_selectedTab = (byte) intent.getIntExtra("TabIndex",MAP_TAB);
		_selectedTabName = intent.getStringExtra("TabName");
		
		_headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
		_headerLeftBtn.setVisibility(View.VISIBLE);
		_headerLeftBtn.setOnClickListener(this);
		
		_headerRightBtn = (Button) findViewById(R.id.header_right_btn);
		// No need to show refresh button by default
		_headerRightBtn.setVisibility(View.GONE);
		
		_param = (RelativeLayout.LayoutParams) _headerLeftBtn.getLayoutParams();
		
		_headerText = (TextView) findViewById(R.id.header_txt);
		_headerText.setVisibility(View.VISIBLE);
		
		
		_deviceDensity = getResources().getDisplayMetrics().density;
		
		onLoad();
	}

	private void onLoad() {
		
		_tabHost = getTabHost();
				
		Resources _res = getResources();	
		
		Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
		TabHost.TabSpec spec = _tabHost.newTabSpec("Home")
		.setIndicator("Home", _res.getDrawable(R.drawable.home_icon_selector))
		.setContent(intent);
		_tabHost.addTab(spec);
		
		intent = new Intent(getApplicationContext(), MapLocationActivity.class);
		spec = _tabHost.newTabSpec("Map")
		.setIndicator("Map", _res.getDrawable(R.drawable.location_icon_selector))
		.setContent(intent);	
		_tabHost.addTab(spec);
		
		intent = new Intent(getApplicationContext(), SettingsActivity.class);
		spec = _tabHost.newTabSpec("Setting")
		.setIndicator("Settings", _res.getDrawable(R.drawable.setting_icon_selector))
		.setContent(intent);
		_tabHost.addTab(spec);
		
		intent = new Intent(getApplicationContext(), HelpActivity.class);
		spec = _tabHost.newTabSpec("HelpMe")
		.setIndicator("Help", _res.getDrawable(R.drawable.help_icon_selector))
		.setContent(intent);
		_tabHost.addTab(spec);
		
		_tabHost.getTabWidget().requestLayout();
		// The listener isn't registered yet, so this doesn't reach onTabChanged; the explicit call
		// below syncs the header.
		_tabHost.setCurrentTab(_selectedTab);
		
		//to set the selected tab name by default; without a "TabName" extra, the opened tab's own.
		onTabChanged(_selectedTabName != null ? _selectedTabName : _tabHost.getCurrentTabTag());
		
		for(int i=0;i<4;i++) {
			_tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg_selector);
			TextView tv = (TextView) _tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(_res.getColorStateList(R.color.tab_text_color_selector));
			tv.setTextSize(11);
			
			/*Set the Tab bar height and padding the Tab Icons*/

			View view = _tabHost.getTabWidget().getChildAt(i);
			// Example: density 1.5 takes this branch, giving 6 px top and 22 px bottom (22.5
			// truncated); density 1.0 takes the else branch, 2 px and 18 px.
			if(_deviceDensity > 1)				
				view.setPadding(0, (int)(4*_deviceDensity), 0, (int)(15*_deviceDensity));	
			else
				view.setPadding(0, (int)(2*_deviceDensity), 0, (int)(18*_deviceDensity));	
		}	
		
		// Home tab
		_tabHost.getTabWidget().getChildAt(HOME_TAB).setOnClickListener(new View.OnClickListener() {
			// Replacing the tab's click listener means tapping Home never selects the tab; it
			// closes this screen.
			public void onClick(View v) {
				finish();
			}
		});
		
		// Map tab
		_tabHost.getTabWidget().getChildAt(MAP_TAB).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checking before switching leaves the current tab selected when posting is off.
				// The explicit onTabChanged refreshes the header even when Map is already current,
				// since TabHost doesn't notify for the selected tab.
				if(!MySharedPreference.getBoolean("app_location_posting_allowed", false, getApplicationContext())){			
					showDialog(CustomDialog.COMMON_ERROR_DIALOG);
				}
				else{
					_tabHost.setCurrentTab(MAP_TAB);
					onTabChanged("Map");
				}
			}
		});
		
		_tabHost.setOnTabChangedListener(this);
	}
	/* Updated title when switching to respective tab */
	public void onTabChanged(String tabId) {
		// Receives a tab tag from TabHost, onLoad or the Map click; unknown tags only clear
		// _mapRefreshBtnPressed.
		if(tabId.equals("Home")){
			finish();
		}
		else if(tabId.equals("Map") && MySharedPreference.getBoolean("app_location_posting_allowed", false, getApplicationContext())){
			// Without posting allowed, the next branch shows the dialog instead and _selectedTab
			// keeps the previous tab for the OK handler.
			_headerLeftBtn.setBackgroundResource(R.drawable.map_reload_btn_selector);
			_param.setMargins((int)(8*_deviceDensity), (int)(3*_deviceDensity), 0, 0);
			_selectedTab = MAP_TAB;
			_headerText.setText(getText(R.string.map_tab_header));
			_headerText.setPadding(0, (int)(5*_deviceDensity), 0, 0);
		}
		else if(tabId.equals("Map")){
			showDialog(CustomDialog.COMMON_ERROR_DIALOG);
		}
		else if(tabId.equals("Setting")) {
			_headerText.setPadding(0, 0, 0, 0);
			// When _isCustomSettings is true the left button and text keep what the previous tab
			// set, yet _selectedTab still becomes SETTINGS_TAB, so a left-button tap logs out.
			if(SettingsActivity._isCustomSettings == false){
				_headerLeftBtn.setBackgroundResource(R.drawable.logout_btn_selector);
				_headerLeftBtn.setOnClickListener(this);
				_param.setMargins((int)(7*_deviceDensity), (int)(3*_deviceDensity), (int)(0*_deviceDensity), 0);
				_headerText.setText(getText(R.string.settings_tab_header));
			}
			_selectedTab = SETTINGS_TAB;
		}
		else if(tabId.equals("HelpMe")) {
			// The flag is cleared at the end of each call, so a true value affects only the next
			// switch to HelpMe.
			if(_mapRefreshBtnPressed == false)
				_headerRightBtn.setVisibility(View.GONE);
			
			_headerLeftBtn.setBackgroundResource(R.drawable.back_btn_selector);
			_param.setMargins((int)(7*_deviceDensity), (int)(3*_deviceDensity), 0, 0);
			_selectedTab = HELP_TAB;
			_headerText.setText(getText(R.string.help_tab_header));
			_headerText.setPadding(0, 0, 0, 0);
			_headerLeftBtn.setOnClickListener(this);
		}
		_mapRefreshBtnPressed = false;
	}

	View.OnClickListener okOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps on the inner layout are ignored, so only the outer root layout and the OK
			// button dismiss the dialog.
			switch (v.getId()) {				
			case R.id.login_error_dialog_inner_layout:
			
				break;

			default:			
				removeDialog(CustomDialog.COMMON_ERROR_DIALOG);
				// Example: opened on Map with posting off, _selectedTab is still MAP_TAB; OK
				// selects Home and the listener's "Home" branch finishes the activity.
				if(_selectedTab == MAP_TAB)
					_selectedTab = HOME_TAB;
				_tabHost.setCurrentTab(_selectedTab);
				break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id,Bundle bundle) {
		// Ignores id and always builds the posting-disabled dialog with fixed texts; if a step
		// throws, the dialog built so far, or null, is returned.
		Dialog dialog = null;
			try {
					dialog = new Dialog(this,R.style.Theme_Dialog2);
					dialog.setContentView(R.layout.common_error_dialog);		

					dialog.findViewById(R.id.login_error_dialog_inner_layout).setOnClickListener(okOnClickListener);					
					dialog.findViewById(R.id.login_error_dialog_root_layout).setOnClickListener(okOnClickListener);

					
					Button ok_btn = (Button) dialog.findViewById(R.id.login_error_ok_btn);
					
					TextView _message = (TextView) dialog.findViewById(R.id.dialog_error_msg); 
					_message.setText(getString(R.string.app_disabled_error));

					TextView _headerMessage = (TextView) dialog.findViewById(R.id.dialog_error_header_msg); 
					_headerMessage.setText(getString(R.string.error_msg));
					
					ok_btn.setOnClickListener(okOnClickListener);
					dialog.setCancelable(true);

			} catch (Exception e) {		}
		return dialog;
	}

	public void onClick(View v) {
	
		// Only the header left button is handled; on Map or Home a tap does nothing.
		if(v == _headerLeftBtn) {
			
			switch (_selectedTab) {
			case SETTINGS_TAB:
				// Logout
				logout();				
				break;
				
			case HELP_TAB:
				finish();
				break;

			default:
				break;
			}
		}		
 	}	
	
	public void logout() {
		// FLAG_ACTIVITY_CLEAR_TOP closes activities stacked above an existing LoginActivity; the
		// "login" flag is then cleared and RESULT_OK returned.
		startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		MySharedPreference.putBoolean("login", false, this);
		setResult(RESULT_OK);
		finish();
	}
}
