/*
 * Boots the network monitor through NetworkHost for every test. The tests check that cable and
 * dongle changes switch the device to the link that is up, unless NET_STATE 0 turns that off, and
 * that the Wi-Fi reminder notification follows scan results at most five times. PPPoE is set
 * disconnected before each boot. Each test ends by stopping the monitor's thread so that it cannot
 * act in the next one.
 */
package com.syvovio.inface.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.pppoe.PppoeManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkSmartSwitchMonitorServiceTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final NetworkHost mHost = new NetworkHost(mApp);

	@Before
	public void boot() throws Exception {
		// Set before boot, so the monitor's first poll already sees PPPoE down.
		PppoeManager.getInstance().setPppoeStatus("disconnected");
		mHost.boot();
	}

	@After
	public void powerOff() {
		mHost.powerOff();
	}

	@Test
	public void switchesToTheLinkThatIsUp() throws Exception {
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Cable in and connected, Ethernet switched off: it comes back on and is preferred.
		mHost.ethernet.setEnabled(false);
		// The dongle step goes first so that the link step's poll sees cable in and no Wi-Fi
		// together.
		mHost.change("wifi=off");
		mHost.change("link=on");
		// State 2 follows Ethernet being switched back on; the last block shows that
		// setEnabled(false) leaves 1.
		assertEquals(2, mHost.ethernet.getState());
		// Selection 0 goes with Ethernet and 1 with Wi-Fi, matching the preference each block
		// asserts.
		assertEquals(0, mHost.selected());
		assertEquals(ConnectivityManager.TYPE_ETHERNET, cm.getNetworkPreference());
		assertEquals(NetworkSmartSwitchMonitorService.NETWORK_STATUS_CONNECTED_ONLY_ETHERNET, mHost.reported());

		// Cable out, Wi-Fi dongle in but not yet set up: Wi-Fi is switched back on.
		wifi.setWifiEnabled(false);
		// on means the dongle is present but not connected, so the report below is linked-only,
		// not connected.
		mHost.change("wifi=on");
		mHost.change("link=off");
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, mHost.selected());
		assertEquals(NetworkSmartSwitchMonitorService.NETWORK_STATUS_LINKED_ONLY_WIFI, mHost.reported());

		// With smart switching off (NET_STATE 0) a new state changes nothing.
		Settings.Secure.putInt(mApp.getContentResolver(), "NET_STATE", 0);
		mHost.ethernet.setEnabled(false);
		mHost.change("wifi=off");
		mHost.change("link=on");
		// Ethernet stays at the disabled state 1, and selection and report keep the values the
		// Wi-Fi block left, so nothing was switched.
		assertEquals(1, mHost.ethernet.getState());
		assertEquals(1, mHost.selected());
		assertEquals(NetworkSmartSwitchMonitorService.NETWORK_STATUS_LINKED_ONLY_WIFI, mHost.reported());
	}

	@Test
	public void remindsToSetUpWifiAtMostFiveTimes() throws Exception {
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Announces the Wi-Fi dongle as plugged in before any scan arrives.
		mApp.sendBroadcast(new Intent("android.net.wifi.device.plugin.syvovio.Action"));
		int shown = 0;
		Notification last = null;
		// Runs six rounds: one scan, then 15 s on the main looper, which is the reminder's wait.
		// cancelAll between rounds makes size() == 1 count only the current round's notification.
		for (int i = 0; i < 6; i++) {
			ScanResult ap = new ScanResult();
			ap.SSID = "living-room";
			ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
			ap.level = -60; // dBm, as Android reports it
			ArrayList<ScanResult> results = new ArrayList<ScanResult>();
			results.add(ap);
			shadowOf(wifi).setScanResults(results);
			mApp.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			if (shadowOf(nm).size() == 1) {
				shown++;
				last = shadowOf(nm).getAllNotifications().get(0);
			}
			nm.cancelAll();
		}
		// The sixth scan shows nothing, so the count stops at five.
		assertEquals(5, shown);

		// Sending the last reminder's PendingIntent must start the menu service on its Wi-Fi
		// settings page.
		last.contentIntent.send();
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals("com.syvovio.menusetting.MenuService", started.getComponent().getClassName());
		assertEquals("MENU_WIFI_SET", started.getStringExtra("MenuSetting"));

		// Once Wi-Fi is connected the count starts again and no reminder shows.
		mApp.sendBroadcast(new Intent("android.net.wifi.connectedOK.syvovio.Action"));
		// The earlier scan results are still set, so only the connected broadcast differs from the
		// rounds above.
		mApp.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, shadowOf(nm).size());
		// The stored reminder count is reset to 0.
		assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(), "WIFI_TIPS_TIMES", -1));
	}
}
