/*
 * Shows a splash layout, sets up crash reporting and starts a background task that waits three
 * seconds off the main thread. When the wait ends, onPostExecute opens LoginActivity or
 * HomeActivity depending on the stored "login" flag, then closes the splash. Pressing back or
 * destroying the activity cancels the task, so AsyncTask calls onCancelled instead of
 * onPostExecute and no next screen opens.
 */
package com.cydarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.crittercism.app.Crittercism;
import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;
import com.cydarex.pref.MySharedPreference;

public class SplashActivity extends BaseMainActivity {

	private BackgroundAsyncTask _bgAsynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		// execute() returns the task itself, and it is kept so it can be cancelled later.
		_bgAsynTask = (BackgroundAsyncTask) new BackgroundAsyncTask().execute();
	}

	@Override
	public Activity getMyActivityReference() {
		return null;
	}

	@Override
	public void setScreenData(Object screenData, int event, long time) {

	}

	/** Class that will perform background task for checking login and displaying splash screen at startup. */
	public class BackgroundAsyncTask extends AsyncTask<Void, Void, Void>{

		boolean splashBackPressed;
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A missing "login" flag counts as false, which sends the user to the login screen.
			if (!MySharedPreference.getBoolean("login", false, SplashActivity.this)) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			} else {
				startActivity(new Intent(SplashActivity.this, HomeActivity.class));
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			splashBackPressed = true;
			super.onCancelled();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// SystemClock.sleep ignores interruption, so cancel(true) does not shorten this wait.
			// It only stops onPostExecute from running.
			SystemClock.sleep(3000);
			return null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// a screen made anew (on rotation) starts its own task, so this one must not open the next screen too
		_bgAsynTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Cancelling before leaving stops the finished wait from opening another screen after the
		// user has backed out.
		_bgAsynTask.cancel(true);
		super.onBackPressed();
	}
}
