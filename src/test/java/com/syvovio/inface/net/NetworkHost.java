/*
 * Drives the network monitor under Robolectric from outside. The constructor registers a test
 * EthernetManager as the "ethernet" system service, and boot() sends BOOT_COMPLETED and then finds
 * the monitor's thread by what it is sleeping in. change() applies one change to the cable, the
 * dongle, PPPoE, the scan results or the IPTV broadcasts, republishes the connectivity view and
 * forces one poll. Calls must go in order: construct, boot(), then change() or poll(), and
 * powerOff() last, since those use the thread boot() found. mLink and mWifi carry the last cable
 * and Wi-Fi states between changes.
 */
package com.syvovio.inface.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Test and start helper, the TV's part for the network monitor: hands the Ethernet stand-in over as
 * the "ethernet" service, boots, reports the vendor stack's state changes and the IPTV app's
 * broadcasts, and moves the monitor's clock past its waits.
 */
public final class NetworkHost {
	/**
	 * Public so tests can switch Ethernet's enabled state and link directly; the constructor
	 * registers this same instance, so the code under test sees those changes.
	 */
	public final EthernetManager ethernet = new EthernetManager();
	private final Application mApp;
	/**
	 * Set only by boot(); poll() and powerOff() dereference it, so they need a successful boot()
	 * first.
	 */
	private Thread mMonitor;
	/**
	 * Both start false and are republished on every change, so a pppoe, scan or iptv step keeps
	 * the networks as the last link and wifi steps left them.
	 */
	private boolean mLink, mWifi;

	public NetworkHost(Application app) {
		mApp = app;
		// Must happen before boot(), so that the code that looks up the "ethernet" service gets
		// this instance.
		shadowOf(app).setSystemService("ethernet", ethernet);
	}

	/** Sends BOOT_COMPLETED and finds the monitor's thread in its first wait. */
	public void boot() throws InterruptedException {
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the boot receiver on the main looper; the monitor thread it starts is then searched
		// for from this thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Scans all threads every 20 ms, for up to 500 tries (about 10 s). A thread matches when
		// the frame that called sleep belongs to a class whose name ends with
		// NetworkMonitorThread. The loop ends as soon as a scan sets mMonitor.
		for (int i = 0; mMonitor == null; i++) {
			if (i == 500)
				throw new IllegalStateException("no network monitor started at boot");
			Thread.sleep(20);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (sleepingIn(t) != null && sleepingIn(t).getClassName().endsWith("NetworkMonitorThread"))
					mMonitor = t;
		}
	}

	/** The monitor runs until power-off: end it, so that it acts in no later test. */
	@SuppressWarnings("deprecation")
	public void powerOff() {
		// An interrupt only ends the monitor's current wait (see poll), so the thread is stopped
		// outright.
		mMonitor.stop();
	}

	/** The frame that called Thread.sleep, while t sleeps. */
	private static StackTraceElement sleepingIn(Thread t) {
		// Returns null unless t is in TIMED_WAITING with sleep on top of its stack and no pending
		// interrupt. A set interrupt flag means the wait is about to end, so such a thread does
		// not yet count as waiting.
		StackTraceElement[] stack = t.getStackTrace();
		if (t.isInterrupted() || t.getState() != Thread.State.TIMED_WAITING || stack.length < 2
				|| !stack[0].getMethodName().equals("sleep"))
			return null;
		// stack[1] is the caller of sleep, so its class and method name tell which wait the thread
		// is in.
		return stack[1];
	}

	/** Moves the monitor's clock past its wait: it polls once and waits again. */
	public void poll() throws InterruptedException {
		// Ending the current sleep stands in for the monitor's wait having elapsed.
		mMonitor.interrupt();
		// Checks every 20 ms with no time limit. It returns only once the monitor sleeps in run()
		// again, that is, once one poll cycle is done, and throws if the thread has died.
		while (true) {
			Thread.sleep(20);
			if (!mMonitor.isAlive())
				throw new IllegalStateException("the network monitor has died");
			StackTraceElement at = sleepingIn(mMonitor);
			if (at != null && at.getMethodName().equals("run"))
				return;
			// A sleep called from switchNetworkType is a wait inside the poll, not the one between
			// polls, so it is cut short too and the loop keeps waiting for run().
			if (at != null && at.getMethodName().equals("switchNetworkType"))
				mMonitor.interrupt(); // its 5 s wait for an unconfigured Wi-Fi
		}
	}

