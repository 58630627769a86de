/*
 * Draws a pointer in a full-screen system overlay window above other apps. The Context constructor
 * creates an OverlayView and adds it to the WindowManager as a translucent layer that takes
 * neither focus nor touches. It also publishes this instance in Singleton.m_CurService and stores
 * the screen size there. Update moves the pointer and repaints, showing it first when asked.
 * hideCursor removes the window and clears the shared reference, and methods that use mView must
 * not be called after it.
 */
package com.valdalor.browser.cursor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

public class CursorService {
	Context mContext;
	boolean IsVideoShow;
	OverlayView mView;
	
	/**
	 * Has three cases: (0,0) only repaints; with autoenable a hidden cursor is shown, which also
	 * repaints; otherwise it just repaints. For example, Update(100, 200, true) with the cursor
	 * hidden calls ShowCursor(true) instead of a plain repaint.
	 */
	public void Update( int x, int y,boolean autoenable ) {
		mView.Update( x, y );

		if( x==0 && y==0 ){
			mView.postInvalidate();
		}
		else if( autoenable ){
			if( mView.isCursorShown() ){
				mView.postInvalidate();
			}
			else{
				ShowCursor( true );
			}
		}
		else{
			mView.postInvalidate();
		}
	}

	/**
	 * postInvalidate queues the redraw on the view's UI thread, so this method can be called from
	 * other threads.
	 */
	public void ShowCursor( boolean status ) {		
		mView.ShowCursor( status );
		mView.postInvalidate();
	}
	
	public CursorService( ) {
		if( mContext!=null ){
		    Singleton.getInstance().m_CurService = this;

		    mView = new OverlayView( mContext );

		    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				PixelFormat.TRANSLUCENT );

		    params.gravity = Gravity.LEFT | Gravity.TOP;
		    params.setTitle("Cursor");

		    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		    wm.addView(mView, params );

		    DisplayMetrics metric = new DisplayMetrics();
		    wm.getDefaultDisplay().getMetrics( metric );

		    Singleton.getInstance().m_nScreenW = wm.getDefaultDisplay().getWidth();
		    Singleton.getInstance().m_nScreenH = wm.getDefaultDisplay().getHeight();	
		}
	}
	
	public CursorService( Context context ) {
	    mContext = context;

	    Singleton.getInstance().m_CurService = this;

	    mView = new OverlayView( mContext );

	    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT, 
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			PixelFormat.TRANSLUCENT );

	    // LEFT|TOP anchors the overlay window at the screen's top-left corner.
	    params.gravity = Gravity.LEFT | Gravity.TOP;
	    params.setTitle("Cursor");

	    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	    wm.addView(mView, params );

	    DisplayMetrics metric = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics( metric );

	    // Publishes the default display's width and height in the Singleton next to the service
	    // reference.
	    Singleton.getInstance().m_nScreenW = wm.getDefaultDisplay().getWidth();
	    Singleton.getInstance().m_nScreenH = wm.getDefaultDisplay().getHeight();
	    
	}

	public void hideCursor() {
		// Cleared first, so the Singleton no longer reaches this instance once the view is gone; a
		// second call only clears it again, because mView is null by then.
		Singleton.getInstance().m_CurService = null;
		if (mView != null) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); wm.removeView(mView);
			mView = null;
		}
	}
	
	public void setCircleView(int times) {
		mView.setmClickStatus(times);
	}

	public boolean isCursorShow()
	{
		return mView.isCursorShown();
	}
	
}
