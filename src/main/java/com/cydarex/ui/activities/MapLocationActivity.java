/*
 * Shows the device's last saved location as a single marker on a map inside a tab host, lets the
 * user switch between standard, satellite and hybrid map modes, and refreshes the location by
 * starting MapService and waiting for its broadcast. onStart opens the spinner and loads the saved
 * coordinates. onResume asks PortalController for membership. Results handed to setScreenData are
 * posted to screenDataHandler and handled in updateUI on the main thread. A limited member sees a
 * header button that fetches portal benefits into a WebView panel. One shared _progressDialog is
 * reused by every spinner call until a path sets it to null.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.inappbilling.Billing;
import com.dbydx.framework.model.MyError;
import com.dbydx.framework.ui.IActionController;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.cydarex.R;
import com.cydarex.broadcasts.TMDApplication;
import com.cydarex.constants.AppConstants;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.PortalController;
import com.cydarex.dto.checkportalmembership.ResponseAppCheckPortalMembership;
import com.cydarex.dto.getportalbenifits.ResponseAppGetPortalBenifits;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.MapService;
import com.cydarex.ui.maplocation.BuildingsOverlay;
import com.cydarex.widget.CustomDialog;

import java.util.List;

/**
 * Map screen hosted as a tab; it acts as the click listener for its own buttons, the parent's
 * header button and the error dialog's views.
 */
public class MapLocationActivity extends MapActivity implements OnClickListener, IActionController {
	private Button _hybrid;
	private Button _standard;
	private Button _satellite;
	private MapView _mapView;
	private MapController _mapController;
	/**
	 * what codes for handler_map_btns; they must stay distinct.
	 */
	private final int STOP_PROGRESS_DIALOG = 0;
	private final int DISABLE_MAP_BUTTONS = 1;
	private final int ENABLE_MAP_BUTTONS = 2;
	/**
	 * Set only by updateUI, after header_portal_btn has been looked up, so onResume can show the
	 * button again without a null button.
	 */
	private boolean _notAPortalMember;
	protected String _progressDialogBodyText = "Fetching data...";
	public static boolean _mapReloadBtnPressed;
	/**
	 * Null means the next spinner call builds a new dialog with the current
	 * _progressDialogBodyText; a non-null dialog is reshown with its old text.
	 */
	protected ProgressDialog _progressDialog;
	Handler _progressDialogHandler;
	/**
	 * Tab host; the cast fails if this activity is started without a TabActivity parent.
	 */
	private TabActivity _parentActivity;
	private Button header_portal_btn;
	private WebView webView;
	private Billing billing = null;

