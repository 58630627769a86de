/*
 * Overlays a cursor view in its own window and drives it from remote-control keys. mouseMove reads
 * key-down events, moves the view by a step that grows while a key is held, and turns Enter or
 * D-pad center into a tap injected at the cursor. showVirtualMouse(w, h) must run before the other
 * methods, because most of them dereference mVirtualMouseView. A Handler hides the overlay 6 s
 * after the last movement, or 100 ms after hideVirtualMouse. Hover and tap events are injected
 * from new threads. mClickTime is written on the click thread and read by mouseMove.
 */
package com.x.tv.virtualMouse;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valdalor.browser.data.ConstantDefine;
import com.x.tv.R;
import com.x.tv.voice.CworldController;

import java.util.Date;

public class VirtualMouseController {
	private Activity mActivity;
	
	/**
	 * Pixels moved per key press. The first press resets it to mLength, because mLastKeycode
	 * starts at 0, and it then grows by mSpace while the key is held.
	 */
	private int stepLength = 18;
	/**
	 * Event time at which the current acceleration period began.
	 */
	private long mFisrtKeypressTime = 0;
	private long mNowKeypressTime = 0;
	private int mLastKeycode = 0;
	private final int mLength;
	private final int mSpace;

	/**
	 * How many times each direction key applies its step. It stays at 1 here.
	 */
	private int mLoop = 1;

	private VirtualMouseView mVirtualMouseView;
	
	/**
	 * Wall-clock time of the last click request, shared between the click thread and mouseMove.
	 */
	private long mClickTime = 0;
	
	private static final int MOUSE_HIDE_MESSAGE = 111;
	
	private int mDisplayWidth,mDisplayHeight;
	
	public VirtualMouseController(Activity ac) {
		mActivity = ac;
		mLength = (int)ac.getResources().getDimension(R.dimen.mouse_step_length);
		mSpace = (int)ac.getResources().getDimension(R.dimen.mouse_step_offset);
	}

	public void showVirtualMouse(int w,int h) {
		
		// Later calls do nothing, so the first width and height stay in force.
		if (mVirtualMouseView == null) {
			mDisplayWidth = w;
			mDisplayHeight = h;
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = mDisplayWidth;
			params.height = mDisplayHeight;
			
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = 0;
			params.y = 0;
	
			// The overlay never takes focus or touches, so keys and touches still reach the
			// activity beneath it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_FULLSCREEN |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN ;
	
			mVirtualMouseView = new VirtualMouseView(mActivity, mDisplayWidth, mDisplayHeight);
			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			
			wm.addView(mVirtualMouseView, params);
		}
	}
	
	/**
	 * Hides the view only while it is visible. Movement does not make it visible again; only
	 * showVirtualMouse() does.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (mVirtualMouseView != null && mVirtualMouseView.getVisibility() == View.VISIBLE) {
				mVirtualMouseView.setVisibility(View.GONE);
				mVirtualMouseView.postInvalidate();
			}
		}
	};
	
	/**
	 * The arguments are offsets added to the cursor, not absolute positions. Every call restarts
	 * the 6 s hide timer, including the click thread's call with 0, 0.
	 */
	public void UpdateVirtualMousePosition(int x, int y) {
		// The view moves if either value differs from VIRTUAL_MOUSE_INVALIDE_MOVE; otherwise only the
		// hide timer restarts.
		if (x != ConstantDefine.VIRTUAL_MOUSE_INVALIDE_MOVE || y != ConstantDefine.VIRTUAL_MOUSE_INVALIDE_MOVE) {
			mVirtualMouseView.UpdateVirtualMousePosition(x, y);
			updateVirtualMouseHoverMove(getCurrentCursorX(), getCurrentCursorY());
		}
		Message msg = new Message();
		msg.what = MOUSE_HIDE_MESSAGE;
		mHandler.removeMessages(MOUSE_HIDE_MESSAGE);
		mHandler.sendMessageDelayed(msg, 6000);
	}

