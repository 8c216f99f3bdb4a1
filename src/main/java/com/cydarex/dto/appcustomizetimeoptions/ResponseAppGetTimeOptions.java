/*
 * Parses a JSON reply into a list of time options. fromJson fills arTimeOptions with Interval
 * objects and timeOptionArray with their values in matching order. When the reply text contains
 * "error", it instead stores the first element of the error array in serverResponce. It returns
 * itself so that it can be chained after construction.
 */
package com.cydarex.dto.appcustomizetimeoptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppGetTimeOptions {

	// array of objects
	private ArrayList<Interval> arTimeOptions = new ArrayList<Interval>();

	private String serverResponce = "";

	private String[] timeOptionArray;	
	public ArrayList<Interval> getArTimeOptions() {
		return arTimeOptions;
	}

	public void setArTimeOptions(ArrayList<Interval> arTimeOptions) {
		this.arTimeOptions = arTimeOptions;
	}

	public String[] getTimeOptionArray() {
		return timeOptionArray;
	}

	public void setTimeOptionArray(String[] timeOptionArray) {
		this.timeOptionArray = timeOptionArray;
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public void setServerResponce(String serverResponce) {
		this.serverResponce = serverResponce;
	}

	public ResponseAppGetTimeOptions fromJson(String strResponse) {

		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);

			// This is a substring test on the whole serialized object, so any key or value
			// containing "error" takes the error branch, which then needs an "error" array.
			if (!jObject.toString().contains("error")) {
				
				// json array which contain array off object
				JSONArray timeoptionsArray = jObject
						.getJSONArray("report_options");

				int arraylenght = timeoptionsArray.length();
				// The array is rebuilt on each call while arTimeOptions is only appended to, so
				// the indexes match only on the first call.
				timeOptionArray = new String[arraylenght];

				
				for (int i = 0; i < arraylenght; i++) {
					Interval interval = new Interval();
					
					interval.setKey(timeoptionsArray.getJSONObject(i).getString("key"));
					interval.setValue(timeoptionsArray.getJSONObject(i).getString("value"));
					// The type is optional and optString yields "" when it is absent; a missing
					// key or value throws, leaving the options parsed so far.
					interval.setType(timeoptionsArray.getJSONObject(i).optString("type"));
					timeOptionArray[i] = interval.getValue();
						
					arTimeOptions.add(interval);
				}
			} else {
				serverResponce = jObject.getJSONArray("error").get(0).toString();
			}

		} catch (JSONException e) {
			// Parse errors are only printed; the returned object holds whatever was filled before
			// the failure.
			e.printStackTrace();
		}

		return this;
	}

}
