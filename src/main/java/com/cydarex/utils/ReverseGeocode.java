package com.cydarex.utils;

import android.location.Address;

import com.dbydx.framework.EventHandler.AndroidEventManager;
import com.dbydx.framework.model.Request;
import com.dbydx.framework.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Address lookup over a geocoding web service (Google Geocoding API response
 * shape), used when the platform Geocoder fails.
 */
public class ReverseGeocode {

	public static List<Address> getFromLocation(double lat, double lng,
			int maxResults) throws Exception {
		// Coordinates are appended with Java's double formatting, so 12.5 and -0.1 give
		// "?latlng=12.5,-0.1".
		String url = System.getProperty("app.geocode_url",
				"https://maps.googleapis.com/maps/api/geocode/json")
				+ "?latlng=" + lat + "," + lng;
		// the request runs through the framework's event manager, like the app's other server calls
		final Response[] answer = new Response[1];
		// The one-element array lets the anonymous handler pass the response back, because a local
		// captured by an inner class must be effectively final.
		AndroidEventManager manager = new AndroidEventManager(null) {
			@Override
			public void handle(int controllerId, int action, Response res) {
				unregister();
				answer[0] = res;
			}
		};
		manager.register(0);
		Request req = new Request();
		req.setUri(url);
		// 0: GET request
		req.setRequestType(0);
		manager.raise(0, 0, req);

		List<Address> addresses = new ArrayList<Address>();
		// The parse reads answer[0] straight after raise, so it needs handle to have stored the
		// response by then; a body with no "results" array yields an empty list.
		JSONArray results = new JSONObject(answer[0].getResponseText())
				.optJSONArray("results");
		// A maxResults of zero or less returns an empty list, and results beyond maxResults are
		// not read.
		for (int i = 0; results != null && i < results.length()
				&& addresses.size() < maxResults; i++) {
			JSONObject result = results.getJSONObject(i);
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, result.optString("formatted_address"));
			JSONArray components = result.optJSONArray("address_components");
			for (int j = 0; components != null && j < components.length(); j++) {
				JSONObject component = components.getJSONObject(j);
				String name = component.optString("long_name");
				JSONArray types = component.optJSONArray("types");
				for (int k = 0; types != null && k < types.length(); k++) {
					String type = types.getString(k);
					// A component listing several types can fill several fields, and when two
					// components share a type the later one's name wins.
					if (type.equals("locality")) {
						address.setLocality(name);
					} else if (type.equals("administrative_area_level_1")) {
						address.setAdminArea(name);
					} else if (type.equals("country")) {
						address.setCountryName(name);
					}
				}
			}
			addresses.add(address);
		}
		return addresses;
	}
}
