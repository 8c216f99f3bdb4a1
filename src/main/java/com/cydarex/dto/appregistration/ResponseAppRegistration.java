/*
 * Parses the registration reply, a flat JSON object holding a tracking key, an integer status and
 * four report settings stored as strings. If the reply text contains "error", fromJson stores the
 * first error message instead. serverResponce starts as "" and is replaced only on the error
 * branch, so a non-empty value marks an error reply. fromJson returns itself for chaining.
 */
package com.cydarex.dto.appregistration;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAppRegistration {

	private String trackingKey;
	private String appReportSetting;
	private int status;
	private String appReporting;
	private String appReportTime;
	private String appReportDistance;
	private String serverResponce;

	public ResponseAppRegistration() {
		serverResponce = "";
	}

	public String getServerResponce() {
		return serverResponce;
	}

	public void setServerResponce(String serverResponce) {
		this.serverResponce = serverResponce;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTrackingKey() {
		return trackingKey;
	}

	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}

	public String getAppReportSetting() {
		return appReportSetting;
	}

	public void setAppReportSetting(String appReportSetting) {
		this.appReportSetting = appReportSetting;
	}

	public String getAppReporting() {
		return appReporting;
	}

	public void setAppReporting(String appReporting) {
		this.appReporting = appReporting;
	}

	public String getAppReportTime() {
		return appReportTime;
	}

	public void setAppReportTime(String appReportTime) {
		this.appReportTime = appReportTime;
	}

	public String getAppReportDistance() {
		return appReportDistance;
	}

	public void setAppReportDistance(String appReportDistance) {
		this.appReportDistance = appReportDistance;
	}

	public ResponseAppRegistration fromJson(String strResponse) {
		JSONObject jObject;

		try {
		
			jObject = new JSONObject(strResponse);
			// A substring test on the whole object, so any key or value containing "error" selects
			// the error branch.
			if(!jObject.toString().contains("error")){

			
				// Keys are read in order, and the first missing one throws. Earlier fields keep
				// their values and later ones stay unset; for example, a missing app_reporting
				// leaves trackingKey, status and appReportSetting filled.
				trackingKey = jObject.getString("tracking_key");
				status = jObject.getInt("status");
				appReportSetting = jObject.getString("app_report_setting");
				appReporting = jObject.getString("app_reporting");
				// getString converts a numeric value, so an app_report_time of 60 is stored as
				// "60".
				appReportTime = jObject.getString("app_report_time");
				appReportDistance = jObject.getString("app_report_distance");
			}
			else{
				// Only the first entry of the error array is kept; a missing or empty array throws
				// and leaves serverResponce "".
				serverResponce = jObject.getJSONArray("error").get(0).toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

}
