/*
 * Turns MediaRenderer into a device named from a fixed prefix plus the last part of the host IPv4
 * address, with a random UUID. InitRenderInstance stores the listener and starts the device on a
 * background thread, and DeInitRenderInstance stops it the same way. The rest holds playback state
 * that the caller feeds in. Position and duration are stored multiplied by 1,000,000, and the
 * player state can be read as the enum or by its name.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.UUID;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.std.av.player.ConstantData;

public class UpnpRenderer extends MediaRenderer {

	private final String mFriendlyNamePrefix = "FenviDex-";
	private long mCurrentTime = 0;
	private long mDuration = 0;
	private ConstantData.PLAYER_STATE mCurrentPlayerState = ConstantData.PLAYER_STATE.IDLE;
	private boolean startOK = false;
	private boolean mIsStandardDmc = false;
	
	public UpnpRenderer() {
	}
	
	public boolean InitRenderInstance(IRendererActionListener listener) {
		startOK = true;
		mActionCallback = listener;
		String ip = HostInterface.getIPv4Address();
		// Keeps the text after the last dot, so an address ending in .23 gives the name
		// "FenviDex-23".
		int lastIndex = ip.lastIndexOf(".");
		String lastIp = ip.substring(lastIndex + 1);
		setFriendlyName(mFriendlyNamePrefix + lastIp);
		setUDN("uuid:" + UUID.randomUUID().toString());
		new Thread() {

			@Override
			public void run() {
				startOK = UpnpRenderer.this.start();
			}
		}.start();
		// At this point startOK is still the true set above. The thread later overwrites it with
		// start()'s result, which isUpnpRendererStartOK then returns.
		return startOK;
	}
	
	public boolean isUpnpRendererStartOK() {
		return startOK;
	}

	public void DeInitRenderInstance() {
		new Thread() {
			@Override
			public void run() {
				UpnpRenderer.this.stop();
			}
		}.start();
	}

	public void SetTimePostion(long currentTime) {
		// A value of 5 is stored as 5,000,000. GetTimePostion returns this scaled value, not the
		// original.
		mCurrentTime = currentTime * 1000 * 1000;
	}

	public long GetTimePostion() {
		return mCurrentTime;
	}

	public void SetPlayerState(ConstantData.PLAYER_STATE playerState) {
		mCurrentPlayerState = playerState;
	}

	/**
	 * Returns the constant's name, such as "PLAYING".
	 */
	public String GetPlayerState() {
		return mCurrentPlayerState.name();
	}

	public ConstantData.PLAYER_STATE GetCurrentPlayerState() {
		return mCurrentPlayerState;
	}

	public void SetDurationTime(long durationTime) {
		mDuration = durationTime * 1000 * 1000;
	}

	public long GetMediaDuration() {
		return mDuration;
	}
	
	public void setIsStandardDmc(boolean isStandardDmc) {
		mIsStandardDmc = isStandardDmc;
	}
	
	public boolean getIsStandardDmc() {
		return mIsStandardDmc;
	}
}
