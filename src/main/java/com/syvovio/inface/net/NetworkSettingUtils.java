/*
 * A singleton around the vendor network services for switching the TV's connection. It records the
 * chosen connect type and Ethernet mode in Settings.Secure and keeps a saved type-and-mode pair in
 * the private network_setting preferences. It also drives Ethernet, Wi-Fi, the connectivity
 * preference, DHCP+ parameters and PPPoE dial-up. Every call acts on the system service at once;
 * the class keeps no state beyond the context.
 */
package com.syvovio.inface.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.ethernet.EthernetManager;
import android.net.pppoe.PppoeManager;
import android.net.wifi.VendorWifi;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Network settings used while an IPTV app borrows the network. The connect type and Ethernet mode
 * live in Settings.Secure (the PROV_ keys that NetworkSmartSwitchMonitorService reads); the pair
 * saved for the IPTV app lives in this app's preferences.
 */
public class NetworkSettingUtils {
	private static final String PREFS_NAME = "network_setting";
	private static final String KEY_SAVE_NETWORK_TYPE = "save_network_type";
	private static final String KEY_SAVE_ETHERNET_MODE = "save_ethernet_mode";
	/** Settings.Secure key that the vendor DHCP client reads its DHCP+ parameters from. */
	private static final String DHCP_PLUS_PARAMETER = "DHCP_PARAMETER";

	private static NetworkSettingUtils sInstance;

	private final Context mContext;

	private NetworkSettingUtils(Context context) {
		mContext = context;
	}

	public static synchronized NetworkSettingUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetworkSettingUtils(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Hands the IPTV app's DHCP+ parameters ("null" to clear them) to the vendor DHCP client.
	 */
	public void setDhcpPlusMode(String dhcpCmd) {
		Settings.Secure.putString(mContext.getContentResolver(), DHCP_PLUS_PARAMETER, dhcpCmd);
	}

	/** 0: DHCP, 1: static. Ethernet is brought up in that mode. */
	public void setEthernetConnectMode(int mode) {
		Settings.Secure.putInt(mContext.getContentResolver(), NetworkDataDef.NETWORK_IPSET_TYPE, mode);
		EthernetManager ethernetManager = (EthernetManager) mContext
				.getSystemService(Context.ETHERNET_SERVICE);
		// Without an Ethernet service, only the setting is written.
		if (ethernetManager != null) {
			ethernetManager.setEnabled(true);
		}
	}

	public int getEthernetConnectMode() {
		// An unset value reads as 0, DHCP.
		return Settings.Secure.getInt(mContext.getContentResolver(), NetworkDataDef.NETWORK_IPSET_TYPE, 0);
	}

	/** 0: Ethernet, 1: Wi-Fi, 2: PPPoE. */
	public void setNetworkConnectType(int type) {
		Settings.Secure.putInt(mContext.getContentResolver(), NetworkDataDef.NETWORK_SELECT, type);
	}

	public int getNetworkConnectType() {
		// An unset value reads as 0, Ethernet.
		return Settings.Secure.getInt(mContext.getContentResolver(), NetworkDataDef.NETWORK_SELECT, 0);
	}

	public int getSaveNetworkType() {
		// Both saved values read as 0 until setSaveNetworkType has run.
		return getPrefs().getInt(KEY_SAVE_NETWORK_TYPE, 0);
	}

	public int getSaveEthernetMode() {
		return getPrefs().getInt(KEY_SAVE_ETHERNET_MODE, 0);
	}

	public void setSaveNetworkType(int type, int ethernetMode) {
		// commit writes both keys in one synchronous edit, so the type and the mode are stored
		// together before the call returns.
		getPrefs().edit().putInt(KEY_SAVE_NETWORK_TYPE, type)
				.putInt(KEY_SAVE_ETHERNET_MODE, ethernetMode).commit();
	}

	public boolean isWifiDongleExist() {
		// -1 from the vendor check means no Wi-Fi device; any other value counts as present.
		return VendorWifi.wifi0Check(getWifiManager()) != -1;
	}

	public void openWifi() {
		WifiManager wifiManager = getWifiManager();
		// Wi-Fi is switched on only when it is off, and a missing Wi-Fi service is skipped.
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * The vendor's switch of the internet connection in steps, used around the IPTV app: 1 brings
	 * Ethernet up, 2 takes Wi-Fi down, 3 takes Ethernet down again (Wi-Fi carries on).
	 */
	public void openInternetConnectSafety(int step) {
		EthernetManager ethernetManager = (EthernetManager) mContext
				.getSystemService(Context.ETHERNET_SERVICE);
		// Step 2 disables Wi-Fi and step 1 enables Ethernet. Step 3, like any other value,
		// disables Ethernet. Without an Ethernet service, only step 2 has an effect.
		if (step == 2) {
			getWifiManager().setWifiEnabled(false);
		} else if (ethernetManager != null) {
			ethernetManager.setEnabled(step == 1);
		}
	}

	/** A ConnectivityManager.TYPE_ value, e.g. 1 Wi-Fi or 9 Ethernet. */
	public void setNetworkPreference(int type) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.setNetworkPreference(type);
	}

	public void pppoeDialUp(String username, String password) {
		// Dialling goes through the vendor PppoeManager singleton, with the credentials passed on
		// as given.
		PppoeManager.getInstance().connectPppoe(username, password);
	}

	public void pppoeDialDown() {
		PppoeManager.getInstance().disconnectPppoe();
	}

	private WifiManager getWifiManager() {
		return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
