// Stand-in for the TV vendor OS's PPPoE dialler. The host has no PPPoE line: a dial stays
// "connecting" until the run reports the line's answer (setPppoeStatus).
package android.net.pppoe;

public class PppoeManager {
	private static final PppoeManager sInstance = new PppoeManager();

	private volatile String mStatus = "disconnected";
	private volatile String mUserName;

	public interface OnRecvMsgListener {
		void onRecvMsg(int i);
	}

	public static PppoeManager getInstance() {
		return sInstance;
	}

	public void connectPppoe(String username, String password) {
		mUserName = username;
		mStatus = "connecting";
	}

	public void disconnectPppoe() {
		mStatus = "disconnected";
	}

	/** "connected", "connecting" or anything else for down. */
	public String getPppoeStatus() {
		return mStatus;
	}

	/** The account of the last dial. */
	public String getUserName() {
		return mUserName;
	}

	/** The line's state, as the run reports it. */
	public void setPppoeStatus(String status) {
		mStatus = status;
	}
}
