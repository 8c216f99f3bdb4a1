/*
 * Gets one location fix, saves it to shared preferences, looks up an address for it and broadcasts
 * the outcome on the "intentServiceReceiver" action with a LocationFound flag. onCreate requests
 * updates from GPS, or from the network provider when GPS is off. The first fix is stored by
 * saveLocation and handed to a BackgroundAsyncTask, whose address reaches afterLocationFound on
 * the main thread. onHandleIntent only waits, which keeps the service alive while the fix and the
 * lookup run. Because _intent is nulled after use, the result is sent at most once:
 * afterLocationFound sends true, or onDestroy sends false if nothing was sent yet.
 */
package com.cydarex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.cydarex.constants.AppConstants;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.utils.ReverseGeocode;

import java.util.List;
import java.util.Locale;

public class MapService extends IntentService {

	/** whether the GPS provider is enabled */
	private boolean _gpsEnabled;

	/** whether the network provider is enabled */
	private boolean _networkEnabled;

	/**
	 * Intent Variable
	 */
	private Intent _intent;

	public MapService() {
		super("MapService");
	}

	/**
	 * Set in onCreate before getLocation uses it.
	 */
	private LocationManager _locationManager;

	/**
	 * Registered from onCreate without a looper, so its callbacks arrive on the main thread.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			// The fix is stored before the address lookup starts, so the preferences hold it even
			// if the lookup fails.
			saveLocation(getApplicationContext(), location);

			BackgroundAsyncTask _backgroundAsyncTask = new BackgroundAsyncTask();
			_backgroundAsyncTask.execute(location);
			// Removing the listener after the first fix means each service run handles exactly one
			// location.
			if(_locationManager!=null){
				_locationManager.removeUpdates(locationListener);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// The service does not support binding; it is used only through startService.
		return null;
	}

	/**
	 * Android Service Life Cycle Call Back Function .
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AppConstants.IsServiceAlreadyRunning = true;
		// Result intent shared by both outcomes; afterLocationFound or onDestroy nulls it once a
		// result is sent.
		_intent = new Intent("intentServiceReceiver");
		_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Location updates are requested here rather than in onHandleIntent, so the listener is
		// registered on the main thread.
		getLocation();

	}

	/**
	 * Stops location updates and reports that no location was found if none was broadcast yet.
	 * 
	 */
	public void onDestroy() {
		AppConstants.IsServiceAlreadyRunning = false;
		if(_locationManager!=null){
		_locationManager.removeUpdates(locationListener); }
		try {
			if (_intent != null) {
				_intent.putExtra("LocationFound", false);
				sendBroadcast(_intent);
				// a lookup that ends after this keeps its address but broadcasts nothing more
				_intent = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();

	}

	/**
	 * Command .
	 * 
	 * @param _intent
	 *            Intent
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent _intent) {
		// onCreate sets this flag before any intent is handled. The loop then sleeps three times
		// for 6 s (i = 0, 1, 2), about 18 s in all. When this method returns the IntentService can
		// stop, and onDestroy reports LocationFound false unless afterLocationFound has already
		// reported.
		if (AppConstants.IsServiceAlreadyRunning) {
			for (long i = 0; i <= 2; i++) {

				try {
					Thread.sleep(6 * 1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			
		}

	}

	private void getLocation() {
		try {

			// getting GPS status
			_gpsEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			_networkEnabled = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// GPS takes priority; updates come at most every 60000 ms and after at least 100 m. If
			// neither provider is enabled, or a call throws, no request is made and only the
			// onDestroy false result follows.
			if (_gpsEnabled) {
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, locationListener);

			} else if (_networkEnabled) {
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, locationListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the location in the shared preferences.
	 * 
	 * @param context
	 *            Context
	 * @param location
	 *            Location
	 */
	public static void saveLocation(Context context, Location location) {
		if (location != null) {

			double _latitude = location.getLatitude();
			double _longitude = location.getLongitude();
			double _altidude = location.getAltitude();
			float _accuracy = location.getAccuracy();
			float _bearing = location.getBearing();
			// Converts m/s to km/h, for example 10 m/s × 18 / 5 = 36 km/h.
			float _speed = (location.getSpeed() * 18) / 5;
			long _time = location.getTime();

			// Latitude, longitude and altitude are narrowed from double to float precision for
			// storage.
			MySharedPreference.putFloat("old_loaction_latitude", (float) _latitude, context);
			MySharedPreference.putFloat("old_loaction_longitude", (float) _longitude, context);
			MySharedPreference.putFloat("old_loaction_altitude", (float) _altidude, context);
			MySharedPreference.putFloat("old_loaction_accuracy", _accuracy, context);
			MySharedPreference.putFloat("old_loaction_bearing", _bearing, context);
			MySharedPreference.putFloat("old_loaction_speed", _speed, context);
			MySharedPreference.putLong("old_loaction_time", _time, context);
			MySharedPreference.putString("old_loaction_provider", location.getProvider(), context);
		}
	}

	/**
	 * Stores the address, broadcasts the result and stops the service.
	 * 
	 * @param address
	 *            String
	 */
	void afterLocationFound(String address) {
		MySharedPreference.putString("old_loaction_address", address, getApplicationContext());
		if (_intent == null)
			return;
		_intent.putExtra("LocationFound", true);
		sendBroadcast(_intent);
		_intent = null;
		// onDestroy then finds _intent null, so no second broadcast follows.
		stopSelf();
	}

	private String getAddress(Location location) {

		String _address = "Address not available";
		try {
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			// Asks for at most one address match.
			List<Address> addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			_address = findAddress(addresses);
		} catch (Exception e) {

			try {
				// Used only when the platform Geocoder throws; if this also fails, the default
				// text is kept.
				List<Address> addresses = ReverseGeocode.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				_address = findAddress(addresses);

			} catch (Exception ex) {
				
				_address = "Address not available";

			}
		}

		return _address;

	}

	
	private String findAddress(List<Address> addresses) {

		String _address = "Address not available";
		// A null or empty list leaves the "Address not available" default.
		if (addresses != null) {

			for (int i=0;i<addresses.size();i++) {

				Address _myaddress = addresses.get(i);
				String addressLine = _myaddress.getAddressLine(0);
				if (addressLine == null)
					addressLine = "";

				String city = _myaddress.getLocality();
				if (city == null)
					city = "";

				String state = _myaddress.getAdminArea();
				if (state == null)
					state = "";

				String country = _myaddress.getCountryName();
				if (country == null)
					country = "";

				// Each entry overwrites the last, so the final one wins. Missing parts become
				// empty segments; an entry with only a first line of "Main St" gives "Main St, , ,
				// ".
				_address = addressLine + ", " + city + ", " + state + ", " + country;

			}
		}
		
		return _address;
	}

	/**
	 * The Class BackgroundAsyncTask.
	 */
	public class BackgroundAsyncTask extends AsyncTask<Location, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Location... myArray) {
			// Runs on a background thread, so the blocking geocoder calls stay off the main
			// thread.
			return getAddress(myArray[0]);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(String address) {
			// Runs on the main thread after the lookup, where the broadcast and stopSelf happen.
			afterLocationFound(address);
		}

	}

}
