/*
 * Every change, whether a new view size, rotate, zoom or translate, ends in applyMatrix.
 * applyMatrix rebuilds the whole image matrix from the bitmap size, the current angle and
 * mUserMatrix instead of adjusting the previous matrix. The fitted part depends only on mDegrees
 * and the view size, so user zoom and move survive a resize, while rotate clears them.
 */
package com.pelrefen.player.image.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Shows one picture of the picture player, fitted and centred in the view, and lets the player
 * rotate, zoom and move it. bmpW and bmpH are the bitmap's size; every source type is shown alike.
 */
public class CustomImageView extends ImageView {
	private final int mBmpWidth;
	private final int mBmpHeight;
	private int mDegrees = 0;
	/** Zoom and move asked for by the player, applied after fitting. */
	private final Matrix mUserMatrix = new Matrix();

	public CustomImageView(Context context, int bmpW, int bmpH, int sourceType) {
		super(context);
		mBmpWidth = bmpW;
		mBmpHeight = bmpH;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	/**
	 * Turns the picture a further 90 degrees clockwise, dropping any zoom or move, and returns the
	 * new angle (0, 90, 180 or 270).
	 */
	int rotate() {
		// Steps through 0, 90, 180 and 270, then from 270 back to 0.
		mDegrees = (mDegrees + 90) % 360;
		mUserMatrix.reset();
		applyMatrix();
		return mDegrees;
	}

	/**
	 * Shows the picture at scale times its fitted size, around the view point (pivotX, pivotY).
	 */
	void zoom(float scale, float pivotX, float pivotY) {
		float[] values = new float[9];
		mUserMatrix.getValues(values);
		float current = values[Matrix.MSCALE_X];
		if (current != 0 && scale > 0) {
			// mUserMatrix only ever gets scale and translation, so its x scale is the current user
			// zoom, and dividing by it makes scale absolute. Example: current 2 and scale 3
			// post-scale by 1.5, giving 3.
			mUserMatrix.postScale(scale / current, scale / current, pivotX, pivotY);
			applyMatrix();
		}
	}

	/**
	 * Moves the picture by (x, y) pixels.
	 */
	void translate(float x, float y) {
		mUserMatrix.postTranslate(x, y);
		applyMatrix();
	}

	private void applyMatrix() {
		int viewW = getWidth();
		int viewH = getHeight();
		// Before layout the view has no size; onSizeChanged calls again once it has one.
		if (viewW <= 0 || viewH <= 0 || mBmpWidth <= 0 || mBmpHeight <= 0) {
			return;
		}
		boolean sideways = (mDegrees % 180) != 0;
		float shownW = sideways ? mBmpHeight : mBmpWidth;
		float shownH = sideways ? mBmpWidth : mBmpHeight;
		// Example: a 400x300 bitmap at 90 degrees in an 800x600 view is shown as 300x400, fit =
		// min(2.67, 1.5) = 1.5, so it fills 450x600.
		float fit = Math.min(viewW / shownW, viewH / shownH);

		Matrix matrix = new Matrix();
		// Order matters: the bitmap is centred on the origin so rotation and scaling happen about
		// its middle, then moved to the view centre. The user matrix goes last, so its pivots and
		// offsets are in view pixels.
		matrix.postTranslate(-mBmpWidth / 2f, -mBmpHeight / 2f);
		matrix.postRotate(mDegrees);
		matrix.postScale(fit, fit);
		matrix.postTranslate(viewW / 2f, viewH / 2f);
		matrix.postConcat(mUserMatrix);
		setImageMatrix(matrix);
	}
}
