/*
 * Robolectric tests for background location reporting. Fixes given to the two pending-intent
 * services are posted to the test server, and failed posts are kept up to
 * AppConstants.APP_MAX_QUEUE_SIZE. The Play services location client is asked to remove and
 * request updates as settings change, and the boot broadcast and the restart broadcast start the
 * service. A check-in posts the saved location, and activity recognition reports moving activities
 * and pushes the location after long still gaps. Services are built and run directly with
 * Robolectric controllers, fed the intents Play services would deliver, and posts are read back
 * from the server by the account's device key.
 */
package com.cydarex;

import static com.cydarex.TestSupport.SERVER;
import static com.cydarex.TestSupport.dialogText;
import static com.cydarex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.cydarex.activity_recognition.ActivityRecognitionIntentService;
import com.cydarex.broadcasts.BroadCastReceiver;
import com.cydarex.constants.AppConstants;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.IntervalPendingIntentService;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.services.MapService;
import com.cydarex.services.SLCPendingIntentService;
import com.cydarex.ui.activities.LoginActivity;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Background reporting, check-in, activity recognition. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
	static final String PW = "secret1";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both are set by signIn. key is the device id under which the server stores this account's
	 * posts.
	 */
	String email, key;

	/** The host's part of Play services' location client: records what the app asks for. */
	@Implements(LocationServices.class)
	public static class FusedClient {
		/**
		 * Log of every call made on the client, written as "request <target> <interval ms>" or
		 * "remove <target>". It is static, so tests clear it between steps.
		 */
		static final List<String> CALLS = new ArrayList<String>();

		@Implementation
		protected static FusedLocationProviderClient getFusedLocationProviderClient(Context c) {
			return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
					new Class<?>[] { FusedLocationProviderClient.class }, (p, m, a) -> {
						String to = shadowOf((PendingIntent) a[a.length - 1]).getSavedIntent().getComponent().getClassName();
						to = to.substring(to.lastIndexOf('.') + 1).replace("PendingIntentService", "");
						CALLS.add(a[0] instanceof LocationRequest ? "request " + to + " " + ((LocationRequest) a[0]).getIntervalMillis()
								: "remove " + to);
						return Tasks.forResult(null);
					});
		}
	}

	/** A signed-in device with posting allowed (not in @Before: the test with its own sandbox starts no server). */
	private void signIn() throws Exception {
		email = TestSupport.newEmail();
		key = TestSupport.register(email, PW);
		TestSupport.signIn(email, PW, key, true);
	}

	/**
	 * Checks that the intent targets LocationUpdateService, then creates the service and delivers
	 * the intent as start id 1. The returned controller lets a test send further commands to the
	 * same instance.
	 */
	private ServiceController<LocationUpdateService> start(Intent intent) {
		assertEquals(LocationUpdateService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(LocationUpdateService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * A gps fix with a fixed longitude of 2.25 and a time of 1000, so tests tell fixes apart by
	 * latitude alone.
	 */
	private static Location location(double latitude) {
		Location l = new Location("gps");
		l.setLatitude(latitude);
		l.setLongitude(2.25);
		l.setTime(1000);
		return l;
	}

	/** The host's part: Play services hands a fix to a pending-intent service. */
	private void fix(Class<? extends IntentService> service, double latitude) {
		// Each call builds a new service instance and runs a single command carrying the fix under
		// Play services' location extra key.
		Robolectric.buildService(service, new Intent().putExtra("com.google.android.location.LOCATION", location(latitude)))
				.create().startCommand(0, 1);
	}

	/**
	 * The location post bodies the server recorded for this device. Tests index them in the order
	 * they were sent.
	 */
	private List<String> posts() {
		return SERVER.getLocationPosts(key);
	}

	private boolean posted(double latitude) {
		// Matches the serialized field including the comma after it. Latitude 10.5 matches
		// "latitude":10.5, but not a post with 110.5 or 10.55.
		return posts().stream().anyMatch(p -> p.contains("\"latitude\":" + latitude + ","));
	}

	/**
	 * Parses the post at that index and reads its latitude. It throws if fewer posts exist.
	 */
	private double latitude(int post) throws Exception {
		return new JSONObject(posts().get(post)).getDouble("latitude");
	}

	@Test
	public void fixesOfBothPendingIntentServicesArePosted() throws Exception {
		signIn();
		start(new Intent(app, LocationUpdateService.class));
		// back to back: each fix is posted once, whichever post ends first
		fix(SLCPendingIntentService.class, 10.5);
		fix(IntervalPendingIntentService.class, 11.5);
		// The test waits for both posts before checking their content, since either post may
		// finish first.
		waitFor(() -> posts().size() == 2);
		assertTrue(posted(10.5) && posted(11.5));
		// Whichever post came first, a fix from a pending-intent service is reported as static.
		assertEquals("static", new JSONObject(posts().get(0)).getString("report_type"));
		// the fixes are handed on inside this app only
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertEquals(app.getPackageName(), sent.getPackage());
	}

	@Test
	public void failedPostsAreKeptUpToTheBoundAndSentOnceAfterTheNextSuccess() throws Exception {
		signIn();
		start(new Intent(app, LocationUpdateService.class));
		// A wrong token makes every post fail while fixes keep arriving.
		MySharedPreference.putString("app_token", "wrong", app);
		int max = AppConstants.APP_MAX_QUEUE_SIZE;
		// Two fixes more than the bound are sent. If the bound were 3, fixes 1.5 to 5.5 would all
		// fail, and after the next success the posts would be 50.5, 1.5, 2.5 and 3.5, with 4.5 and
		// 5.5 dropped.
		for (int i = 1; i <= max + 2; i++) {
			fix(SLCPendingIntentService.class, i + 0.5);
			final int tries = i;
			// Requests ending in the device id are counted, so fix i has been tried before fix i+1
			// is sent.
			waitFor(() -> SERVER.getRequests().stream().filter(r -> r.endsWith("/Id/" + key)).count() == tries);
		}
		assertEquals(0, posts().size());
		// With the valid token restored, the next successful post also sends the kept fixes.
		MySharedPreference.putString("app_token", TestSupport.token(email, PW), app);
		fix(SLCPendingIntentService.class, 50.5);
		waitFor(() -> posts().size() == max + 1);
		// the new fix first, then the kept ones oldest first; those beyond the bound were dropped
		assertEquals(50.5, latitude(0), 0);
		for (int i = 1; i <= max; i++)
			assertEquals(i + 0.5, latitude(i), 0);
		// the next fixes are posted alone: the kept ones were sent once, none beyond the bound
		fix(SLCPendingIntentService.class, 60.5);
		waitFor(() -> posted(60.5));
		fix(SLCPendingIntentService.class, 70.5);
		waitFor(() -> posted(70.5));
		// That is max + 1 posts from the flush plus the two single posts that followed.
		assertEquals(max + 3, posts().size());
	}

	@Test
	@Config(instrumentedPackages = "com.google.android.gms.location", shadows = FusedClient.class)
	public void updatesRenewedOnChangedSettingsAndRemovedWhenPostingIsOff() {
		// There is no signIn: posting is allowed directly in preferences, and the shadowed client
		// never contacts a server.
		MySharedPreference.putBoolean("app_location_posting_allowed", true, app);
		MySharedPreference.putString("app_reporting_time", "SLC", app);
		ServiceController<LocationUpdateService> service = start(new Intent(app, LocationUpdateService.class));
		// A second plain start command is sent. After both commands the client has seen one
		// removal for each target and one SLC request.
		service.withIntent(new Intent(app, LocationUpdateService.class)).startCommand(0, 2);
		assertEquals(Arrays.asList("remove SLC", "remove Interval", "request SLC 300000"), FusedClient.CALLS);
		FusedClient.CALLS.clear();
		// "15" adds an Interval request of 15 × 60000 = 900000 ms next to the SLC request, once
		// the command says the settings changed.
		MySharedPreference.putString("app_reporting_time", "15", app);
		service.withIntent(new Intent(app, LocationUpdateService.class).putExtra("app_settings_changed", true)).startCommand(0, 3);
		assertEquals(Arrays.asList("remove SLC", "remove Interval", "request SLC 300000", "request Interval 900000"),
				FusedClient.CALLS);
		FusedClient.CALLS.clear();
		MySharedPreference.putBoolean("app_location_posting_allowed", false, app);
		// With posting off, the service removes both update requests, requests nothing and stops
		// itself.
		service.withIntent(new Intent(app, LocationUpdateService.class)).startCommand(0, 4);
		assertEquals(Arrays.asList("remove SLC", "remove Interval"), FusedClient.CALLS);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void bootAndTheRestartReceiverStartTheService() throws Exception {
		signIn();
		// The boot broadcast marks the start as a device restart and queues a service start.
		// Starting that service clears the mark.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LocationUpdateService.isFromRestartDevice);
		start(shadowOf(app).getNextStartedService());
		assertFalse(LocationUpdateService.isFromRestartDevice);
		// The explicit broadcast to BroadCastReceiver stops the running service and queues a new
		// start.
		app.sendBroadcast(new Intent(app, BroadCastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		start(shadowOf(app).getNextStartedService());
	}

	@Test
	public void checkInPostsTheSavedLocationAndLoginShowsTheAnswer() throws Exception {
		signIn();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View checkIn = login.findViewById(R.id.loginCheckInBtn);
		// no saved location: nothing posted, Login says so and lets the user try again
		checkIn.performClick();
		// The check-in starts the service with the checkin extra, and the test runs that command
		// itself.
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue(intent.getBooleanExtra("checkin", false));
		ServiceController<LocationUpdateService> service = start(intent);
		String unavailable = app.getString(R.string.location_unavailable_error);
		waitFor(() -> unavailable.equals(dialogText()));
		assertTrue(checkIn.isEnabled());
		login.removeDialog(1);
		// Now a saved fix exists. The same service controller takes the second check-in as start
		// id 2.
		MapService.saveLocation(app, location(12.5));
		checkIn.performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> "Location received.".equals(dialogText()));
		assertEquals("checkin", new JSONObject(posts().get(0)).getString("report_type"));
		assertEquals(12.5, latitude(0), 0);
		// posted: the broadcast's LocationPostedSuccessfuly keeps the button off
		assertFalse(checkIn.isEnabled());
	}

	/** The host's part: Play services hands a recognized activity to the service; waits until it is handled. */
	private void recognize(ServiceController<ActivityRecognitionIntentService> service, int type, int confidence) {
		// Notifications are counted first. Every handled result, reported or not, is expected to
		// add exactly one notification, and that is how the helper knows the service has finished
		// with it.
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		int shown = shadowOf(nm).getAllNotifications().size();
		// The result is built with the detected activity, a time of 1000 and an elapsed time of
		// 1000, under the activity result extra key.
		service.withIntent(new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
				new ActivityRecognitionResult(new DetectedActivity(type, confidence), 1000, 1000))).startCommand(0, 1);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == shown + 1);
	}

	@Test
	public void aChangedMovingActivityIsReportedWithANotification() throws Exception {
		signIn();
		MapService.saveLocation(app, location(12.5));
		ServiceController<ActivityRecognitionIntentService> service = Robolectric.buildService(ActivityRecognitionIntentService.class).create();
		// A saved location exists first. IN_VEHICLE at 80 is the first moving activity and is
		// reported as code 101.
		recognize(service, DetectedActivity.IN_VEHICLE, 80);
		waitFor(() -> SERVER.getActivityCodes(key).size() == 1);
		assertEquals("101", SERVER.getActivityCodes(key).get(0));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The notification text is the activity's type value (0 for IN_VEHICLE), the code sent and
		// the confidence.
		assertEquals("activity type : 0 101 80", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		// not reported: confidence under 75, the same activity again, not moving
		recognize(service, DetectedActivity.ON_BICYCLE, 74);
		recognize(service, DetectedActivity.IN_VEHICLE, 100);
		recognize(service, DetectedActivity.STILL, 100);
		recognize(service, DetectedActivity.UNKNOWN, 100);
		recognize(service, DetectedActivity.TILTING, 100);
		// ON_FOOT at exactly 75 is reported as 103, so the confidence bound is inclusive.
		recognize(service, DetectedActivity.ON_FOOT, 75);
		// walking is on foot too: no change to report
		recognize(service, DetectedActivity.WALKING, 90);
		// A vehicle after on foot is a change, so it is reported again as 101.
		recognize(service, DetectedActivity.IN_VEHICLE, 90);
		// The test waits for at least three codes, and the exact list check then also proves that
		// nothing else was sent.
		waitFor(() -> SERVER.getActivityCodes(key).size() >= 3);
		assertEquals(Arrays.asList("101", "103", "101"), SERVER.getActivityCodes(key));
	}

	@Test
	public void stillResultsAnHourApartCountAsALongGapAndPushTheLocation() throws Exception {
		signIn();
		MapService.saveLocation(app, location(13.5));
		MySharedPreference.putString("current_custom_min_time", "Movement Interval", app);
		ServiceController<LocationUpdateService> location = Robolectric.buildService(LocationUpdateService.class).create();
		// Registers the created service's binder, so a bindService call from the recognition
		// service reaches this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdateService.class),
				location.get().onBind(null));
		ServiceController<ActivityRecognitionIntentService> service = Robolectric.buildService(ActivityRecognitionIntentService.class).create();
		// every eighth STILL result after a gap of ten minutes or more asks the service for a push
		for (int i = 0; i < 8; i++) {
			// The time is reset to 61 minutes ago before each result, so each of the eight results
			// sees a gap of more than an hour.
			MySharedPreference.putLong("still_last_time", System.currentTimeMillis() - 61 * 60000L, app);
			recognize(service, DetectedActivity.STILL, 90);
		}
		// The push posts the saved 13.5 fix as a static report.
		waitFor(() -> posted(13.5));
		assertEquals("static", new JSONObject(posts().get(0)).getString("report_type"));
	}
}
