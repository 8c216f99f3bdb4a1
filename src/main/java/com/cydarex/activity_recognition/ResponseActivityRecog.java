/*
 * Parses a reply's "status" into this object and returns it; on bad JSON or a missing key, status
 * keeps its previous value, "" initially.
 */
package com.cydarex.activity_recognition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class Response Object of Activity Recognition Request
 *
 */
public class ResponseActivityRecog {
	public String status = "";
	public boolean hasErrors;
	public String errors;

	public ResponseActivityRecog fromJson(String json) {

		try {
			JSONObject jasondata = new JSONObject(json);
			status = jasondata.getString("status");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

}
