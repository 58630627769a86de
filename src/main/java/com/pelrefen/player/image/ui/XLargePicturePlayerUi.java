/*
 * Caster commands arrive through mDmrCallback on binder threads and are posted to the inherited
 * mHandler, so they run on the main thread, like the key presses that onKey hands to mControls.
 * start and pause report the new state to both the bar and DmrService. The service link is made in
 * the constructor and released by unbindDmr on stop or on detach; mBound keeps it from being
 * released twice.
 */
package com.pelrefen.player.image.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.media.aidl.IDmrService;
import com.pelrefen.player.media.bar.XLargePictureControls;
import com.valdalor.browser.dmr.DmrService;
import com.x.utils.XLog;

/**
 * Large-screen picture player: NormalPicturePlayerUi with the XLargePictureControls bar, key
 * handling, and a link to DmrService so a DLNA caster can start, pause, move and stop it.
 */
public class XLargePicturePlayerUi extends NormalPicturePlayerUi implements View.OnKeyListener {
	private XLargePictureControls mControls;
	private IDmrService mDmrService;
	private boolean mBound = false;

	/** The caster's commands, run on the main thread. */
	private IDmrCallback.Stub mDmrCallback = new IDmrCallback.Stub() {
		@Override
		public void start() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					XLargePicturePlayerUi.this.start();
				}
			});
		}

		@Override
		public void pause() {
			// The caster's pause toggles the slideshow.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isPlaying()) {
						XLargePicturePlayerUi.this.pause();
					} else {
						XLargePicturePlayerUi.this.start();
					}
				}
			});
		}

		@Override
		public void seekTo(final int index) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					XLargePicturePlayerUi.this.seekTo(index);
				}
			});
		}

		@Override
		public void stop() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					XLargePicturePlayerUi.this.stop();
				}
			});
		}

		@Override
		public boolean isPlaying() {
			// Answered directly on the binder thread, since it only reads mPlaying.
			return XLargePicturePlayerUi.this.isPlaying();
		}

		@Override
		public int getDuration() {
			// Pictures have no duration; the listeners ignore a duration of 0.
			return 0;
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mDmrService = IDmrService.Stub.asInterface(binder);
			try {
				// Until this runs, the service holds no callback for this player.
				mDmrService.registerCallback(mDmrCallback);
			} catch (RemoteException e) {
				XLog.w("XLargePicturePlayerUi registerCallback: " + e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDmrService = null;
		}
	};

	public XLargePicturePlayerUi(Context context, int pos, int type) {
		super(context, pos, type);
		mControls = new XLargePictureControls(context, this);
		setOnKeyListener(this);
		requestFocus();

		// Bound through the application context, and unbound through the same context in
		// unbindDmr, since unbindService must be called on the context that made the binding.
		Context appContext = context.getApplicationContext();
		mBound = appContext.bindService(new Intent(appContext, DmrService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bar's popup needs this view's window, so it is shown once attached.
		post(new Runnable() {
			@Override
			public void run() {
				if (mControls != null) {
					mControls.show();
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		closeControls();
		// A detach without stop still releases the service, and mBound makes a later stop skip a
		// second unbind.
		unbindDmr();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onPictureSelected(int position) {
		super.onPictureSelected(position);
		// The title window is updated only while the bar is visible.
		if (mControls != null && mControls.isControlBarShowing()) {
			mControls.showMediaTitleWin();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		// left to the system
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_SEARCH:
			return false;
		default:
			break;
		}
		if (mControls == null) {
			return false;
		}
		// Any key but BACK brings the hidden bar back before it acts.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK
				&& !mControls.isControlBarShowing()) {
			mControls.show();
		}
		// Both actions of every other key, including BACK, go to the controls, which decide
		// whether the key is consumed.
		return mControls.onKey(keyCode, event);
	}

	@Override
	public void start() {
		super.start();
		reportPlayState();
	}

	@Override
	public void pause() {
		super.pause();
		reportPlayState();
	}

	private void reportPlayState() {
		if (mControls != null) {
			mControls.updatePausePlay();
		}
		if (mDmrService != null) {
			try {
				// Called after super has changed mPlaying, so the service is told paused exactly
				// when the slideshow is not running.
				mDmrService.pause(!isPlaying());
			} catch (RemoteException e) {
				XLog.w("XLargePicturePlayerUi pause: " + e);
			}
		}
	}

	@Override
	public void stop() {
		closeControls();
		// The service is told before unbindDmr, which clears mDmrService.
		if (mDmrService != null) {
			try {
				mDmrService.stop(false);
			} catch (RemoteException e) {
				XLog.w("XLargePicturePlayerUi stop: " + e);
			}
		}
		unbindDmr();
		// Runs last: it clears the slideshow and the loads and tells the host to hide this view.
		super.stop();
	}

	private void closeControls() {
		if (mControls != null) {
			mControls.hide();
			mControls.dismissPauseStateWin();
		}
	}

	private void unbindDmr() {
		if (!mBound) {
			return;
		}
		if (mDmrService != null) {
			try {
				mDmrService.unregisterCallback(mDmrCallback);
			} catch (RemoteException e) {
				XLog.w("XLargePicturePlayerUi unregisterCallback: " + e);
			}
			mDmrService = null;
		}
		// Runs even if the service never connected, because a true result from bindService is
		// enough to need an unbind.
		mContext.getApplicationContext().unbindService(mConnection);
		mBound = false;
	}
}
