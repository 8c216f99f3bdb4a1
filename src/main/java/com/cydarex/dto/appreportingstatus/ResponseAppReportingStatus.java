package com.cydarex.dto.appreportingstatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppReportingStatus {

	private int status;
	private String serverResponce = "";

	public int getStatus() {
		return status;
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public ResponseAppReportingStatus fromJson(String strResponse) {
		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);
			if (!jObject.has("error")) {
				status = jObject.getInt("status");
			} else {
				serverResponce = jObject.getJSONArray("error").get(0)
						.toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

}
