/*
 * Checks how the receiver for the IPTV app's broadcasts hands the network over and back. entering
 * takes down PPPoE or Wi-Fi in favour of Ethernet, and configurenework stores the app's DHCP
 * parameter and sets address mode 0. leaving restores the earlier selection, address mode, dial-up
 * and network preference. The three scenarios run in order in one test, so each starts from the
 * settings the one before left, with only the keys it needs rewritten.
 */
package com.syvovio.inface.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ethernet.EthernetManager;
import android.net.pppoe.PppoeManager;
import android.net.wifi.VendorWifi;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdApkMessageReceiverTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ContentResolver mSettings = mApp.getContentResolver();

	/**
	 * Builds the action from the verb and then idles the main looper, so the receiver has finished
	 * when this returns. A null dhcp leaves the extra out entirely.
	 */
	private void send(String what, String dhcp) {
		Intent intent = new Intent("com.syvovio.dmt.thirdapk." + what + ".action");
		if (dhcp != null)
			intent.putExtra("DHCP_PARAMETER", dhcp);
		mApp.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int secure(String key) {
		// -1 marks a key that has never been written.
		return Settings.Secure.getInt(mSettings, key, -1);
	}

	@Test
	public void handsTheNetworkToTheIptvAppAndBack() {
		EthernetManager ethernet = new NetworkHost(mApp).ethernet;
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		PppoeManager pppoe = PppoeManager.getInstance();

		// PPPoE with auto dial: dropped while the IPTV app runs, dialled again with its account.
		Settings.Secure.putInt(mSettings, NetworkDataDef.NETWORK_SELECT, 2);
		Settings.Secure.putInt(mSettings, NetworkDataDef.NETWORK_DIAL_FUNCTION, 1);
		Settings.Secure.putString(mSettings, NetworkDataDef.NETWORK_DIAL_ACCOUNT, "tv-user");
		// PPPoE is up before entering, so the next assertion shows that the receiver dropped it.
		pppoe.setPppoeStatus("connected");
		send("entering", null);
		assertEquals("disconnected", pppoe.getPppoeStatus());
		send("configurenework", "option60=iptv");
		assertEquals("option60=iptv", Settings.Secure.getString(mSettings, "DHCP_PARAMETER"));
		// The address mode becomes 0 once the DHCP parameter arrives; the third block starts from
		// 1 to show it is put back.
		assertEquals(0, secure(NetworkDataDef.NETWORK_IPSET_TYPE));
		send("leaving", null);
		// leaving stores the literal string "null", not a removed key.
		assertEquals("null", Settings.Secure.getString(mSettings, "DHCP_PARAMETER"));
		assertEquals(2, secure(NetworkDataDef.NETWORK_SELECT));
		// With auto dial (DIAL_FUNCTION 1) it dials again with the stored account, so the status
		// is connecting and the user is tv-user.
		assertEquals("connecting", pppoe.getPppoeStatus());
		assertEquals("tv-user", pppoe.getUserName());

		// Wi-Fi: taken down for Ethernet, then back on and preferred.
		Settings.Secure.putInt(mSettings, NetworkDataDef.NETWORK_SELECT, 1);
		VendorWifi.setDevice(true);
		wifi.setWifiEnabled(true);
		ethernet.setEnabled(false);
		send("entering", null);
		// entering turns Wi-Fi off and Ethernet on (state 2), although Ethernet had been disabled.
		assertFalse(wifi.isWifiEnabled());
		assertEquals(2, ethernet.getState());
		send("leaving", null);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, secure(NetworkDataDef.NETWORK_SELECT));
		// Wi-Fi is enabled again and becomes the preferred network because NETWORK_SELECT was 1
		// before entering.
		assertEquals(ConnectivityManager.TYPE_WIFI, cm.getNetworkPreference());

		// Ethernet with a static address: the IPTV app's DHCP gives way to it again.
		Settings.Secure.putInt(mSettings, NetworkDataDef.NETWORK_SELECT, 0);
		// The static mode is saved before entering, so leaving can restore it after
		// configurenework has set 0.
		Settings.Secure.putInt(mSettings, NetworkDataDef.NETWORK_IPSET_TYPE, 1);
		send("entering", null);
		send("configurenework", "option60=iptv");
		assertEquals(0, secure(NetworkDataDef.NETWORK_IPSET_TYPE));
		send("leaving", null);
		assertEquals(1, secure(NetworkDataDef.NETWORK_IPSET_TYPE));
		assertEquals(0, secure(NetworkDataDef.NETWORK_SELECT));
		assertEquals(ConnectivityManager.TYPE_ETHERNET, cm.getNetworkPreference());
	}
}
