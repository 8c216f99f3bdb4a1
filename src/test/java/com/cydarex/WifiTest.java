package com.cydarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cydarex.services.WifiScanService;
import com.cydarex.ui.activities.EnableWifiAlert;
import com.cydarex.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Wi-Fi off alerts, and WifiScanService as a helper. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	static final String BASE = TestSupport.SERVER.getBaseUrl();

	private static void wifiState(Application app, int state) {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean wifiAlertShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains("Wi-Fi");
	}

	@Test
	public void wifiOffAsksToTurnItOn() {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifiState(app, WifiManager.WIFI_STATE_ENABLED);
		assertNull(shadowOf(app).getNextStartedActivity());
		wifi.setWifiEnabled(false);
		wifiState(app, WifiManager.WIFI_STATE_DISABLED);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(EnableWifiAlert.class.getName(), started.getComponent().getClassName());
		ActivityController<EnableWifiAlert> alert = Robolectric.buildActivity(EnableWifiAlert.class, started).setup();
		assertTrue(wifiAlertShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(alert.get().isFinishing());
		// Login asks too while Wi-Fi is off ("No" leaves it off), and not while it is on
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertFalse(wifiAlertShown());
		wifi.setWifiEnabled(false);
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertTrue(wifiAlertShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void scanServiceReportsTheScanResultOrTheTimeout() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		List<Boolean> reports = new ArrayList<Boolean>();
		WifiScanService scan = new WifiScanService(app, 30000);
		scan.setServiceResultListener(reports::add);
		scan.start();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// results in time: reported once, the alarm cancelled
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList(true), reports);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// no results: the alarm, due after the timeout, starts the service, which reports false
		long now = System.currentTimeMillis();
		new WifiScanService(app, 30000).start();
		ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		assertEquals(now + 30000, due.getTriggerAtMs(), 1000);
		alarms.fireAlarm(due);
		Intent started = shadowOf(app).getNextStartedService();
		WifiScanService timedOut = Robolectric.buildService(WifiScanService.class, started).create().startCommand(0, 1).get();
		assertEquals(Arrays.asList(true, false), reports);
		// the timeout ended the scan: a late result is not reported, and the service stopped
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(true, false), reports);
		assertTrue(shadowOf(timedOut).isStoppedBySelf());
	}
}
