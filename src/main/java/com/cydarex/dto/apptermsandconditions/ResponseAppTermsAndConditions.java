package com.cydarex.dto.apptermsandconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppTermsAndConditions {

	private String termAndCondition;
	private String serverResponce = "";

	public String getTermAndCondition() {
		return termAndCondition;
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public ResponseAppTermsAndConditions fromJson(String strResponse) {
		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);
			if (!jObject.has("error")) {
				termAndCondition = jObject.getString("terms_and_conditions");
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
