// Stand-in for the TV vendor's WifiManager.wifi0Check(), which the host's WifiManager lacks: it
// reports whether a Wi-Fi device (the USB dongle) is present: as the run reports it (setDevice), else
// whether the host has a wlan or wifi0 interface.
package android.net.wifi;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class VendorWifi {
	private static volatile Boolean sDevice;

	private VendorWifi() {
	}

	/** -1 when there is no Wi-Fi device (no wlan or wifi0 interface), 0 otherwise. */
	public static int wifi0Check(WifiManager wifiManager) {
		if (wifiManager == null) {
			return -1;
		}
		if (sDevice != null) {
			return sDevice ? 0 : -1;
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				String name = interfaces.nextElement().getName();
				if (name.startsWith("wlan") || name.equals("wifi0")) {
					return 0;
				}
			}
		} catch (SocketException e) {
			// no interface list: no device
		}
		return -1;
	}

	/** The dongle plugged in or out, as the run reports it. */
	public static void setDevice(boolean present) {
		sDevice = present;
	}
}
