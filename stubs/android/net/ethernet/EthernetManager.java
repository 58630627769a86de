// Stand-in for the TV vendor OS's Ethernet service (the "ethernet" system service), which the host
// lacks. Link status is what the run reports (setLinkStatus), else the host's interface of that name.
package android.net.ethernet;

import java.net.NetworkInterface;
import java.net.SocketException;

public class EthernetManager {
	private static final int STATE_DISABLED = 1;
	private static final int STATE_ENABLED = 2;

	private volatile int mState = STATE_ENABLED;
	private volatile Boolean mLink;

	/** 2 when Ethernet is enabled. */
	public int getState() {
		return mState;
	}

	/** Whether the named interface (eth0 when null) is up. */
	public boolean getLinkStatus(String ifname) {
		if (mLink != null) {
			return mLink;
		}
		try {
			NetworkInterface ni = NetworkInterface.getByName(ifname == null ? "eth0" : ifname);
			return ni != null && ni.isUp();
		} catch (SocketException e) {
			return false;
		}
	}

	public void setEnabled(boolean enable) {
		mState = enable ? STATE_ENABLED : STATE_DISABLED;
	}

	/** The cable plugged in or out, as the run reports it. */
	public void setLinkStatus(boolean linked) {
		mLink = linked;
	}
}
