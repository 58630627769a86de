/*
 * Turns the stock horizontal SeekBar upright. It swaps width and height at each sizing step,
 * rotates the canvas to draw, and maps a touch's height above the bottom padding to progress.
 */
package com.pelrefen.player.media.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright, minimum at the bottom: the volume bar of the media controls. It is
 * drawn rotated by -90 degrees, so width and height are swapped for the parent.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar lays its track along the width, so it is handed the height as the width and the
		// track runs bottom to top.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The measured size comes back in SeekBar's horizontal terms and is swapped again for the
		// parent.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// The -90 rotation puts the drawing outside the view, and shifting by the height moves it
		// back inside.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb is placed from the swapped size, so recompute it for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			if (height > 0) {
				float fromBottom = getHeight() - getPaddingBottom() - event.getY();
				// Example: height 200, paddings 10 and 10, touch at y 100, so fromBottom is 90 of
				// 180. With max 100, the progress is 50; touches beyond either end clamp to 0 or
				// max.
				int progress = Math.round(getMax() * fromBottom / height);
				setProgress(Math.max(0, Math.min(getMax(), progress)));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return false;
		}
	}
}
