/*
 * Draws the cursor bitmap for VirtualMouseController at a position built up from offsets, plus a
 * ring during a click. Once the cursor reaches the right or bottom edge, it draws a
 * half-transparent gradient disc instead. The position is clamped only inside onDraw, so the
 * getters can return out-of-range values until the next frame. setClickStatus sets the ring size
 * and the next onDraw consumes it.
 */
package com.x.tv.virtualMouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

import com.x.tv.R;

public class VirtualMouseView extends View {
	
	private boolean mShowCursor = false;

	/**
	 * Size of the edge disc, and also the span of the fill gradient.
	 */
	private int mCircleRadio = 80;
	
	/**
	 * 0 draws no ring. A positive value picks the ring radius for exactly one frame.
	 */
	private int mClickStatus = 0;
	private int mClickRadio = 10;
	private int mClickOffset = 2;
	
	
	private Paint mFillPaint = null;//画圆环的画笔
	private Paint mClearPaint = null;//画圆环的画笔
	
	private int mCursorX = 0;
	private int mCursorY = 0;
	
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	private Bitmap cursor;
	
	public VirtualMouseView(Context context, int screenWidth, int screenHeight) {
		super(context);
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mCursorX = 0;
		mCursorY = 0;
		cursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor);
		
    	mCircleRadio = (int)context.getResources().getDimension(R.dimen.mouse_margin_radia);
    	mClickRadio = (int)context.getResources().getDimension(R.dimen.mouse_click_radia);
    	mClickOffset = (int)context.getResources().getDimension(R.dimen.mouse_click_offset);
    	
		initPaint();
	}
	
	public int getCurrentCursorX() {
		return mCursorX;
	}
	
	public int getCurrentCursorY() {
		return mCursorY;
	}
	
	/**
	 * Uses postInvalidate, so the click thread can call this as well as the main thread.
	 */
	public void UpdateVirtualMousePosition(int offsetX, int offsetY) {
		mCursorX += offsetX;
		mCursorY += offsetY;
		postInvalidate();
		
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mCursorY < 0)
			mCursorY = 0;
		if (mCursorX < 0)
			mCursorX = 0;
		
		// For example, with a width of 1920 and x at 1950, x is clamped to 1920 and, with
		// mCircleRadio 80, a disc of radius 40 is drawn centred at (1940, y + 20).
		if (mCursorX < mScreenWidth && mCursorY < mScreenHeight) {
			mFillPaint.setAlpha(200);
			if (mClickStatus > 0) {
				
				// Fill, then clear a circle 2 px smaller, leaving a 2 px ring. The bitmap is drawn
				// afterwards so the clear does not erase it.
				drawCircle(canvas, mCursorX, mCursorY, mClickRadio + mClickStatus * mClickOffset);
				
				canvas.drawBitmap(cursor, mCursorX, mCursorY, null);
				mClickStatus = 0;
			} else {
				canvas.drawBitmap(cursor, mCursorX, mCursorY, null);
			}
		} else {
			mCursorX = Math.min(mCursorX, mScreenWidth);
			mCursorY = Math.min(mCursorY, mScreenHeight);
			mFillPaint.setAlpha(128);
			
			canvas.drawCircle(mCursorX + mCircleRadio / 4, mCursorY + mCircleRadio / 4, mCircleRadio / 2, mFillPaint);
		}
	}
	
	public void setClickStatus(int clickIndex) {
		mClickStatus = clickIndex;
	}
	
	private void drawCircle(Canvas canvas, int x, int y, int radia) {
		canvas.drawCircle(x, y, radia, mFillPaint);
		canvas.drawCircle(x, y, radia-2, mClearPaint);
	}
	
	private void initPaint() {
		// The gradient runs red to blue in view coordinates and mirrors beyond them, so the disc's
		// colour depends on where it sits on screen.
		LinearGradient lg = new LinearGradient(0,0, mCircleRadio,mCircleRadio, Color.RED, Color.BLUE, Shader.TileMode.MIRROR);
		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setAntiAlias(true);
		mFillPaint.setShader(lg);
		mFillPaint.setStrokeJoin(Paint.Join.ROUND);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);
		mFillPaint.setStyle(Paint.Style.FILL);//提供填充方式
		
		mClearPaint = new Paint();
		mClearPaint.setAntiAlias(true);
		// CLEAR punches transparent pixels through to whatever lies beneath the overlay window.
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
