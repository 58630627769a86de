// Stand-in for the TV vendor OS's PPPoE dialler. The host has no PPPoE line, so a dial never
// connects and the status stays "disconnected".
package android.net.pppoe;

public class PppoeManager {
	private static final PppoeManager sInstance = new PppoeManager();

	public interface OnRecvMsgListener {
		void onRecvMsg(int i);
	}

	public static PppoeManager getInstance() {
		return sInstance;
	}

	public void connectPppoe(String username, String password) {
	}

	public void disconnectPppoe() {
	}

	/** "connected", "connecting" or anything else for down. */
	public String getPppoeStatus() {
		return "disconnected";
	}
}
