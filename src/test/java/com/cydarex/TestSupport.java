package com.cydarex;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydarex.pref.MySharedPreference;
import com.cydarex.utils.TrackMyDeviceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Shared by the tests: one server stand-in on this machine, the address settings pointed at it. */
public final class TestSupport {

	public static final AppServer SERVER;
	private static final AtomicInteger COUNTER = new AtomicInteger();

	static {
		try {
			SERVER = AppServer.start(0);
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		String base = SERVER.getBaseUrl();
		System.setProperty("app.url", base);
		System.setProperty("app.post_url", base);
		System.setProperty("app.terms_url", base);
		System.setProperty("app.geocode_url", base + "maps/api/geocode/json");
	}

	private TestSupport() {
	}

	public static String newEmail() {
		return "user" + COUNTER.incrementAndGet() + System.nanoTime() % 100000 + "@example.com";
	}

	/** Runs the main looper until the condition holds (background threads reach the server meanwhile). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not reached in time");
	}

	public static String token(String email, String password) throws Exception {
		return TrackMyDeviceUtils.generateTokenUsingMd5Encrypt(password + email);
	}

	public static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.getBaseUrl() + path).openConnection();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** Registers a device on the server as the app does and returns its tracking key. */
	public static String register(String email, String password) throws Exception {
		return new JSONObject(get("Android/Call/Register/User/" + Uri.encode(email) + "%7C"
				+ Uri.encode(password) + "/Token/" + token(email, password))).getString("tracking_key");
	}

	/** Stores the prefs a registered, logged-in device holds. */
	public static void signIn(String email, String password, String trackingKey, boolean postingAllowed)
			throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		MySharedPreference.putString("email_id", email, c);
		MySharedPreference.putString("user_password", password, c);
		MySharedPreference.putString("app_token", token(email, password), c);
		MySharedPreference.putString("tracking_key", trackingKey, c);
		MySharedPreference.putBoolean("terms_and_conditions_accepted", true, c);
		MySharedPreference.putBoolean("app_location_posting_allowed", postingAllowed, c);
		MySharedPreference.putBoolean("login", true, c);
	}

	/** Text of the shown error dialog (dialog_error_msg), or null. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_error_msg);
		return t == null ? null : ((TextView) t).getText().toString();
	}

	/**
	 * The host's part for managed dialogs: Robolectric's showDialog(id, args) calls only onCreateDialog(id),
	 * while the screens build their dialogs in onCreateDialog(id, Bundle); this runs the platform's own.
	 * Named in robolectric.properties for every test.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@ForType(Activity.class)
		interface Platform {
			@Direct
			boolean showDialog(int id, Bundle args);

			@Direct
			void removeDialog(int id);
		}

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Platform.class, realActivity).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			reflector(Platform.class, realActivity).removeDialog(id);
		}
	}

	/** The same for the tab screen, which Robolectric shadows apart. */
	@Implements(android.app.TabActivity.class)
	public static class TabDialogs extends ManagedDialogs {
	}

	/**
	 * The host's part for tab screens: Robolectric's TabHost records each tab but adds no indicator view
	 * to the TabWidget, as the platform does; this adds one with the tab's label. Named in
	 * robolectric.properties.
	 */
	@Implements(TabHost.class)
	public static class TabHostWithIndicators extends ShadowTabHost {
		@Implementation
		@Override
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			TextView title = new TextView(getTabWidget().getContext());
			title.setId(android.R.id.title);
			title.setText(((ShadowTabSpec) Shadow.extract(spec)).getIndicatorLabel());
			LinearLayout indicator = new LinearLayout(getTabWidget().getContext());
			indicator.addView(title);
			getTabWidget().addView(indicator);
		}
	}
}
