/*
 * Sizes the inherited virtual mouse to the whole display and turns absolute positions into
 * relative moves; a hidden cursor skips drawing entirely rather than removing the view.
 */
package com.valdalor.browser.cursor;

import android.content.Context;
import android.graphics.Canvas;
import android.view.WindowManager;

import com.x.tv.virtualMouse.VirtualMouseView;

/**
 * The remote mouse cursor that CursorService puts in its overlay window. It draws what the
 * browser's VirtualMouseView draws, but only while shown, and it takes absolute positions.
 */
public class OverlayView extends VirtualMouseView {

	/**
	 * volatile so a value set on one thread is seen by onDraw on the UI thread.
	 */
	private volatile boolean mCursorShown = false;

	public OverlayView(Context context) {
		// The display size is read through static helpers because it is needed before the super
		// constructor runs.
		super(context, screenWidth(context), screenHeight(context));
	}

	/**
	 * Moves the cursor to (x, y) on the screen. It may be called from any thread.
	 */
	public void Update(int x, int y) {
		// UpdateVirtualMousePosition gets the offset from the current cursor: with the cursor at
		// (100, 50), Update(130, 40) passes (30, -10).
		UpdateVirtualMousePosition(x - getCurrentCursorX(), y - getCurrentCursorY());
	}

	/**
	 * Takes effect on the next draw; CursorService invalidates after calling this.
	 */
	public void ShowCursor(boolean show) {
		mCursorShown = show;
	}

	public boolean isCursorShown() {
		return mCursorShown;
	}

	/**
	 * A click ring of the given size (1 to 3) is drawn on the next frame only.
	 */
	public void setmClickStatus(int clickStatus) {
		setClickStatus(clickStatus);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCursorShown) {
			super.onDraw(canvas);
		}
	}

	private static int screenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	private static int screenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
}
