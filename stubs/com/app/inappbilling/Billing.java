// Stand-in for the in-app billing helper (Google Play billing, a service absent here): billing answers unpaid;
// the family plan purchase never starts, so nothing is ever bought.
package com.app.inappbilling;

import android.app.Activity;
import android.util.Log;

import com.app.inappbilling.util.IabHelper;

public class Billing {

	private static final String TAG = "Billing";

	public IabHelper mHelper;
	private Activity mActivity;

	public Billing(Activity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		mHelper = new IabHelper();
	}

	public void onDestroy() {
		mHelper = null;
	}

	public void onFamilyPlanButtonClicked() {
		Log.d(TAG, "billing service absent, no purchase for " + mActivity.getClass().getSimpleName());
	}
}
