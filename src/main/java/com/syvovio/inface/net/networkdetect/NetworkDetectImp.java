/*
 * Answers connectivity questions for the network-detect callback interface. It reads Ethernet and
 * Wi-Fi state from the system services, and it probes hosts with NetworkTCPcomm socket connects or
 * NetworkHttpComm HTTP checks. It keeps no results: each call fetches its service or builds a
 * fresh client and returns that single answer.
 */
package com.syvovio.inface.net.networkdetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ethernet.EthernetManager;
import android.net.wifi.WifiManager;

public class NetworkDetectImp implements INetworkDetectCallback {

	private Context mContext;
	private WifiManager mWifiManager;
	private BroadcastReceiver mReceiver;
	private EthernetManager ethernetManager;

	public NetworkDetectImp(Context context) {
		mContext = context;
	}
	/**
	 * Only WIFI_STATE_ENABLED counts. Enabling, disabling and unknown states all return false.
	 */
	private boolean isWifiStatusEnabled() {

		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		return mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/**
	 * Ethernet counts only when its state is 2 and eth0 reports a link. Example: a linked Ethernet
	 * with Wi-Fi still enabling gives 0. Both ready gives 2, and neither gives -1.
	 */
	@Override
	public int getNeworkDeviceStatus() {
		
		int nFlag = -1;
		boolean bEther = false;
		boolean bWifi = false;
		ethernetManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
		int nEthernetStatus = ethernetManager.getState();
		boolean bLink = ethernetManager.getLinkStatus("eth0");
		/* Ethernet status: connected and linked */
		if (nEthernetStatus == 2 && bLink) {
			bEther = true;
		} 
		
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		boolean bWifiStatus = isWifiStatusEnabled();
		if (bWifiStatus) {
			bWifi = true;
		}
		
		/* 2: both, 0: ethernet only, 1: wifi only, -1: none */
		if (bEther && bWifi) {
			nFlag = 2;
		} else if (bEther) {
			nFlag = 0;
		} else if (bWifi) {
			nFlag = 1;
		}
		return nFlag;
	}

	/**
	 * Returns true for every input without inspecting hostIP.
	 */
	@Override
	public boolean isAddressValidate(String hostIP) {

		return true;
	}

	/**
	 * Treats the gateway as up when a TCP connection to port 80 at serverip succeeds.
	 */
	@Override
	public boolean probeGatewayStatus(String serverip) {

		NetworkTCPcomm client = new NetworkTCPcomm(mContext);
		return client.socketInit(serverip, 80);
	}

	@Override
	public boolean probeDNSStatus(String serverip) {

		NetworkHttpComm networkHttpComm = new NetworkHttpComm(mContext);
		return networkHttpComm.detectDNSConnected(serverip);
	}

	/**
	 * Tries up to three probe URLs in order and stops at the first success. Each URL can be
	 * replaced through its system property, with the shown literal as the default.
	 */
	@Override
	public boolean probeInternetConnectedStatus() {

		boolean bReturn = false;
		NetworkHttpComm httpTest = new NetworkHttpComm(mContext);

		bReturn = httpTest.detectInternetHost(System.getProperty("com.x.tv.probe_site1", "http://www.baidu.com"));
		if (!bReturn) {
			bReturn = httpTest.detectInternetHost(System.getProperty("com.x.tv.probe_site2", "http://www.sina.com.cn"));
			if (!bReturn) {
				bReturn = httpTest.detectInternetHost(System.getProperty("com.x.tv.probe_site3", "http://www.cctv.com"));
			}
		}

		return bReturn;
	}

	/**
	 * protocalType is not read here, so the check is always a TCP connect to serverip and port.
	 */
	@Override
	public boolean probeServerConnectedStatus(String serverip, int port, int protocalType) {

		NetworkTCPcomm tcpclient = new NetworkTCPcomm(mContext);
		return tcpclient.socketInit(serverip, port);
	}

	@Override
	public boolean getEthernetLinkStatus() {

		ethernetManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
		return ethernetManager.getLinkStatus(null);
	}

	@Override
	public boolean getWifiLinkStatus() {

		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Any result other than -1 from wifi0Check counts as a Wi-Fi link.
		return android.net.wifi.VendorWifi.wifi0Check(mWifiManager) != -1;	
	}
}
