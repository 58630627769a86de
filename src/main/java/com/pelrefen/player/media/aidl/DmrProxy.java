package com.pelrefen.player.media.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.pelrefen.player.media.bar.IBasePlayerUi;
import com.valdalor.browser.dmr.DmrService;
import com.x.utils.XLog;

/**
 * Links a player to DmrService. The caster's commands reach the player through an IDmrCallback,
 * run on the main thread; the player's state goes back to the service. Players count
 * milliseconds, the service seconds. Subclasses say how the commands reach their player.
 *
 * @param <T> the player UI type
 */
abstract class DmrProxy<T extends IBasePlayerUi> {
	// The player the caster drives; the subclasses use it too.
	final T mPlayerUi;
	private Context mContext;
	private String mTag;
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
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					togglePlayer();
				}
			});
		}

		@Override
		public void seekTo(final int time) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					seekPlayer(time * 1000);
				}
			});
		}

		@Override
		public void stop() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					stopPlayer();
				}
			});
		}

		@Override
		public boolean isPlaying() {
			return mPlayerUi.isPlaying();
		}

		@Override
		public int getDuration() {
			return getPlayerDuration();
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = IDmrService.Stub.asInterface(binder);
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				logFailure("registerCallback", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * @param tag starts the log lines, the subclass's name
	 */
	DmrProxy(Context context, T playerUi, String tag) {
		mContext = context;
		mPlayerUi = playerUi;
		mTag = tag;
	}

	/** The caster's pause, on the main thread. It toggles between playing and paused. */
	abstract void togglePlayer();

	/**
	 * The caster's seek, on the main thread.
	 *
	 * @param msec milliseconds
	 */
	abstract void seekPlayer(int msec);

	/** The caster's stop, on the main thread. */
	abstract void stopPlayer();

	/**
	 * @return milliseconds
	 */
	abstract int getPlayerDuration();

	/**
	 * @return the service, or null while it is not connected
	 */
	IDmrService getService() {
		return mService;
	}

	/**
	 * Logs a failed call to the service.
	 */
	void logFailure(String call, RemoteException e) {
		XLog.w(mTag + " " + call + ": " + e);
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
				logFailure("unregisterCallback", e);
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
				logFailure("pause", e);
			}
		}
	}

	public void stop(boolean isExceptionExit) {
		if (mService != null) {
			try {
				mService.stop(isExceptionExit);
			} catch (RemoteException e) {
				logFailure("stop", e);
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
				logFailure("seekTo", e);
			}
		}
	}

	/**
	 * @param position seconds, as the control bars count
	 */
	public void onUpdatePosition(int position) {
		if (mService != null) {
			try {
				mService.onUpdatePosition(position);
			} catch (RemoteException e) {
				logFailure("onUpdatePosition", e);
			}
		}
	}

	/**
	 * @param duration seconds, as the control bars count
	 */
	public void onUpdateDuration(int duration) {
		if (mService != null) {
			try {
				mService.onUpdateDuration(duration);
			} catch (RemoteException e) {
				logFailure("onUpdateDuration", e);
			}
		}
	}
}
