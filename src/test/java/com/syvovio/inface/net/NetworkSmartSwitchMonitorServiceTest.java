package com.syvovio.inface.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ethernet.EthernetManager;
import android.net.pppoe.PppoeManager;
import android.net.wifi.ScanResult;
import android.net.wifi.VendorWifi;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkSmartSwitchMonitorServiceTest {

	private final EthernetManager mEthernet = new EthernetManager();
	private Application mApp;
	private Thread mMonitor;

	/** Hands the vendor Ethernet service over as the TV does, then boots. */
	@Before
	public void boot() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		shadowOf(mApp).setSystemService("ethernet", mEthernet);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		while (mMonitor == null) {
			Thread.sleep(20);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getState() == Thread.State.TIMED_WAITING && inFrame(t, "NetworkMonitorThread"))
					mMonitor = t;
		}
	}

	/** The monitor runs until power-off: end it, so that it acts in no later test. */
	@SuppressWarnings("deprecation")
	@After
	public void powerOff() {
		mMonitor.stop();
	}

	private static boolean inFrame(Thread t, String name) {
		for (StackTraceElement e : t.getStackTrace())
			if (e.getClassName().endsWith(name) || e.getMethodName().equals(name))
				return true;
		return false;
	}

	/** Moves the monitor's clock past its wait: it polls once and waits again. */
	private void poll() throws InterruptedException {
		mMonitor.interrupt();
		while (true) {
			Thread.sleep(20);
			if (mMonitor.isInterrupted() || mMonitor.getState() != Thread.State.TIMED_WAITING)
				continue;
			if (!inFrame(mMonitor, "switchNetworkType"))
				return;
			mMonitor.interrupt(); // its 5 s wait for an unconfigured Wi-Fi
		}
	}

	/** The host's networks, named as the TV names them. */
	private void network(boolean ethernet, boolean wifi) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		String[] names = { "MOBILE", "WIFI", "ETH" };
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET };
		boolean[] up = { false, wifi, ethernet };
		for (int i = 0; i < 3; i++) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, types[i], 0, true, up[i]);
			ReflectionHelpers.setField(info, "mTypeName", names[i]);
			cm.setNetworkInfo(types[i], info);
			cm.setActiveNetworkInfo(info);
		}
	}

	private int reported() {
		return mApp.registerReceiver(null, new IntentFilter("com.syvovio.network.status.smartswitcher"))
				.getIntExtra("ETHERNET_state", 0);
	}

	private int selected() {
		return Settings.Secure.getInt(mApp.getContentResolver(), "PROV_network_Select", -1);
	}

	@Test
	public void switchesToTheLinkThatIsUp() throws Exception {
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		PppoeManager.getInstance().setPppoeStatus("disconnected");
		// Cable in and connected, Ethernet switched off: it comes back on and is preferred.
		mEthernet.setLinkStatus(true);
		mEthernet.setEnabled(false);
		VendorWifi.setDevice(false);
		network(true, false);
		poll();
		assertEquals(2, mEthernet.getState());
		assertEquals(0, selected());
		assertEquals(ConnectivityManager.TYPE_ETHERNET, cm.getNetworkPreference());
		assertEquals(NetworkSmartSwitchMonitorService.NETWORK_STATUS_CONNECTED_ONLY_ETHERNET, reported());

		// Cable out, Wi-Fi dongle in but not yet set up: Wi-Fi is switched back on.
		wifi.setWifiEnabled(false);
		mEthernet.setLinkStatus(false);
		VendorWifi.setDevice(true);
		network(false, false);
		poll();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, selected());
		assertEquals(NetworkSmartSwitchMonitorService.NETWORK_STATUS_LINKED_ONLY_WIFI, reported());

		// With smart switching off (NET_STATE 0) a new state changes nothing.
		Settings.Secure.putInt(mApp.getContentResolver(), "NET_STATE", 0);
		mEthernet.setLinkStatus(true);
		mEthernet.setEnabled(false);
		VendorWifi.setDevice(false);
		network(true, false);
		poll();
		assertEquals(1, mEthernet.getState());
		assertEquals(1, selected());
		assertEquals(NetworkSmartSwitchMonitorService.NETWORK_STATUS_LINKED_ONLY_WIFI, reported());
	}

	@Test
	public void remindsToSetUpWifiAtMostFiveTimes() throws Exception {
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		mApp.sendBroadcast(new Intent("android.net.wifi.device.plugin.syvovio.Action"));
		int shown = 0;
		Notification last = null;
		for (int i = 0; i < 6; i++) {
			ScanResult ap = new ScanResult();
			ap.SSID = "living-room";
			ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
			ap.level = 90;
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
		assertEquals(5, shown);

		last.contentIntent.send();
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals("com.syvovio.menusetting.MenuService", started.getComponent().getClassName());
		assertEquals("MENU_WIFI_SET", started.getStringExtra("MenuSetting"));

		// Once Wi-Fi is connected the count starts again and no reminder shows.
		mApp.sendBroadcast(new Intent("android.net.wifi.connectedOK.syvovio.Action"));
		mApp.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(), "WIFI_TIPS_TIMES", -1));
	}
}
