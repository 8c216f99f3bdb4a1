package com.cydarex.dto.getportalbenifits;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppGetPortalBenifits {

	private String benifits;
	private String serverResponce = "";

	public String getBenifits() {
		return benifits;
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public ResponseAppGetPortalBenifits fromJson(String strResponse) {
		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);
			if (!jObject.has("error")) {
				benifits = jObject.getString("benefits");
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
