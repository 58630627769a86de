/*
 * Gives every SurfaceView a holder whose lockCanvas returns a canvas backed by a bitmap, so that
 * whatever the app draws on the surface can be read back through frame(). The same Holder instance
 * answers both getHolder and Robolectric's fake-holder accessor, so the app and the tests see one
 * surface.
 */
package com.x.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The TV's compositor for the surfaces that the app draws on itself (the voice tags): a canvas
 * locked on a surface draws into a frame of the surface's size, which the start launcher
 * puts on its screenshot and the voice test reads. Robolectric's holder gives no canvas.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceFrames extends ShadowSurfaceView {
	/**
	 * There is one holder per view, kept for the view's whole life, so the frame outlives each
	 * lock.
	 */
	private final Holder mHolder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return mHolder;
	}

	/** What was drawn on view's surface, or null. */
	public static Bitmap frame(SurfaceView view) {
		// Returns null until a canvas has been locked at a positive size.
		return Shadow.<ShadowSurfaceFrames>extract(view).mHolder.mFrame;
	}

	private class Holder extends FakeSurfaceHolder {
		private int mWidth, mHeight;
		private Bitmap mFrame;

		@Override
		public void setFixedSize(int width, int height) {
			// Zero or negative sizes leave lockCanvas falling back to the view's own size.
			mWidth = width;
			mHeight = height;
		}

		@Override
		public Canvas lockCanvas() {
			// no fixed size: the view's, as SurfaceView takes it
			int width = mWidth > 0 ? mWidth : realView.getWidth(), height = mHeight > 0 ? mHeight : realView.getHeight();
			// Before layout the view is 0 by 0 with no fixed size, so lockCanvas returns null and
			// the caller has nothing to draw on.
			if (width <= 0 || height <= 0)
				return null;
			// The bitmap is reused while the size stays the same, so a new lock draws over the
			// previous frame and does not start from a cleared one; a change from 640 by 360 to
			// 1280 by 720 creates a new bitmap.
			if (mFrame == null || mFrame.getWidth() != width || mFrame.getHeight() != height)
				mFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(mFrame);
		}
	}
}
