package com.pelrefen.player.media.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.pelrefen.player.video.ui.IVideoPlayerUi;
import com.valdalor.browser.dmr.DmrService;
import com.x.utils.XLog;

/**
 * Links a video player to DmrService. The caster's commands reach the player through an
 * IDmrCallback, run on the main thread; the player's state goes back to the service. Players count
 * milliseconds, the service seconds.
 */
public class VideoPlayerDmrProxy {
	private Context mContext;
	private IVideoPlayerUi mPlayerUi;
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
			// The caster's pause toggles; the video players' pause() toggles as well.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayerUi.pause();
				}
			});
		}

		@Override
		public void seekTo(final int time) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayerUi.seekTo(time * 1000);
				}
			});
		}

		@Override
		public void stop() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayerUi.exitFullscreen(true);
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
				XLog.w("VideoPlayerDmrProxy registerCallback: " + e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public VideoPlayerDmrProxy(Context context, IVideoPlayerUi playerUi) {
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
				XLog.w("VideoPlayerDmrProxy unregisterCallback: " + e);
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
				XLog.w("VideoPlayerDmrProxy pause: " + e);
			}
		}
	}

	/**
	 * Reports that playback has started.
	 */
	public void onStart() {
		if (mService != null) {
			try {
				mService.onStart();
			} catch (RemoteException e) {
				XLog.w("VideoPlayerDmrProxy onStart: " + e);
			}
		}
	}

	public void stop(boolean isExceptionExit) {
		if (mService != null) {
			try {
				mService.stop(isExceptionExit);
			} catch (RemoteException e) {
				XLog.w("VideoPlayerDmrProxy stop: " + e);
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
				XLog.w("VideoPlayerDmrProxy seekTo: " + e);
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
				XLog.w("VideoPlayerDmrProxy onUpdatePosition: " + e);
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
				XLog.w("VideoPlayerDmrProxy onUpdateDuration: " + e);
			}
		}
	}
}
