/*
 * Robolectric tests for the home screen, the tab host and the help tab, plus two server calls run
 * through their controllers without a screen of their own. Accounts are created on the TestSupport
 * server and signed in with location posting on or off; the tests then click buttons, read the
 * next started activity or the latest dialog, and check preferences and server state. Screen is a
 * stub activity whose setScreenData keeps whatever a controller delivers, so a test can wait for
 * it and inspect the response object.
 */
package com.cydarex;

import static com.cydarex.TestSupport.SERVER;
import static com.cydarex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.app.inappbilling.util.Purchase;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.AppCheckPortalMembershipController;
import com.cydarex.controllers.AppGetSettingsController;
import com.cydarex.dto.appgetsettings.RequestAppGetSettings;
import com.cydarex.dto.appgetsettings.ResponseAppGetSettings;
import com.cydarex.dto.checkportalmembership.RequestAppCheckPortalMembership;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.ui.activities.HelpActivity;
import com.cydarex.ui.activities.HomeActivity;
import com.cydarex.ui.activities.LoginActivity;
import com.cydarex.ui.activities.TabActivity;
import com.dbydx.framework.ui.BaseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Home, tabs and help; the calls with no screen of their own (device config, upgrade after a purchase). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndTabsTest {

	static final String BASE = SERVER.getBaseUrl();
	final Application app = RuntimeEnvironment.getApplication();

	/** A screen that keeps what a controller hands it. */
	public static class Screen extends BaseMainActivity {
		/**
		 * Volatile so a value written on another thread is seen by the test thread polling it.
		 */
		volatile Object data;

		@Override
		public void setScreenData(Object screenData, int event, long time) {
			data = screenData;
		}
	}

	/**
	 * Registers a fresh account with password "secret1" and signs this device in, with location
	 * posting allowed or not as given.
	 */
	String account(boolean posting) throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.signIn(email, "secret1", TestSupport.register(email, "secret1"), posting);
		return email;
	}

	Intent nextActivity() {
		// Returns null when nothing was started, which lets a test assert that a click opened no
		// screen.
		return shadowOf(app).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * TabIndex picks the opened tab and TabName the header; the tests use 1 for Map, 2 for Setting
	 * and 3 for HelpMe.
	 */
	TabActivity tabs(int index, String name) {
		return Robolectric.buildActivity(TabActivity.class,
				new Intent(app, TabActivity.class).putExtra("TabIndex", index).putExtra("TabName", name)).setup().get();
	}

	static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.header_txt)).getText().toString();
	}

	@Test
	public void homeStartsServiceAndOpensTabsButMapOnlyWhilePostingIsOn() throws Exception {
		account(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(LocationUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		click(home, R.id.home_location_btn);
		// With posting off, the map button shows an error instead of opening a tab.
		assertEquals(app.getString(R.string.app_disabled_error), TestSupport.dialogText());
		assertNull(nextActivity());
		// closed with Back, then Back again: the exit question, not the old error
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		home.onBackPressed();
		// dialogText reads the latest dialog, so seeing the exit message shows that a new dialog
		// replaced the cancelled one.
		assertEquals(app.getString(R.string.app_exit_msg), TestSupport.dialogText());
		clickDialog(R.id.login_error_ok_btn);

		MySharedPreference.putBoolean("app_location_posting_allowed", true, app);
		int[] buttons = { R.id.home_location_btn, R.id.home_settings_btn, R.id.home_help_btn };
		String[] names = { "Map", "Setting", "HelpMe" };
		// The three buttons lead in order to tab indexes 1, 2 and 3 with names Map, Setting and
		// HelpMe.
		for (int i = 0; i < 3; i++) {
			click(home, buttons[i]);
			Intent tab = nextActivity();
			assertEquals(TabActivity.class.getName(), tab.getComponent().getClassName());
			assertEquals(i + 1, tab.getIntExtra("TabIndex", -1));
			assertEquals(names[i], tab.getStringExtra("TabName"));
		}
	}

	@Test
	public void homeBackAsksToExitAndLogoutReturnsToLogin() throws Exception {
		account(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.get().onBackPressed();
		assertEquals(app.getString(R.string.app_exit_msg), TestSupport.dialogText());
		// In the exit dialog the register-button id confirms leaving, which finishes Home.
		clickDialog(R.id.login_error_register_btn);
		assertTrue(c.get().isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.home_settings_btn);
		shadowOf(home).receiveResult(nextActivity(), Activity.RESULT_OK, null); // the tabs logged out
		assertTrue(home.isFinishing());

		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The header's left button logs out: the login flag is cleared, the login screen opens and
		// Home finishes.
		click(home, R.id.header_left_btn);
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertFalse(MySharedPreference.getBoolean("login", true, app));
		assertTrue(home.isFinishing());
	}

	/** Limited account: portal button, benefits, unpaid family plan; the upgrade after a purchase hides the button. */
	@Test
	public void homePortalBenefitsFamilyPlanAndUpgrade() throws Exception {
		String email = account(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View portal = home.findViewById(R.id.header_right_btn);
		// The portal button shows only after the membership check answers, so the test waits for
		// it.
		waitFor(() -> portal.getVisibility() == View.VISIBLE);

		portal.performClick();
		waitFor(() -> home.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		// The benefits container replaces the home view, and Back swaps them back without the exit
		// dialog.
		assertEquals(View.GONE, home.findViewById(R.id.homeView).getVisibility());
		home.onBackPressed();
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeView).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no exit dialog
		portal.performClick();
		waitFor(() -> home.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		WebView web = home.findViewById(R.id.portalBenifitsTxt);
		// The benefits text is loaded into the web view as HTML data.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Track more than one device"));

		// a benefits request that fails closes the spinner and says so
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.onBackPressed();
		portal.performClick();
		waitFor(() -> app.getString(R.string.server_response_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the network restored, the next click loads the benefits again.
		shadowOf(cm).setActiveNetworkInfo(network);
		portal.performClick();
		waitFor(() -> home.findViewById(R.id.container).getVisibility() == View.VISIBLE);

		// The family-plan OK button only closes the benefits panel; the server still counts the
		// account as limited.
		click(home, R.id.settings_portal_benifits_ok_btnFamily);
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeView).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.container).getVisibility());
		assertTrue(SERVER.isLimited(email));

		RequestAppCheckPortalMembership request = new RequestAppCheckPortalMembership();
		request.setUserName(email);
		request.setPassword("secret1");
		request.setToken(TestSupport.token(email, "secret1"));
		request.setTrackingKey(MySharedPreference.getString("tracking_key", "", app));
		// A purchase with fixed sample values; sent as an UpgradeDevice request, it lifts the
		// limit on the server and hides the portal button.
		request.setPurchaseObject(new Purchase("GPA.1", "com.cydarex", "family_plan", 1700000000000L, 0, "tok1"));
		new AppCheckPortalMembershipController(home, EventType.APP_CHECK_PORTAL_MEMBERSHIP).requestService(request, "UpgradeDevice");
		waitFor(() -> portal.getVisibility() == View.GONE);
		assertFalse(SERVER.isLimited(email));
	}

	@Test
	public void tabsHeaderPerTabLogoutFromSettingsBackFromHelp() throws Exception {
		account(false);
		TabActivity settings = tabs(2, "Setting");
		TabWidget widget = settings.getTabHost().getTabWidget();
		// The tab host builds four tabs labelled Home, Map, Settings and Help, whichever tab is
		// opened first.
		assertEquals(4, widget.getTabCount());
		String[] labels = { "Home", "Map", "Settings", "Help" };
		for (int i = 0; i < 4; i++)
			assertEquals(labels[i], ((TextView) widget.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
		assertEquals("Settings", header(settings));
		click(settings, R.id.header_left_btn);
		Intent login = nextActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logout from a tab opens login with CLEAR_TOP, clears the login flag and returns
		// RESULT_OK, the result Home reacts to by finishing.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(MySharedPreference.getBoolean("login", true, app));
		assertEquals(Activity.RESULT_OK, ((ShadowActivity) Shadow.extract(settings)).getResultCode());
		assertTrue(settings.isFinishing());

		TabActivity map = tabs(1, "Map");
		// The map tab with posting off shows the error at once and finishes when it is confirmed.
		assertEquals(app.getString(R.string.app_disabled_error), TestSupport.dialogText());
		clickDialog(R.id.login_error_ok_btn);
		assertTrue(map.isFinishing());
		MySharedPreference.putBoolean("app_location_posting_allowed", true, app);
		map = tabs(1, "Map");
		assertEquals("Map", header(map));
		map.getTabHost().setCurrentTab(3);
		// Switching tabs changes the header to the new tab's name.
		assertEquals("Help", header(map));
		click(map, R.id.header_left_btn);
		// From the tab host the left header button only closes the tab host.
		assertTrue(map.isFinishing());

		TabActivity home = tabs(3, "HelpMe");
		// Tapping the Home tab finishes the tab host.
		home.getTabHost().getTabWidget().getChildAt(0).performClick();
		assertTrue(home.isFinishing());
		// with no tab name the opened tab's own header
		TabActivity help = Robolectric.buildActivity(TabActivity.class,
				new Intent(app, TabActivity.class).putExtra("TabIndex", 3)).setup().get();
		assertEquals("Help", header(help));
	}

	@Test
	public void helpShowsTextAndWritesToSupport() throws Exception {
		TabActivity tab = tabs(3, "HelpMe");
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class);
		// Setting the parent before setup makes HelpActivity run as a child of the tab host.
		shadowOf(c.get()).setParent(tab);
		HelpActivity help = c.setup().get();
		java.util.ArrayList<View> shown = new java.util.ArrayList<View>();
		help.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.help_content),
				View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view on the screen shows the help text.
		assertEquals(1, shown.size());
		click(help, R.id.helpSendEmailBtn);
		Intent mail = nextActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.amber_email_address), mail.getDataString());
	}

	@Test
	public void deviceConfigAnswerArrivesAtScreen() throws Exception {
		String email = TestSupport.newEmail();
		String pw = "sec/ret #1"; // reserved characters go encoded
		String key = TestSupport.register(email, pw);
		// The user segment is the email, an encoded "|", the encoded password, then "/Token/" and
		// the token.
		String user = email + "%7C" + Uri.encode(pw) + "/Token/" + TestSupport.token(email, pw);
		TestSupport.get("Android/Call/ApplySettings/User/" + user + "/Id/" + key + "/Type/Advanced/Distance/0/Time/30");
		// Advanced with distance 0 and time 30, then Disable: the read-back keeps the time 30,
		// reports the type as Custom and the app as disabled.
		TestSupport.get("Android/Call/ApplySettings/User/" + user + "/Id/" + key + "/Type/Disable");
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		RequestAppGetSettings request = new RequestAppGetSettings();
		request.setUserName(email);
		request.setPassword(pw);
		request.setToken(TestSupport.token(email, pw));
		request.setTrackingKey(key);
		new AppGetSettingsController(screen, EventType.APP_USER_SETTINGS).requestService(request);
		waitFor(() -> screen.data != null);
		ResponseAppGetSettings config = (ResponseAppGetSettings) screen.data;
		assertEquals("30", config.getMinTime());
		assertEquals("Custom", config.getSettingType());
		assertEquals("disabled", config.getIsAppEnable());
		// A successful read carries an empty server message; the wrong password below gets an
		// error message instead.
		assertEquals("", config.getServerResponce());

		screen.data = null;
		request.setPassword("wrong11");
		new AppGetSettingsController(screen, EventType.APP_USER_SETTINGS).requestService(request);
		waitFor(() -> screen.data != null);
		assertEquals("Invalid user or token.", ((ResponseAppGetSettings) screen.data).getServerResponce());
	}
}
