/*
 * Declares the diagnostics that can be queried: the link state of each device, a summary of which
 * devices exist, address checking, and yes-or-no probes of the gateway, DNS, the internet and a
 * server at a port.
 */
package com.syvovio.inface.net.networkdetect;

/**
 * Network diagnostics: which devices are present, and whether the gateway, DNS, the internet and
 * a given server answer.
 */
public interface INetworkDetectCallback {

	/** 2: Ethernet and Wi-Fi, 0: Ethernet only, 1: Wi-Fi only, -1: none. */
	public int getNeworkDeviceStatus();

	public boolean isAddressValidate(String hostIP);

	public boolean probeGatewayStatus(String serverip);

	public boolean probeDNSStatus(String serverip);

	public boolean probeInternetConnectedStatus();

	public boolean probeServerConnectedStatus(String serverip, int port, int protocalType);

	public boolean getEthernetLinkStatus();

	public boolean getWifiLinkStatus();
}
