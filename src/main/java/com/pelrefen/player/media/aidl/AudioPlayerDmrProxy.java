package com.pelrefen.player.media.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.pelrefen.player.audio.ui.IAudioPlayerUi;
import com.pelrefen.player.audio.ui.XLargeAudioPlayerUi;
import com.valdalor.browser.dmr.DmrService;
import com.x.utils.XLog;

/**
 * Links an audio player to DmrService. The caster's commands reach the player through an
 * IDmrCallback, run on the main thread; the player's state goes back to the service. Players count
 * milliseconds, the service seconds.
 */
public class AudioPlayerDmrProxy {
	private Context mContext;
	private IAudioPlayerUi mPlayerUi;
	private IDmrService mService;
	private boolean mBound = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private IDmrCallback.Stub mCallback = new IDmrCallback.Stub() {
		@Override
		public void start() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayerUi.start();
				}
			});
		}

		@Override
		public void pause() {
			// The caster's pause toggles between playing and paused.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayerUi.onMousePauseOrPlay();
				}
			});
		}

		@Override
		public void seekTo(final int time) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mPlayerUi instanceof XLargeAudioPlayerUi) {
						((XLargeAudioPlayerUi) mPlayerUi).seekFromDmc(time * 1000);
					} else {
						mPlayerUi.seekTo(time * 1000);
					}
				}
			});
		}

		@Override
		public void stop() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayerUi.destroy();
				}
			});
		}

		@Override
		public boolean isPlaying() {
			return mPlayerUi.isPlaying();
		}

		@Override
		public int getDuration() {
			return mPlayerUi.getDuration();
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = IDmrService.Stub.asInterface(binder);
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy registerCallback: " + e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public AudioPlayerDmrProxy(Context context, IAudioPlayerUi playerUi) {
		mContext = context;
		mPlayerUi = playerUi;
	}

	public void bindService() {
		if (!mBound) {
			mBound = mContext.bindService(new Intent(mContext, DmrService.class), mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unBindService() {
		if (!mBound) {
			return;
		}
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy unregisterCallback: " + e);
			}
			mService = null;
		}
		mContext.unbindService(mConnection);
		mBound = false;
	}

	/**
	 * Reports the player's current state, paused or playing, after it changed.
	 */
	public void pause() {
		if (mService != null) {
			try {
				mService.pause(!mPlayerUi.isPlaying());
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy pause: " + e);
			}
		}
	}

	public void stop(boolean isExceptionExit) {
		if (mService != null) {
			try {
				mService.stop(isExceptionExit);
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy stop: " + e);
			}
		}
	}

	/**
	 * @param time seconds
	 */
	public void seekTo(int time) {
		if (mService != null) {
			try {
				mService.seekTo(time);
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy seekTo: " + e);
			}
		}
	}

	/**
	 * @param position milliseconds
	 */
	public void onUpdatePosition(int position) {
		if (mService != null) {
			try {
				mService.onUpdatePosition(position / 1000);
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy onUpdatePosition: " + e);
			}
		}
	}

	/**
	 * @param duration milliseconds
	 */
	public void onUpdateDuration(int duration) {
		if (mService != null) {
			try {
				mService.onUpdateDuration(duration / 1000);
			} catch (RemoteException e) {
				XLog.w("AudioPlayerDmrProxy onUpdateDuration: " + e);
			}
		}
	}
}
