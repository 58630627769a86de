/*
 * Suspends the box's own network setup while another app takes over, and puts it back afterwards,
 * using three broadcast actions. On the entering action, the current connection type and Ethernet
 * mode go to NetworkSettingUtils, and Wi-Fi or PPPoE is shut down. On the leaving action, the
 * saved pair is read back and that connection is brought up again. On the configure action, the
 * app's DHCP parameter string is applied and Ethernet is switched to DHCP.
 */
package com.syvovio.inface.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ethernet.EthernetDevInfo;
import android.util.Log;

public class ThirdApkMessageReceiver extends BroadcastReceiver {
	static String TAG = "ThridApkReceiver";
	private Context mContext = null;
	public static final String THIRDAPK_ENTERING_BROADCAST_ACTION = "com.syvovio.dmt.thirdapk.entering.action";
	public static final String THIRDAPK_LEAVING_BROADCAST_ACTION = "com.syvovio.dmt.thirdapk.leaving.action";
	public static final String THIRDAPK_CONFIGURENETWORK_BROADCAST_ACTION = "com.syvovio.dmt.thirdapk.configurenework.action";
	/**
	 * Obtained on the first broadcast this instance receives, with the application context, and
	 * reused after that.
	 */
	private NetworkSettingUtils networkSetting = null;
	private static EthernetDevInfo saveDevinfo;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mContext = context.getApplicationContext();
		if (networkSetting == null) {
			networkSetting = NetworkSettingUtils.getInstance(mContext);
		}
		Log.d(TAG, "++++++++++++++++get intent:"+ intent.getAction() + "+++++++++++++++++");
		if (intent.getAction().equals(THIRDAPK_ENTERING_BROADCAST_ACTION))
		{
			saveNetworkSettingScreen();
		} else if (intent.getAction().equals(THIRDAPK_LEAVING_BROADCAST_ACTION)) {
			restoreNetworkSettingScreen();
		} else if (intent.getAction().equals(THIRDAPK_CONFIGURENETWORK_BROADCAST_ACTION)) {
			// Passed through unchanged as the DHCP parameter before Ethernet is put into mode 0.
			String dhcpCmdString = intent.getExtras().getString("DHCP_PARAMETER");
			Log.d(TAG, "+++++++++++++++++++run configure network thirdapk dhcp shell: " + dhcpCmdString + "+++++++++++++++++");
			networkSetting.setDhcpPlusMode(dhcpCmdString);
			networkSetting.setEthernetConnectMode(0); // set Ethernet DHCP mode
		}
	}
	
	/**
	 * Undoes saveNetworkSettingScreen. It clears the DHCP parameter with the literal "null", then
	 * rebuilds the saved connection. Example: if entering saved type 0 and mode 1, this sets type
	 * 0, Ethernet mode 1 and the Ethernet preference.
	 */
	void restoreNetworkSettingScreen() {
		networkSetting.setDhcpPlusMode("null");
		
		/* get the network connect type */
		int nSaveType = networkSetting.getSaveNetworkType();
		int nSaveMode = networkSetting.getSaveEthernetMode();
		Log.d(TAG,"[RestoreNetworkSettingScreen1] ++++++++++Type:"+nSaveType);
		
		// Without a Wi-Fi dongle, this branch does nothing and no connection type is set.
		if (nSaveType == 1) { // Wifi
			if (networkSetting.isWifiDongleExist()) {
				networkSetting.setNetworkConnectType(1);
				networkSetting.openWifi();
				networkSetting.openInternetConnectSafety(3);
				networkSetting.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
			}
		} else if (nSaveType == 2) { // PPPoE
			networkSetting.setNetworkConnectType(2);
			DataPreference dataAcc = DataPreference.getInstance(mContext);
			// Redials only when the stored dial function is 1. Otherwise the type is PPPoE but
			// stays undialed.
			int isPPPoeAutoDial = dataAcc.readIntValue(NetworkDataDef.NETWORK_DIAL_FUNCTION, 0);
			if (isPPPoeAutoDial == 1) {
				String username = dataAcc.readStrValue(NetworkDataDef.NETWORK_DIAL_ACCOUNT, "");
				String passwd = dataAcc.readStrValue(NetworkDataDef.NETWORK_DIAL_PASSWORD, "");
				networkSetting.pppoeDialUp(username, passwd);
			}
		} else { // Ethernet
			networkSetting.setNetworkConnectType(0);
			// Only a saved mode of exactly 1 is kept; any other value restores mode 0.
			if (nSaveMode == 1) {
				networkSetting.setEthernetConnectMode(1);
			} else {
				networkSetting.setEthernetConnectMode(0);
			}
			networkSetting.setNetworkPreference(ConnectivityManager.TYPE_ETHERNET);
		}
		Log.d(TAG,"[RestoreNetworkSettingScreen2] ++++++++++Type:"+networkSetting.getNetworkConnectType()+",Mode:"+networkSetting.getEthernetConnectMode());
	}
	
	/**
	 * Must run before the leaving broadcast. A leave with no matching enter restores whatever pair
	 * was stored last.
	 */
	void saveNetworkSettingScreen() {
		
		/* get the network connect type */
		/* save connect type */
		int nSaveNetworkType = networkSetting.getNetworkConnectType();
		int nSaveEthernetMode = networkSetting.getEthernetConnectMode();
		if (nSaveNetworkType == 1) {
			// For Wi-Fi, calls openInternetConnectSafety(2) and then (1), in that order. For
			// PPPoE, dials down. Ethernet is left running.
			networkSetting.openInternetConnectSafety(2);
			networkSetting.openInternetConnectSafety(1);
		} else if (nSaveNetworkType == 2) {
			networkSetting.pppoeDialDown();
		}
		networkSetting.setSaveNetworkType(nSaveNetworkType, nSaveEthernetMode);
		Log.d(TAG,"[saveNetworkSettingScreen] ++++++++++Type:"+nSaveNetworkType+",Mode:"+nSaveEthernetMode);
	}
}