	/**
	 * Runs on its own thread because Instrumentation.sendPointerSync may not be called from the
	 * main thread. Injection errors are swallowed.
	 */
	private void updateVirtualMouseHoverMove(final int x, final int y) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					long time = SystemClock.uptimeMillis();
					MotionEvent mouseMove = MotionEvent.obtain(time, time, MotionEvent.ACTION_HOVER_MOVE, x, y, 0);
					
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(mouseMove);
				} catch (Exception e) {
				}
			}
		}).start();
	
	}

	public void showVirtualMouse() {
		if (mVirtualMouseView != null) {
			if (mVirtualMouseView.getVisibility() != View.VISIBLE) {
				mVirtualMouseView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideVirtualMouse() {
		Message msg = new Message();
		msg.what = MOUSE_HIDE_MESSAGE;
		mHandler.removeMessages(MOUSE_HIDE_MESSAGE);
		mHandler.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * The ripple animation plays only if more than 1000 ms have passed since the previous call,
	 * but mClickTime is updated on every call. The inner x and y are the view's position and are
	 * used only to limit the redraw area. The injected events use the parameters.
	 */
	public void VirtualMouseClick(final int x, final int y) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					long now = new Date().getTime();
					long ret = now - mClickTime;
					mClickTime = now;
					if (ret > 1000) {
						int x = (int)mVirtualMouseView.getX();
						int y = (int)mVirtualMouseView.getY();
						int w = mVirtualMouseView.getWidth();
						int h = mVirtualMouseView.getHeight();
						
						// Two frames 100 ms apart. With mClickRadio 10 and mClickOffset 2, the
						// ring radius is 12 and then 14.
						for (int i = 1; i < 3; i++) {
							mVirtualMouseView.setClickStatus(i);
							mVirtualMouseView.postInvalidate(x - w/2, y - h/2, x + w, y + h);
							Thread.sleep(100);
						}
						UpdateVirtualMousePosition(0, 0);
						Thread.sleep(100);
					}
					long time = SystemClock.uptimeMillis();
					MotionEvent mouseDown = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
					// Down and up share one timestamp, so the target sees a zero-length tap.
					MotionEvent mouseUp = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0);
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(mouseDown);
					inst.sendPointerSync(mouseUp);
				} catch (Exception e) {
				}
			}
		});
		thread.start();
	}
	
	public boolean isVirtualMouseEnabled() {
		return mVirtualMouseView != null;
	}

	public int getCurrentCursorX() {
		return mVirtualMouseView.getCurrentCursorX();
	}

	public int getCurrentCursorY() {
		return mVirtualMouseView.getCurrentCursorY();
	}

	/**
	 * Returns true when the key is consumed. Any key-down within 500 ms of a click is swallowed.
	 * Only the four D-pad directions, D-pad center and Enter are handled; other keys and every
	 * key-up return false.
	 */
	public boolean mouseMove(KeyEvent event) {
		boolean ret = false;
		long now = new Date().getTime();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			 if (now - mClickTime <= 500) {
				ret = true;
			 } else if ((event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP 
					 && event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT) 
					 || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					 || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
	
				// Reset the step when the key changes or after a pause, accelerate on long presses
				if (mLastKeycode != event.getKeyCode() || (event.getEventTime() - mNowKeypressTime > 300)) {
					mFisrtKeypressTime = event.getEventTime();
					stepLength = mLength;
				}
	
				mLastKeycode = event.getKeyCode();
				mNowKeypressTime = event.getEventTime();
				// For example, with mLength 18 and mSpace 6, a held key moves 18 px per repeat,
				// then 24 once more than 600 ms have passed, then 30 after another 600 ms. A
				// different key or a gap of more than 300 ms resets the step to 18.
				if (mNowKeypressTime - mFisrtKeypressTime > 600) {
					mFisrtKeypressTime = mNowKeypressTime;
					stepLength += mSpace;
				}
	
				switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					VirtualMouseClick(getCurrentCursorX(), getCurrentCursorY());
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Up and down check bounds before moving. Right has no check and relies on the
					// view clamping the cursor when it draws.
					if (getCurrentCursorY() > 0) {
						for(int i = 0;i < mLoop;i++)
							if (CworldController.getInstance() != null) {
								UpdateVirtualMousePosition(0, -stepLength);
							}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					for(int i = 0;i < mLoop;i++)
						if (CworldController.getInstance() != null) {
							UpdateVirtualMousePosition(stepLength, 0);
						}				
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Compared with mDisplayHeight, so the cursor can reach the bottom edge
					// itself, where the view draws the edge marker.
					if (getCurrentCursorY() < mDisplayHeight) {
						for(int i = 0;i < mLoop;i++)
							if (CworldController.getInstance() != null) {
								UpdateVirtualMousePosition(0, stepLength);
							}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Returns before any movement, but still reports the key as consumed.
					if (getCurrentCursorX() <= 0) {
						return true;
					}
					for(int i = 0;i < mLoop;i++)
						if (CworldController.getInstance() != null) {
							UpdateVirtualMousePosition(-stepLength, 0);
						}
					break;
				default:
					break;
				}
				ret = true;
			}
		}
				
		return ret;
	}
}
