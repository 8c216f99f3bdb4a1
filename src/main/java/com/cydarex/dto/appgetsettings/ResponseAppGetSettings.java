/*
 * Parses the settings reply. fromJson reads the "config" object: minTime comes from
 * app_report_time.value, and settingType and isAppEnable come from string fields. When the reply
 * text contains "error", it stores the first error message in serverResponce instead. It returns
 * itself.
 */
package com.cydarex.dto.appgetsettings;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppGetSettings {

	private String isAppEnable;
	private String settingType;
	private String minTime;
	private String serverResponce = "";

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public String getSettingType() {
		return settingType;
	}

	public void setSettingType(String settingType) {
		this.settingType = settingType;
	}

	public String getIsAppEnable() {
		return isAppEnable;
	}

	public void setIsAppEnable(String isAppEnable) {
		this.isAppEnable = isAppEnable;
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public void setServerResponce(String serverResponce) {
		this.serverResponce = serverResponce;
	}

	public ResponseAppGetSettings fromJson(String strResponse) {
		JSONObject jObject;

		try {
			jObject = new JSONObject(strResponse);
			if (!jObject.toString().contains("error")) {
			
				JSONObject jObjectConfig = (JSONObject) jObject.get("config");
			
				// config must also contain an app_report_distance object; otherwise get throws,
				// and minTime, settingType and isAppEnable stay null.
				JSONObject appReportDistance = (JSONObject) jObjectConfig.get("app_report_distance");
				
				JSONObject appReportTime = (JSONObject) jObjectConfig.get("app_report_time");
				// toString turns a numeric value such as 30 into "30".
				minTime = appReportTime.get("value").toString();
				
				// These casts expect JSON strings; a number or boolean here raises
				// ClassCastException, which the JSONException handler does not catch.
				settingType =  (String) jObjectConfig.get("app_report_setting");
				isAppEnable =  (String) jObjectConfig.get("app_reporting");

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
