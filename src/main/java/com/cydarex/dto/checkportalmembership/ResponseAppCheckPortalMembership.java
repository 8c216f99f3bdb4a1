package com.cydarex.dto.checkportalmembership;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppCheckPortalMembership {

	private int isLimited;
	private String serverResponce = "";

	public int getIsLimited() {
		return isLimited;
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public ResponseAppCheckPortalMembership fromJson(String strResponse) {
		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);
			if (!jObject.has("error")) {
				isLimited = jObject.getInt("is_limited");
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
