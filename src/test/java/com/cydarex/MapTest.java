/*
 * Robolectric tests for the map tab: each signs up a fresh account on the test server, opens
 * MapLocationActivity inside a TabActivity on the Map tab, and drives it through saved
 * preferences, button clicks and simulated location fixes. The shared view field holds the MapView
 * of the activity openMap built last, so every assertion on it must come after openMap. One test
 * makes the platform Geocoder fail, so MapService has to get its address from the test server's
 * geocode endpoint, and then checks what it saves and broadcasts.
 */
package com.cydarex;

import static com.cydarex.TestSupport.SERVER;
import static com.cydarex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydarex.constants.AppConstants;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.MapService;
import com.cydarex.ui.activities.MapLocationActivity;
import com.cydarex.ui.activities.TabActivity;
import com.cydarex.ui.maplocation.BalloonOverlayView;
import com.cydarex.ui.maplocation.BuildingsOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** The map tab and MapService. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static final String BASE = SERVER.getBaseUrl();
	/**
	 * Robolectric application used for preferences and intents, and through its shadow for the
	 * services started and broadcasts sent.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** The host's part: a device without a geocoder backend, where the platform Geocoder throws. */
	@Implements(Geocoder.class)
	public static class NoGeocoderService {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			throw new IOException("Service not Available");
		}
	}

	/**
	 * MapView found by openMap; it is reassigned on each call, so it always belongs to the latest
	 * activity.
	 */
	MapView view;

	/**
	 * Registers and signs in a new account, builds the tab host on the Map tab (index 1), then
	 * builds and sets up MapLocationActivity as that tab's child and records its MapView.
	 */
	MapLocationActivity openMap() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.signIn(email, "secret1", TestSupport.register(email, "secret1"), true);
		TabActivity tab = Robolectric.buildActivity(TabActivity.class,
				new Intent(app, TabActivity.class).putExtra("TabIndex", 1).putExtra("TabName", "Map")).setup().get();
		ActivityController<MapLocationActivity> c = Robolectric.buildActivity(MapLocationActivity.class);
		// The tab is set as parent before setup, so the lifecycle calls made by setup already see
		// it. Tests reach the shared header buttons through map.getParent().
		shadowOf(c.get()).setParent(tab);
		MapLocationActivity map = c.setup().get();
		view = map.findViewById(R.id.mapview);
		return map;
	}

	static GeoPoint point(double lat, double lng) {
		// The coordinate is rounded through float, the way a value stored with putFloat comes
		// back, and then truncated to micro-degrees. The expected point then carries the same
		// rounding as a coordinate that went through a float preference, so equals can match the
		// map centre.
		return new GeoPoint((int) ((double) (float) lat * 1e6), (int) ((double) (float) lng * 1e6));
	}

	@Test
	public void savedLocationShownWithItsBalloon() throws Exception {
		MySharedPreference.putFloat("old_loaction_latitude", 48.8584f, app);
		MySharedPreference.putFloat("old_loaction_longitude", 2.2945f, app);
		MySharedPreference.putString("old_loaction_address", "Champ de Mars, Paris", app);
		openMap();
		GeoPoint p = point(48.8584, 2.2945);
		// The centre and the single overlay both appear asynchronously, so both must hold before
		// the overlay at index 0 is cast.
		waitFor(() -> p.equals(view.getMapCenter()) && view.getOverlays().size() == 1);
		assertEquals(14, view.getZoomLevel());

		BuildingsOverlay marker = (BuildingsOverlay) view.getOverlays().get(0);
		// Tapping the marker at its own point must report the tap as handled. The balloon is then
		// read as the MapView's last child.
		assertTrue(marker.onTap(p, view));
		BalloonOverlayView balloon = (BalloonOverlayView) view.getChildAt(view.getChildCount() - 1);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		// The title is fixed text, while the snippet is the saved address.
		assertEquals("Current Location", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Champ de Mars, Paris",
				((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
	}

	@Test
	public void mapTypeButtonsSwitchTheMode() throws Exception {
		MapLocationActivity map = openMap();
		View satellite = map.findViewById(R.id.btn_satellite), hybrid = map.findViewById(R.id.btn_hybrid),
				standard = map.findViewById(R.id.btn_map);
		// Satellite mode turns on the satellite view alone and selects only its own button.
		satellite.performClick();
		assertTrue(view.isSatellite() && !view.isTraffic() && !view.isStreetView());
		assertTrue(satellite.isSelected() && !standard.isSelected() && !hybrid.isSelected());
		// After the looper idles, the standard button is not yet clickable. The wait below
		// advances the main looper clock by 300 ms on each try until it is clickable again.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(standard.isClickable());
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return standard.isClickable();
		});
		hybrid.performClick();
		// Hybrid turns on satellite, traffic and street view together.
		assertTrue(view.isSatellite() && view.isTraffic() && view.isStreetView() && hybrid.isSelected());
		standard.performClick();
		// Standard clears all three modes.
		assertTrue(!view.isSatellite() && !view.isTraffic() && !view.isStreetView() && standard.isSelected());
	}

	@Test
	public void limitedAccountSeesPortalButtonAndBenefits() throws Exception {
		MapLocationActivity map = openMap();
		// The portal button sits in the tab's header, so it is found through the parent rather
		// than the map activity.
		View portal = map.getParent().findViewById(R.id.header_right_btn);
		waitFor(() -> portal.getVisibility() == View.VISIBLE);
		portal.performClick();
		// The benefits container opens while the zoom controls hide, and a back press reverses
		// both instead of leaving the activity.
		waitFor(() -> map.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, map.findViewById(R.id.layout_zoom).getVisibility());
		assertTrue(shadowOf((WebView) map.findViewById(R.id.portalBenifitsTxt)).getLastLoadDataWithBaseURL().data
				.contains("Choose your own reporting interval"));
		map.onBackPressed();
		assertEquals(View.GONE, map.findViewById(R.id.container).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.layout_zoom).getVisibility());
	}

	/** Refresh: MapService takes one fix, saves it, looks its address up (ReverseGeocode: no Geocoder here), broadcasts. */
	@Test
	@Config(shadows = NoGeocoderService.class)
	public void refreshRunsMapServiceWhichSavesFixAndAddress() throws Exception {
		MapLocationActivity map = openMap();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled on the shadow LocationManager, so the service has a provider whose fixes
		// can be simulated.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The left header button triggers the refresh. The test only sees the start intent and
		// must build MapService itself from it.
		map.getParent().findViewById(R.id.header_left_btn).performClick();
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(MapService.class.getName(), started[0].getComponent().getClassName());

		// Only create() is run and no start command is sent, so the fix below reaches the service
		// through what create() set up.
		ServiceController<MapService> service = Robolectric.buildService(MapService.class, started[0]).create();
		assertTrue(AppConstants.IsServiceAlreadyRunning);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5007);
		fix.setLongitude(-0.1246);
		fix.setSpeed(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		GeoPoint p = point(51.5007, -0.1246);
		waitFor(() -> p.equals(view.getMapCenter()));

		assertEquals(51.5007f, MySharedPreference.getFloat("old_loaction_latitude", 0f, app), 0f);
		// A speed set to 10 is expected back as 36, which is the set value times 3.6.
		assertEquals(36f, MySharedPreference.getFloat("old_loaction_speed", 0f, app), 0.001f);
		assertEquals("gps", MySharedPreference.getString("old_loaction_provider", "", app));
		// With the Geocoder failing, the expected address is the coordinates followed by four
		// empty fields, and the server's geocode endpoint must have been called.
		assertEquals("Near 51.5007, -0.1246, , , ", MySharedPreference.getString("old_loaction_address", "", app));
		assertTrue(SERVER.getRequests().contains("GET /maps/api/geocode/json"));
		// found ends up holding the last intentServiceReceiver broadcast.
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("intentServiceReceiver"))
				found = i;
		assertTrue(found.getBooleanExtra("LocationFound", false));
		// Destroying the service clears the already-running flag again.
		service.destroy();
		assertFalse(AppConstants.IsServiceAlreadyRunning);
	}
}
