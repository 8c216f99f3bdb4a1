package com.cydarex.utils;

import android.location.Address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
		String url = System.getProperty("app.geocode_url",
				"https://maps.googleapis.com/maps/api/geocode/json")
				+ "?latlng=" + lat + "," + lng;
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
		} finally {
			connection.disconnect();
		}

		List<Address> addresses = new ArrayList<Address>();
		JSONArray results = new JSONObject(body.toString("UTF-8"))
				.optJSONArray("results");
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