	private Button _mapReloadBtn;
	/**
	 * True between onResume and onPause; updateUI creates billing and wires the portal button only
	 * while it is true.
	 */
	private boolean _isMapScreeen;
	PortalController portalController;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.map_location);
		_progressDialogHandler = new Handler();
		_hybrid = (Button) findViewById(R.id.btn_hybrid);
		_hybrid.setOnClickListener(this);
		_satellite = (Button) findViewById(R.id.btn_satellite);
		_satellite.setOnClickListener(this);
		_standard = (Button) findViewById(R.id.btn_map);
		_standard.setOnClickListener(this);
		_standard.setSelected(true);
		_parentActivity = (TabActivity) getParent();
		_mapReloadBtn = (Button) _parentActivity.findViewById(R.id.header_left_btn);
		// _progressDialog is still null at this point, since no spinner has been built yet.
		portalController = new PortalController(this, _progressDialog);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The spinner opens before the location load. It is closed through STOP_PROGRESS_DIALOG or
		// directly in loadLocation.
		showSppiner();
		_mapView = (MapView) findViewById(R.id.mapview);
		_mapView.setBuiltInZoomControls(true);
		_mapView.setStreetView(false);
		_mapView.setSatellite(false);
		_mapController = _mapView.getController();
		// Starts in plain map mode at zoom 14, matching the standard button selected in onCreate.
		_mapController.setZoom(14);
		loadLocationAndCheckPortalMembership();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TMDApplication application = (TMDApplication) getApplication();
		application.onResumeActivity(this);

		// onPause makes this layout invisible, so it is shown again on each resume.
		RelativeLayout lyt = (RelativeLayout) findViewById(R.id.mainlayout);
		lyt.setVisibility(View.VISIBLE);
		// Runs on every resume; the answer arrives later through updateUI, which closes the
		// spinner and toggles the portal button.
		portalController.checkForPortalMembership();
		_isMapScreeen = true;
		setClickListenerOfMapReloadBtn();

		// Shows the button again for a known limited member before the new membership answer comes
		// in.
		if (_notAPortalMember) {
			header_portal_btn.setVisibility(View.VISIBLE);
		}
	}

	private void setClickListenerOfMapReloadBtn() {
		_mapReloadBtn.setOnClickListener(this);

	}

	/**
	 * Reads the saved float coordinates, widened to double, e.g. 51.5f becomes 51.5. A value of
	 * exactly 0 on either axis counts as no saved location, and only the spinner is closed.
	 */
	private void loadLocation() {
		try {
			final double _latitudeOld = MySharedPreference.getFloat("old_loaction_latitude", 0f, getApplicationContext());
			final double _longitudeOld = MySharedPreference.getFloat("old_loaction_longitude", 0f, getApplicationContext());

			if (_latitudeOld != 0.0 && _longitudeOld != 0.0) {
				// the map view and its overlays are changed on the main thread only
				runOnUiThread(new Runnable() {
					public void run() {
						showMap(_latitudeOld, _longitudeOld);
					}

				});
			} else {
				stopSppiner();
			}
		} catch (Exception e) {
		}
	}

	private void loadLocationAndCheckPortalMembership() {
		loadLocation();
	}

	/**
	 * Dispatches by view id. The shared OnClickListener also covers the header reload button and
	 * the dialog views.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_error_dialog_root_layout:
		case R.id.login_error_ok_btn:
			// The error dialog is cached after its first creation. Removing it makes the next
			// showDialog rebuild it with the new bundle text.
			removeDialog(CustomDialog.COMMON_ERROR_DIALOG);
			break;
		case R.id.login_error_register_btn:
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			removeDialog(CustomDialog.COMMON_ERROR_DIALOG);
			break;
		case R.id.header_left_btn:
			// Only one refresh at a time; while the flag is set the user just gets a toast.
			if (!AppConstants.IsServiceAlreadyRunning) {
				_progressDialogBodyText = "Refreshing map...";
				// Dropping the old dialog makes showSppiner build a new one, so the "Refreshing
				// map..." text is actually shown.
				_progressDialog = null;
				showSppiner();
				// Registers the receiver, starts the service and rechecks membership off the main
				// thread. With no handler given, onReceive still runs on the main thread.
				new Thread(new Runnable() {

					public void run() {
						registerReceiver(broadcastReceiver, new IntentFilter("intentServiceReceiver"));
						startService(new Intent(MapLocationActivity.this, MapService.class));
						portalController.checkForPortalMembership();
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(), "Fetching your location. Please wait...", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.btn_map:
		case R.id.btn_satellite:
		case R.id.btn_hybrid:
			// The buttons stay unclickable until setMapView posts ENABLE_MAP_BUTTONS 300 ms later,
			// so rapid taps cannot overlap mode changes.
			handler_map_btns.sendEmptyMessage(DISABLE_MAP_BUTTONS);
			setMapView(v.getId(), true);
			break;
		
		case R.id.cross_btn:
			inflateView();
			break;
			
		case R.id.settings_portal_benifits_ok_btnFamily : 
			System.out.println("============");
			System.out.println("============");
			System.out.println("============");
			System.out.println("============");
			if(billing!=null){
				billing.onFamilyPlanButtonClicked();
			}
			inflateView();
			break;
		default:
			break;
		}
	}

	private void inflateView() {
		findViewById(R.id.layout_zoom).setVisibility(View.VISIBLE);
		_mapReloadBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.container).setVisibility(View.GONE);
	}

	/**
	 * Applies one mode's map flags and keeps exactly one of the three buttons selected. With
	 * reDrawMap false, nothing re-enables the buttons here.
	 */
	private void setMapView(int id, boolean reDrawMap) {
		switch (id) {
		case R.id.btn_map:
			_mapView.setTraffic(false);
			_mapView.setSatellite(false);
			_mapView.setStreetView(false);
			_hybrid.setSelected(false);
			_standard.setSelected(true);
			_satellite.setSelected(false);
			break;
		case R.id.btn_satellite:
			_mapView.setTraffic(false);
			_mapView.setStreetView(false);
			_mapView.setSatellite(true);
			_hybrid.setSelected(false);
			_standard.setSelected(false);
			_satellite.setSelected(true);
			break;
		case R.id.btn_hybrid:
			// Hybrid turns street view, traffic and satellite all on; the other two modes turn
			// traffic and street view off.
			_mapView.setStreetView(true);
			_mapView.setTraffic(true);
			_mapView.setSatellite(true);
			_hybrid.setSelected(true);
			_standard.setSelected(false);
			_satellite.setSelected(false);
			break;
		}
		if (reDrawMap) {
			new Thread(new Runnable() {

				public void run() {
					// postInvalidate is allowed from a non-UI thread, unlike invalidate.
					_mapView.postInvalidate();
					handler_map_btns.sendEmptyMessageDelayed(ENABLE_MAP_BUTTONS, 300);
				}
			}).start();
		}
	}

	/**
	 * MapActivity requires this; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Converts degrees to the integer microdegrees GeoPoint expects, e.g. 51.5074 becomes
	 * 51507400, with the cast truncating toward zero. The spinner is closed on success and on any
	 * exception.
	 */
	public void showMap(Double latitude, Double longitude) {
		try {
			// Clearing first keeps exactly one location marker on the map after repeated
			// refreshes.
			_mapView.getOverlays().clear();
			int lat = (int) (latitude * 1e6);
			int lng = (int) (longitude * 1e6);

			GeoPoint point = new GeoPoint(lat, lng);
			_mapController.setCenter(point);

			// The saved address becomes the marker's snippet, with a fallback text when none is
			// stored.
			String strAddress = MySharedPreference.getString("old_loaction_address", "Address not available",
					getApplicationContext());

			List<Overlay> listOfOverlays = _mapView.getOverlays();

			Drawable drawable = getResources().getDrawable(R.drawable.pointer);
			BuildingsOverlay building_overlay = new BuildingsOverlay(getApplicationContext(), drawable, _mapView);
			OverlayItem overlayitem = new OverlayItem(point, "Current Location", strAddress);
			_mapController.animateTo(point);
			building_overlay.addOverlay(overlayitem);
			listOfOverlays.add(building_overlay);
			_mapView.postInvalidate();
			handler_map_btns.sendEmptyMessage(STOP_PROGRESS_DIALOG);
		} catch (Exception e) {
			e.printStackTrace();
			handler_map_btns.sendEmptyMessage(STOP_PROGRESS_DIALOG);
		}

	}

	private void setButtonClickable(boolean clickable) {
		_hybrid.setClickable(clickable);
		_standard.setClickable(clickable);
		_satellite.setClickable(clickable);
	}

	/**
	 * Handles MapService's answer to a refresh. If a location was found, it reloads the saved
	 * coordinates; otherwise it only closes the spinner. It then unregisters itself so the next
	 * refresh can register again. A null intent leaves it registered.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getBooleanExtra("LocationFound", false)) {
					loadLocation();
				} else {
					handler_map_btns.sendEmptyMessage(STOP_PROGRESS_DIALOG);
				}
				try {
					unregisterReceiver(broadcastReceiver);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Created with the main thread's looper, so worker threads and showMap use it to touch the
	 * spinner and buttons.
	 */
	private Handler handler_map_btns = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_PROGRESS_DIALOG:
				stopSppiner();
				break;

			case DISABLE_MAP_BUTTONS:
				setButtonClickable(false);
				break;
			case ENABLE_MAP_BUTTONS:
				setButtonClickable(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// billing exists only after a limited-membership answer arrived while the screen was
		// showing.
		if(billing!=null){
			billing.onDestroy();
		}
		// a refresh whose answer has not come yet
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		// Clears the flag first so a late membership answer does not create billing or show the
		// button while away. The spinner is dismissed but kept for reuse.
		_isMapScreeen = false;
		stopSppiner();
		super.onPause();
		findViewById(R.id.mainlayout).setVisibility(View.INVISIBLE);

	}

	@Override
	public Activity getMyActivityReference() {
		return null;
	}

	/**
	 * Moves controller results onto the main thread before updateUI changes views.
	 */
	protected Handler screenDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateUI(msg);
		}
	};

	@Override
	public void setScreenData(Object screenData, int event, long time) {
		Message msg = new Message();
		msg.obj = screenData;
		msg.arg1 = event;
		screenDataHandler.sendMessage(msg);
	}

	/**
	 * Branches on the result type: an error, a membership answer, or a benefits answer. Any
	 * exception is printed and the screen is left as it was.
	 */
	public void updateUI(Message msg) {
		try {
			if (msg.obj instanceof MyError) {
				// a failed benefits request closes its spinner and says so; other errors are ignored
				if (msg.arg1 == EventType.APP_GET_PORTAL_BENIFITS) {
					stopSppiner();
					_progressDialog = null;
					Toast.makeText(getApplicationContext(), getString(R.string.server_response_error_msg), Toast.LENGTH_LONG).show();
				}
			} else if (msg.obj instanceof ResponseAppCheckPortalMembership) {
				stopSppiner();
				// Looked up from the parent on each membership answer; onResume depends on this
				// assignment before _notAPortalMember turns true.
				header_portal_btn = (Button) ((TabActivity) getParent()).findViewById(R.id.header_right_btn);
				ResponseAppCheckPortalMembership responseAppCheckPortalMembership = (ResponseAppCheckPortalMembership) msg.obj;
				// An empty server response together with getIsLimited() == 1 means a limited
				// account; any other pair hides the button.
				if (responseAppCheckPortalMembership.getServerResponce().equals("")
						&& responseAppCheckPortalMembership.getIsLimited() == 1) {
					_notAPortalMember = true;
					if (_isMapScreeen) {
						billing = new Billing(this);
						billing.onCreate();

						header_portal_btn.setVisibility(View.VISIBLE);
						header_portal_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the spinner before the benefits request; its answer closes
								// it in updateUI.
								showSppiner();
								portalController.getPortalsBenifits();
							}
						});
					}
				} else {
					_notAPortalMember = false;
					header_portal_btn.setVisibility(View.GONE);
				}
			} else if (msg.obj instanceof ResponseAppGetPortalBenifits) {
				stopSppiner();
				// Nulling after a benefits answer makes the next spinner a fresh dialog with the
				// current body text.
				_progressDialog = null;
				ResponseAppGetPortalBenifits responseAppGetPortalBenifits = (ResponseAppGetPortalBenifits) msg.obj;
				// An empty server response means success: zoom and reload controls are hidden and
				// the benefits panel is shown, which inflateView reverses.
				if (responseAppGetPortalBenifits.getServerResponce().equals("")) {
					findViewById(R.id.layout_zoom).setVisibility(View.GONE);
					_mapReloadBtn.setVisibility(View.GONE);
					LinearLayout scroll = (LinearLayout) findViewById(R.id.container);
					WebView webView = (WebView) findViewById(R.id.portalBenifitsTxt);

					// The benefits text is placed inside a fixed HTML page whose style sets a
					// gradient background.
					webView.loadDataWithBaseURL(
							null,
							"<html><head><style>body {background-repeat: no-repeat;  background: #f8f8f8;  background: -webkit-gradient(linear, left top, left bottom, from(#f8f8f8), to(#cdcdcd));  background: -moz-linear-gradient(top,  #0ff,  #cbccc8);   filter:  progid:DXImageTransform.Microsoft.gradient(startColorstr='#00ffff', endColorstr='#cbccc8'); }}</style></head><body >"
									+ responseAppGetPortalBenifits.getBenifits() + "</body></html>",
							"text/html", "utf-8", null);
					scroll.setVisibility(View.VISIBLE);

				} else {
					// A non-empty server response is shown in the error dialog as its body text.
					String serverResponce = responseAppGetPortalBenifits.getServerResponce();
					Bundle data = new Bundle();
					data.putString("text", serverResponce);
					data.putString("header_text", getString(R.string.server_response_error_msg));
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		switch (id) {

		case CustomDialog.COMMON_ERROR_DIALOG:
			try {
				int dialog_id = bundle.getInt("id");

				dialog = new Dialog(MapLocationActivity.this, R.style.Theme_Dialog2);
				dialog.setContentView(R.layout.common_error_dialog);

				TextView _message = (TextView) dialog.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));

				TextView _headerMessage = (TextView) dialog.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));
				// Every dialog view routes to onClick, where the ok button and root layout remove
				// the dialog.
				dialog.findViewById(R.id.login_error_dialog_inner_layout).setOnClickListener(this);
				dialog.findViewById(R.id.login_error_dialog_root_layout).setOnClickListener(this);

				Button ok_btn = (Button) dialog.findViewById(R.id.login_error_ok_btn);
				ok_btn.setOnClickListener(this);
				Button register = (Button) dialog.findViewById(R.id.login_error_register_btn);
				register.setOnClickListener(this);
				dialog.setCancelable(true);

				// location settings prompt
				if (dialog_id == CustomDialog.LOCATION_PROVIDER_UNABAILABLE_ERROR_DIALOG) {
					register.setVisibility(View.VISIBLE);
					register.setText("Yes");
					ok_btn.setText("No");
					register.setTag(dialog_id);
				}

			} catch (Exception e) {
			}
			break;
		}

		return dialog;

	}

	/**
	 * @param view
	 * @param titleTxt
	 * @param bodyText
	 * @param isCancelable
	 */
	public void startSppiner(View view, String titleTxt, String bodyText, boolean isCancelable) {
		if (_progressDialog == null) {
			_progressDialog = ProgressDialog.show(this, titleTxt, bodyText, true);
			_progressDialog.setCancelable(isCancelable);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			if (view != null) {
				_progressDialog.setView(view);
			}
		}
		if (!_progressDialog.isShowing()) {
			_progressDialog.show();
		}
	}

	public void startSppiner(String titleTxt, String bodyText, boolean isCancelable) {
		startSppiner(null, titleTxt, bodyText, isCancelable);
	}

	/**
	 * Uses an empty title and the current _progressDialogBodyText.
	 */
	public void startSppiner(boolean isCancelable) {
		startSppiner("", _progressDialogBodyText, isCancelable);
	}

	public void startSppiner() {
		startSppiner(false);
	}

	/**
	 * Dismisses but keeps the object, so showSppiner later reshows the same dialog and text.
	 */
	public void stopSppiner() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * Hides rather than dismisses, so the dialog can be shown again as it was.
	 */
	public void hideSppiner() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.hide();
		}
	}

	/**
	 * The first call builds a cancelable dialog; later calls reshow the existing one until a path
	 * sets it to null.
	 */
	public void showSppiner() {
		if (_progressDialog != null) {
			_progressDialog.show();
		} else {
			startSppiner(true);
		}
	}

	/**
	 * @param progressDialogBodyText
	 *            the progressDialogBodyText to set
	 */
	public void setProgressDialogBodyText(String progressDialogBodyText) {
		_progressDialogBodyText = progressDialogBodyText;

	}
	@Override
	public void onBackPressed()
	{
		// Back closes the benefits panel first, and leaves the screen only when the panel is not
		// showing.
		if(findViewById(R.id.container).isShown()){
			inflateView();
		}else{finish();}
	}

	/**
	 * Runs the same location load that onStart uses.
	 */
	Runnable loadMapRunnable = new Runnable() {
		public void run() {
			loadLocationAndCheckPortalMembership();
		}
	};

}