	/** The host's networks, named as the TV names them. */
	public void network(boolean ethernetUp, boolean wifiUp) {
		// Publishes three NetworkInfo entries, all available: mobile is never connected, and Wi-Fi
		// and Ethernet are connected as the flags say.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		String[] names = { "MOBILE", "WIFI", "ETH" };
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET };
		boolean[] up = { false, wifiUp, ethernetUp };
		for (int i = 0; i < 3; i++) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, types[i], 0, true, up[i]);
			// Set by reflection so that getTypeName() returns MOBILE, WIFI or ETH as the TV names
			// them.
			ReflectionHelpers.setField(info, "mTypeName", names[i]);
			cm.setNetworkInfo(types[i], info);
			// Each entry becomes active in turn, so after the loop the active network is always
			// the ETH entry, whether it is up or not.
			cm.setActiveNetworkInfo(info);
		}
	}

	/**
	 * One change, then the monitor's next poll: link=on|off (the cable), wifi=off|on|connected (the
	 * dongle), scan=NAME:LEVEL (the Wi-Fi's scan results), pppoe=STATUS, iptv=entering|leaving|configurenework[:DHCP parameter].
	 */
	public void change(String step) throws InterruptedException {
		// Splits at the first '=' only. An unknown key passes every branch, but the step still
		// republishes the networks and polls.
		String[] kv = step.trim().split("=", 2);
		if (kv[0].equals("link")) {
			// Any value other than "on" counts as cable out.
			mLink = kv[1].equals("on");
			ethernet.setLinkStatus(mLink);
		} else if (kv[0].equals("wifi")) {
			// The dongle is present for both on and connected, but only connected marks Wi-Fi as
			// up in the next network() call.
			VendorWifi.setDevice(!kv[1].equals("off"));
			mWifi = kv[1].equals("connected");
		} else if (kv[0].equals("pppoe")) {
			PppoeManager.getInstance().setPppoeStatus(kv[1]);
		} else if (kv[0].equals("scan")) {
			// the networks that the Wi-Fi finds (NAME:LEVEL); the scan answers, and 5 s more pass
			// so that the reminder's 15 s wait ends with this step's
			String[] ap = kv[1].split(":");
			// Builds a single result; an SSID containing ':' would shift LEVEL out of ap[1], and a
			// non-integer LEVEL makes parseInt throw.
			ScanResult result = new ScanResult();
			result.SSID = ap[0];
			// [ESS] with no security flags is an open network in Android's capabilities format.
			result.capabilities = "[ESS]";
			result.level = Integer.parseInt(ap[1]);
			shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setScanResults(new java.util.ArrayList<>(Arrays.asList(result)));
			mApp.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		} else if (kv[0].equals("iptv")) {
			// Splits at the first ':' only, so the DHCP parameter may contain colons, and without
			// one the extra is "". E.g. iptv=configurenework:option60=iptv sends
			// ...configurenework.action with DHCP_PARAMETER "option60=iptv".
			String[] action = kv[1].split(":", 2);
			mApp.sendBroadcast(new Intent("com.syvovio.dmt.thirdapk." + action[0] + ".action")
					.putExtra("DHCP_PARAMETER", action.length > 1 ? action[1] : ""));
		}
		// Runs after every step, with the stored flags rather than only the one just changed.
		network(mLink, mWifi);
		// past the monitor's 10 s wait after the IPTV app leaves
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The interrupt comes only after time has moved, so the one poll it triggers sees the new
		// state.
		poll();
	}

	/** The monitor's last sticky report, or 0. */
	public int reported() {
		// A null receiver registers nothing and only returns the current sticky broadcast, if
		// there is one.
		Intent sticky = mApp.registerReceiver(null, new IntentFilter(NetworkSmartSwitchMonitorService.NETWORK_SMARTSWITCH_STATE_CHANGED_ACTION));
		// Gives 0 both when no sticky broadcast exists and when it lacks the extra.
		return sticky == null ? 0 : sticky.getIntExtra("ETHERNET_state", 0);
	}

	/**
	 * The NETWORK_SELECT secure setting, or -1 if nothing has written it.
	 */
	public int selected() {
		return Settings.Secure.getInt(mApp.getContentResolver(), NetworkDataDef.NETWORK_SELECT, -1);
	}
}
