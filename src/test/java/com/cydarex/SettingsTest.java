/*
 * Robolectric tests for the settings tab: each signs up a fresh account, optionally upgrades it
 * through the test server, and opens SettingsActivity inside a TabActivity on the Setting tab.
 * Tests press the app's buttons and confirm its warning dialogs with yes(). They then wait until
 * the server holds the expected setting and no dialog is showing, and check the preferences and
 * the start or stop intents recorded for LocationUpdateService. The tab field keeps the parent, so
 * the header title and header buttons can be read.
 */
package com.cydarex;

import static com.cydarex.TestSupport.SERVER;
import static com.cydarex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.ui.activities.SettingsActivity;
import com.cydarex.ui.activities.TabActivity;
import com.google.android.gms.location.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static final String BASE = SERVER.getBaseUrl();
	final Application app = RuntimeEnvironment.getApplication();
	String email, key;
	/**
	 * The parent built by openSettings; it holds the header title and the header buttons.
	 */
	TabActivity tab;

	/**
	 * Registers and signs in. With upgraded set, it also calls the server's in-app upgrade
	 * endpoint, whose user part is email and password joined by %7C, the URL-encoded vertical bar.
	 * The portal button is preset to the opposite of the state the answer should give, so the wait
	 * ends only once that answer has flipped it and no dialog is showing.
	 */
	SettingsActivity openSettings(boolean upgraded) throws Exception {
		email = TestSupport.newEmail();
		key = TestSupport.register(email, "secret1");
		TestSupport.signIn(email, "secret1", key, true);
		if (upgraded)
			TestSupport.get("Android/Call/upgradedeviceinapp/User/" + email + "%7Csecret1/Token/"
					+ TestSupport.token(email, "secret1") + "/Id/" + key
					+ "/order_id/GPA.1/package_name/com.cydarex/product_id/family_plan/purchase_time/1/purchase_state/0/purchase_token/t/");
		tab = Robolectric.buildActivity(TabActivity.class,
				new Intent(app, TabActivity.class).putExtra("TabIndex", 2).putExtra("TabName", "Setting")).setup().get();
		View portal = tab.findViewById(R.id.header_right_btn);
		portal.setVisibility(upgraded ? View.VISIBLE : View.GONE); // the membership answer turns it over
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class);
		// The tab is set as parent before setup, so the activity's lifecycle already sees it.
		shadowOf(c.get()).setParent(tab);
		SettingsActivity settings = c.setup().get();
		waitFor(() -> portal.getVisibility() == (upgraded ? View.GONE : View.VISIBLE) && !spinning());
		return settings;
	}

	/**
	 * True while the most recent dialog, if there is one, is on screen. Waits use !spinning() to
	 * know that a request's dialog has gone.
	 */
	static boolean spinning() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/**
	 * Presses the confirming button of the latest dialog, which the app's warning dialogs give the
	 * id login_error_register_btn.
	 */
	static void yes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.login_error_register_btn).performClick();
	}

	/**
	 * Returns the next stopped or next started service intent. Each call consumes one, so checks
	 * must follow the order in which the app issued them.
	 */
	Intent nextService(boolean stopped) {
		return stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
	}

	@Test
	public void appSwitchTurnsReportingOffAndOnAtTheServer() throws Exception {
		SettingsActivity settings = openSettings(false);
		// A non-recommended time that turning the app off must leave unchanged.
		MySharedPreference.putString("current_min_time", "Battery", app);
		settings.findViewById(R.id.settings_app_status_btn).performClick();
		// Disabling asks for confirmation first.
		assertEquals(app.getString(R.string.app_disable_warning), TestSupport.dialogText());
		yes();
		waitFor(() -> "Disable".equals(SERVER.getSetting(key)) && !spinning());
		assertFalse(MySharedPreference.getBoolean("app_location_posting_allowed", true, app));
		assertEquals("Battery", MySharedPreference.getString("current_min_time", "", app)); // not claimed as recommended
		// Turning the app off stops the location service.
		assertEquals(LocationUpdateService.class.getName(), nextService(true).getComponent().getClassName());

		// A saved latitude that turning the app back on is expected to clear.
		MySharedPreference.putFloat("old_loaction_latitude", 1f, app);
		// Enabling asks nothing and goes straight to the server.
		settings.findViewById(R.id.settings_app_status_btn).performClick();
		waitFor(() -> "Enable".equals(SERVER.getSetting(key)) && !spinning());
		assertTrue(MySharedPreference.getBoolean("app_location_posting_allowed", false, app));
		// MySharedPreference values live in the default shared preferences, so the key's absence
		// there proves it was removed.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("old_loaction_latitude"));
		assertEquals(LocationUpdateService.class.getName(), nextService(false).getComponent().getClassName());
	}

	@Test
	public void recommendedSettingAppliedAtTheServer() throws Exception {
		SettingsActivity settings = openSettings(false);
		View recommended = settings.findViewById(R.id.setting_recommandation_btn);
		recommended.performClick();
		assertEquals(app.getString(R.string.recommended_settings), TestSupport.dialogText());
		yes();
		// The server stores the SLC time with distance 0, while the local reporting time becomes
		// 240.
		waitFor(() -> "Advanced/Distance/0/Time/SLC".equals(SERVER.getSetting(key)) && !spinning());
		assertEquals("240", MySharedPreference.getString("app_reporting_time", "", app));
		assertEquals("Recommended", MySharedPreference.getString("current_min_time", "", app));
		assertFalse(recommended.isEnabled());
		// The service is started with app_settings_changed set.
		assertTrue(nextService(false).getBooleanExtra("app_settings_changed", false));
	}

	@Test
	public void customizeForLimitedAccountShowsBenefits() throws Exception {
		SettingsActivity settings = openSettings(false);
		settings.findViewById(R.id.settings_customize_btn).performClick();
		// For a limited account, the benefits panel replaces the main layout.
		waitFor(() -> settings.findViewById(R.id.settings_portal_benifits_outer_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, settings.findViewById(R.id.settings_main_layout).getVisibility());
		assertTrue(((TextView) settings.findViewById(R.id.textView1)).getText().toString()
				.startsWith("You Must Be A Portal Member To Customize Your Settings."));
		assertTrue(shadowOf((WebView) settings.findViewById(R.id.portalBenifitsTxt)).getLastLoadDataWithBaseURL().data
				.contains("Choose your own reporting interval"));
		// The server has recorded the account as limited.
		assertTrue(SERVER.isLimited(email));
	}

	@Test
	public void customizeForUpgradedAccountAppliesTheChosenTime() throws Exception {
		SettingsActivity settings = openSettings(true);
		TextView header = tab.findViewById(R.id.header_txt);
		settings.findViewById(R.id.settings_customize_btn).performClick();
		// The customize screen has loaded once its time button exists and no dialog is showing.
		waitFor(() -> settings.findViewById(R.id.timeSelectionBtn) != null && !spinning());
		assertEquals("Customize Settings", header.getText().toString());

		Button time = settings.findViewById(R.id.timeSelectionBtn);
		time.performClick();
		ListView list = settings.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && !spinning());
		// The four options in list order; index 2 is 30 Minutes.
		String[] shown = { "Movement Interval", "15 Minutes", "30 Minutes", "60 Minutes" };
		assertEquals(shown.length, list.getAdapter().getCount());
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		// Picks position 2 with id 2. The server then gets Time/30, and locally the time is "30"
		// with current_min_time set to "Custom".
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		waitFor(() -> "Advanced/Distance/0/Time/30".equals(SERVER.getSetting(key)) && !spinning());
		assertEquals("30 Minutes", time.getText().toString());
		assertEquals("30", MySharedPreference.getString("app_reporting_time", "", app));
		assertEquals("Custom", MySharedPreference.getString("current_min_time", "", app));

		// The left header button leads back to the main settings screen.
		tab.findViewById(R.id.header_left_btn).performClick();
		waitFor(() -> settings.findViewById(R.id.settings_customize_btn) != null);
		assertEquals("Settings", header.getText().toString());
	}

	@Test
	public void accuracyHighAsksFirstAndBalancedSwitchesBack() throws Exception {
		SettingsActivity settings = openSettings(false);
		// High accuracy asks for confirmation first.
		settings.findViewById(R.id.btnHigh).performClick();
		assertEquals(app.getString(R.string.app_high_accuracy_warning), TestSupport.dialogText());
		yes();
		assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, MySharedPreference.getInt("location_Request_type", -1, app));
		// The service is stopped and then started again, in that order, after the priority
		// changes.
		assertEquals(LocationUpdateService.class.getName(), nextService(true).getComponent().getClassName());
		assertEquals(LocationUpdateService.class.getName(), nextService(false).getComponent().getClassName());

		// Balanced needs no confirmation, and only a new start is checked.
		settings.findViewById(R.id.btnBalance).performClick();
		assertEquals(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
				MySharedPreference.getInt("location_Request_type", -1, app));
		assertEquals(LocationUpdateService.class.getName(), nextService(false).getComponent().getClassName());
	}
}
