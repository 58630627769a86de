/*
 * Draws numbered labels, counting up from 101, on a transparent surface that sits above the
 * window, one label for each point in two parallel coordinate arrays. setDrawParams or
 * setDrawParamsForMic stores the points and runs init, which works out the list columns and their
 * slide offsets. A loop in run, restartDraw or surfaceCreated then calls Draw every 10 ms while
 * mbLoop is set. Draw takes the canvas under the mLockFlag guard, wipes it, and draws either a
 * two-column list or the points in place; both paths end by clearing mbLoop and asking
 * CworldController to show the voice help hint. drawSelected redraws one highlighted label, and
 * clearDraw or clearDrawRightNow drop the hint, recycle the bitmaps and wipe the surface.
 */
package com.x.tv.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.x.tv.BrowserSettings;
import com.x.tv.R;

/**
 * Implements Runnable so that run can drive the draw loop on its own thread, and registers itself
 * as the holder's callback so that surface creation and destruction start and stop that loop.
 */
public class VoiceSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private SurfaceHolder mSurfaceHolder = null;
    private Paint mPaint = null;
    private Paint clearPaint = null;
    private BrowserSettings mSettings;

    /**
     * Parallel arrays of label positions in surface pixels; entry i is drawn as the number i +
     * 101, and the drawing code indexes locationY with the same index as locationX.
     */
    private Integer[] locationX = null;
    private Integer[] locationY = null;

    /**
     * Largest distance in pixels that a list column slides in from; init caps the computed
     * distance to this.
     */
    private static final int ANIMATION_DISTANCE =100;
    
    private static final long SLEEPTIME = 10;   // 界面更新的间隔时间
    
    /**
     * Alpha given to mPaint at the start of drawList; it starts at 0, and drawList and
     * drawThumbnail raise it to 255.
     */
    private int alpha = 0;
    private int alphaStep = 10;
    
    /**
     * Pixels moved per frame in the list slide; init halves it until it no longer exceeds the
     * slide distance, and the reduced value is kept for later calls.
     */
    private float distanceStep = 20;
    
    private float groupX = -1;
    private float childX = -1;
    /**
     * Number of leading points that share the first point's x; points from this index on form the
     * child column.
     */
    private int groupCount = -1;
    /**
     * Current x of the group and child columns; drawList steps them toward groupX and childX and
     * clamps them there, and childRealX starts at the surface width.
     */
    private float groupRealX = 0;
    private float childRealX;
    
    /**
     * Extra y added to the background bitmap only, so in UI mode the bitmap sits 10 px below the
     * point while the text keeps its own yOffset.
     */
    private int backgroundYOffset;
    
    private int mWidth = 0;
    
    private boolean mbLoop = false;             // 是否更新数据
    private static boolean mbLoopHelp = false;

    private boolean mDrawListFlag = false;
    
    private boolean stopFlag = false;
    
    private boolean mBrowserFlag = false;
    
    /**
     * Set while a canvas from lockCanvas is held, so that Draw, drawSelected and clearSurface
     * don't lock it a second time; waitUnLock polls it.
     */
    private boolean mLockFlag = false;
    private boolean isFirst = false;
    private Context mContext;
    
    // 背景图片
	private Bitmap backgroundBitmapOrig;
	/**
	 * The Orig bitmaps are the decoded resources; the other two are what gets drawn, either the
	 * same objects or scaled copies made by scaleBitmap.
	 */
	private Bitmap SelectedBitmapOrig;
	private Bitmap backgroundBitmap;
	private Bitmap SelectedBitmap;
	private final int SHOW_HELP_HINT = 1000;
	
	/**
	 * Offsets from a point to the baseline of its number text, chosen together with the text size.
	 */
	private int xOffset;
	private int yOffset;
	
	private final int BACK_BITMAP_OFFSETY = 10;
	private final int XOFFSET_BROWSER = 2;
	private final int YOFFSET_BROWSER = 15;
	private final int XOFFSET_UI = 3;
	private final int YOFFSET_UI = 25;
	private final int ALPHASTEP_UI = 50;
	private final int ALPHASTEP_BROWSER = 255;
	private final int TEXT_SIZE_BROWSER = 12;
	private final int TEXT_SIZE_UI = 16;
	private final int backgroundWidth = 40;
	private final int backgroundHeight = 30;
	
	// 处理界面上的提示
    private Handler myHandler = new Handler() {
	  	@Override
	  	public void handleMessage(Message msg) {
	  			// A SHOW_HELP_HINT message asks CworldController to set up the voice help hint;
	  			// other codes are ignored.
	  			switch (msg.what) {
	  			  case SHOW_HELP_HINT:
	  				 CworldController.initVoiceHelpHint(mContext);
	  				break;
	  			default:
	  				break;
	  			}
	  	 }
	  };
	
	/**
	 * Places the surface above the window with a transparent format, so only the labels cover what
	 * lies beneath. Browser mode sizes the labels from the page zoom; UI mode uses fixed sizes and
	 * puts the background 10 px lower.
	 */
	public VoiceSurfaceView(Context context, int width, int height, boolean browser){
		super(context);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        mBrowserFlag = browser;
        mContext = context;
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
    	mWidth = width;
    	childRealX = width;
    	// Fixes the surface buffer to the given size, whatever the layout size of the view.
    	mSurfaceHolder.setFixedSize(width, height);
    	setFocusable(true);
    	mPaint = new Paint();
    	mPaint.setAntiAlias(true);
    	mPaint.setAlpha(0);
    	
    	if(browser){
    		// This 12 px size is replaced by one of the two branches below.
    		mPaint.setTextSize(TEXT_SIZE_BROWSER);
    		backgroundYOffset = 0;
    		alphaStep = ALPHASTEP_BROWSER;
    		
    		backgroundBitmapOrig = BitmapFactory.decodeResource(context.getResources(),
        			R.drawable.newbackground);
        	SelectedBitmapOrig = BitmapFactory.decodeResource(context.getResources(), 
        			R.drawable.newbackground_selected);
        	
        	backgroundBitmap = backgroundBitmapOrig;
        	SelectedBitmap = SelectedBitmapOrig;
        	
	    	// A scale of 1.5 counts as 100% zoom. It stays 1.5 unless topShowFlag is 300; in that
	    	// case the current web view's scale is used, or 1.0 when there is no web view. On
	    	// density 1.0 screens that page scale is multiplied by 1.5.
	    	float scale = 1.5f;
	    	if(CworldController.topShowFlag == 300) {
	    		if(CworldController.getController().getCurrentWebView() == null) {
	    			scale = 1.0f;
	    		}else {
	    			scale = CworldController.getController().getCurrentWebView().getScale();
		    		if(mContext.getResources().getDisplayMetrics().density == 1.0f){ //scale = 1.5 means 100%
		    			scale = (float)(scale*1.5);
		    		}
	    		}
	    	}
	    	// At scale 1.0 or less the bitmaps keep their decoded size, and the UI text size is
	    	// used with the browser y offset.
	    	if (scale <= 1.0f ){
	    		mPaint.setTextSize(TEXT_SIZE_UI);
	    		xOffset = XOFFSET_UI;
	    		yOffset = YOFFSET_BROWSER;
	    	}else {
	    		// With the default 1.5 on a screen whose density is not 1.0: text 16 × 1.5 = 24, x
	    		// offset (int)4.5 = 4, y offset (int)22.5 = 22. On density 1.0 these are divided
	    		// by 1.5 again, giving 16, (int)(4/1.5) = 2 and (int)(22/1.5) = 14.
	    		scaleBitmap(scale);
	    		float realTextSize = TEXT_SIZE_UI * scale;
	    		int realXOffset = (int)(XOFFSET_UI * scale);
	    		int realYOffset = (int)(YOFFSET_BROWSER * scale ) ;
	    		if(mContext.getResources().getDisplayMetrics().density == 1.0f){
	    			realTextSize = (float)(realTextSize/1.5);
	    			realYOffset = (int)(realYOffset/1.5);
	    			realXOffset = (int)(realXOffset/1.5);
	    		}
	    		mPaint.setTextSize(realTextSize);
	    		xOffset = realXOffset;
	    		yOffset = realYOffset;
	    	}
    		
    	}else {
    		mPaint.setTextSize(TEXT_SIZE_UI);
    		alphaStep = ALPHASTEP_UI;
    		
    		backgroundBitmapOrig = BitmapFactory.decodeResource(context.getResources(),
        			R.drawable.newbackground);
        	SelectedBitmapOrig = BitmapFactory.decodeResource(context.getResources(), 
        			R.drawable.newbackground_selected);
        	
        	backgroundBitmap = backgroundBitmapOrig;
        	SelectedBitmap = SelectedBitmapOrig;
        	
    		xOffset = XOFFSET_UI;
    		yOffset = YOFFSET_UI;
    		backgroundYOffset = BACK_BITMAP_OFFSETY ;
    	}
    	mPaint.setColor(Color.BLACK);
    	
    	clearPaint = new Paint();
    	clearPaint.setAntiAlias(true);
    	// CLEAR mode makes every pixel it covers fully transparent; clear uses this paint to wipe
    	// the surface between frames.
    	clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    	stopFlag = false;
    	mSettings = BrowserSettings.getInstance();
	}

	/**
	 * Repeats the constructor's setup so the view can be reused with a new size, context or mode.
	 * Because it decodes fresh bitmaps, it also restores them after clearSurface has recycled
	 * them.
	 */
	public void resetVoiceSurfaceView(Context context, int width, int height, boolean browser){
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        mBrowserFlag = browser;
        mContext = context;
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
    	mWidth = width;
    	childRealX = width;
    	mSurfaceHolder.setFixedSize(width, height);
    	setFocusable(true);
    	mPaint = new Paint();
    	mPaint.setAntiAlias(true);
    	mPaint.setAlpha(0);
    	
    	if(browser){
    		mPaint.setTextSize(TEXT_SIZE_BROWSER);
    		backgroundYOffset = 0;
    		alphaStep = ALPHASTEP_BROWSER;
    		
    		backgroundBitmapOrig = BitmapFactory.decodeResource(context.getResources(),
        			R.drawable.newbackground);
        	SelectedBitmapOrig = BitmapFactory.decodeResource(context.getResources(), 
        			R.drawable.newbackground_selected);
        	
        	backgroundBitmap = backgroundBitmapOrig;
        	SelectedBitmap = SelectedBitmapOrig;
        	
	    	float scale = 1.5f;
	    	if(CworldController.topShowFlag == 300) {
	    		if(CworldController.getController().getCurrentWebView() == null) {
	    			scale = 1.0f;
	    		}else {
	    			scale = CworldController.getController().getCurrentWebView().getScale();
		    		if(mContext.getResources().getDisplayMetrics().density == 1.0f){ //scale = 1.5 means 100%
		    			scale = (float)(scale*1.5);
		    		}
	    		}
	    	}
	    	if (scale <= 1.0f ){
	    		mPaint.setTextSize(TEXT_SIZE_UI);
	    		xOffset = XOFFSET_UI;
	    		yOffset = YOFFSET_BROWSER;
	    	}else {
	    		scaleBitmap(scale);
	    		float realTextSize = TEXT_SIZE_UI * scale;
	    		int realXOffset = (int)(XOFFSET_UI * scale);
	    		int realYOffset = (int)(YOFFSET_BROWSER * scale ) ;
	    		if(mContext.getResources().getDisplayMetrics().density == 1.0f){
	    			realTextSize = (float)(realTextSize/1.5);
	    			realYOffset = (int)(realYOffset/1.5);
	    			realXOffset = (int)(realXOffset/1.5);
	    		}
	    		mPaint.setTextSize(realTextSize);
	    		xOffset = realXOffset;
	    		yOffset = realYOffset;
	    	}
    		
    	}else {
    		mPaint.setTextSize(TEXT_SIZE_UI);
    		alphaStep = ALPHASTEP_UI;
    		
    		backgroundBitmapOrig = BitmapFactory.decodeResource(context.getResources(),
        			R.drawable.newbackground);
        	SelectedBitmapOrig = BitmapFactory.decodeResource(context.getResources(), 
        			R.drawable.newbackground_selected);
        	
        	backgroundBitmap = backgroundBitmapOrig;
        	SelectedBitmap = SelectedBitmapOrig;
        	
    		xOffset = XOFFSET_UI;
    		yOffset = YOFFSET_UI;
    		backgroundYOffset = BACK_BITMAP_OFFSETY ;
    	}
    	mPaint.setColor(Color.BLACK);
    	
    	clearPaint = new Paint();
    	clearPaint.setAntiAlias(true);
    	clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    	stopFlag = false;
    	mSettings = BrowserSettings.getInstance();
    	
    	// Clearing mbLoop and sleeping 500 ms gives a loop running on another thread time to see
    	// the flag and leave.
    	if(mbLoop){
    		mbLoop = false;
    		try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
	}

    /**
     * Starts the draw loop only when none is marked running. The loop runs on the calling thread,
     * so this returns only once mbLoop is cleared, normally by the first frame's sendMessageToTop,
     * by surfaceDestroyed or by a failed Draw. While the full-screen HTML5 video flag is set,
     * nothing is drawn.
     */
    public void restartDraw(){
    	if(!mbLoop){
    		mbLoop = true;
    		if(!CworldController.mFullHTML5VideoFlag){
    			while(mbLoop) {
                    // 为防止在Draw时，Canvas和Surface被回收和释放，只在此处加锁
                    try {                // 控制睡眠时间，循环播放
                        Thread.sleep(SLEEPTIME);
                    } catch (Exception e) {
                    }
                    // The loops in restartDraw, surfaceCreated and run all hold the holder's
                    // monitor while drawing, so two of them never draw at the same time.
                    synchronized(mSurfaceHolder) {
                        Draw(locationX, locationY); //更新画面
                    }
                }

                mbLoop = false;
                mbLoopHelp = true;
            }else{
            	mbLoop = false;
            }
    	}
    }
    
    /**
     * Replaces backgroundBitmap and SelectedBitmap with filtered copies of the originals, scaled
     * by the same factor on both axes; a 40×30 image at 2.0 becomes 80×60. If either original is
     * missing it does nothing and returns null; otherwise it returns the drawable that wraps the
     * scaled background.
     */
    private BitmapDrawable scaleBitmap(float scale){
    	BitmapDrawable bitMapDrawable = null;
    	if(backgroundBitmapOrig != null && SelectedBitmapOrig != null){
	    	Matrix m = new Matrix();
	        m.postScale(scale, scale);
	        
	    	Bitmap resizedBitmap = Bitmap.createBitmap(backgroundBitmapOrig, 0, 0, 
	    			backgroundBitmapOrig.getWidth(), backgroundBitmapOrig.getHeight(), m, true);
	    	bitMapDrawable = new BitmapDrawable(resizedBitmap);
	    	backgroundBitmap = bitMapDrawable.getBitmap();
	    	
	    	Bitmap resizedBitmapSelected = Bitmap.createBitmap(SelectedBitmapOrig, 0, 0, 
	    			SelectedBitmapOrig.getWidth(), SelectedBitmapOrig.getHeight(), m, true);
	    	BitmapDrawable bitMapDrawableSelected = new BitmapDrawable(resizedBitmapSelected);
	    	SelectedBitmap = bitMapDrawableSelected.getBitmap();
    	}
    	return bitMapDrawable;
    }

    // 显示list标志位，根据坐标安排父子坐标的绘制
    public void setDrawListFlag(boolean flag){
    	mDrawListFlag = flag;
    }
    
    /**
     * In list mode, splits the points into a group column and a child column and works out where
     * each column starts its slide. Example on an 800 px surface with x = {50,50,50,400,400}:
     * groupCount 3, groupX 50, childX 400, distance min(400, 50) = 50. The group starts at 0 and
     * the children at 450, and the step of 20 fits, giving (int)(50/20) = 2 steps and alphaStep
     * 255/2 = 127.
     */
    private void init(){
    	if(mDrawListFlag){
    		groupCount = 0; 
			if(locationX != null){
				// The group is the leading points in the first point's column; the rest are children.
				while(groupCount < locationX.length && locationX[groupCount].equals(locationX[0])){
					groupCount ++;
				}
				if(groupCount > locationX.length){
					groupCount = locationX.length; 
				}
				boolean childFlag = false;
				if(locationX.length > 0){
					groupX = locationX[0];
					if(locationX.length > groupCount){
						childX = locationX[groupCount];
						childFlag = true;
					}
				}
				float distance = 0;
				if(childFlag){
					// The slide is limited on both sides, so the children don't start past the
					// right edge and the group doesn't start left of 0; ANIMATION_DISTANCE caps it
					// further.
					distance = Math.min(mWidth - childX, groupX);
					if(distance > ANIMATION_DISTANCE){
						distance = ANIMATION_DISTANCE;
					}
					groupRealX = groupX - distance;
					childRealX = childX + distance;
				}else{
					// With no child column only the group slides, by at most its own x.
					distance = groupX;
					if(distance > ANIMATION_DISTANCE){
						distance = ANIMATION_DISTANCE;
					}
					groupRealX = groupX - distance;
				}
				if(distance > 0){
					// Halving keeps one step no longer than the slide; a 15 px distance turns 20
					// into 10. A zero or negative distance skips this, tmpStep falls back to 1,
					// and alphaStep becomes 255.
					while(distanceStep > distance){
						distanceStep = distanceStep / 2.0f;
					}
				}
				int tmpStep = (int)(distance / distanceStep);
				if(tmpStep < 1){
					tmpStep = 1;
				}
				alphaStep = 255 / tmpStep;
			}
    	}
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If mbLoop is already set when the surface appears, for example by setDrawParams before
		// the surface existed, the pending frames are drawn here on the callback's thread. With
		// mbLoop false the loop body never runs, but mbLoopHelp is still set.
		if (!isFirst){
			if(!CworldController.mFullHTML5VideoFlag){
				while(mbLoop) {
                    // 为防止在Draw时，Canvas和Surface被回收和释放，只在此处加锁
                    try {                // 控制睡眠时间，循环播放
                        Thread.sleep(SLEEPTIME);
                    } catch (Exception e) {
                    }
                    synchronized(mSurfaceHolder) {
                        Draw(locationX, locationY); //更新画面
                    }
                }

                mbLoop = false;
                mbLoopHelp = true;
            }else{
            	mbLoop = false;
            }
		}
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops any draw loop, so it no longer calls lockCanvas on a surface that is going away.
		mbLoop = false;
	}

	
	/**
	 * Stores the new points, reruns init and returns true, unless the check below keeps the old
	 * points and returns false. Unlike setDrawParams it leaves mbLoop alone, so nothing is drawn
	 * until a loop is started.
	 */
	public boolean setDrawParamsForMic(Integer[] x, Integer[] y) {
		if (locationX != null && locationY != null) {

			// When topShowFlag is 300, text size and offsets are refreshed from the web view's
			// scale, but only if the new size differs from the paint's. Scale 2.0 gives text 32,
			// doubled bitmaps and offsets 6 and 30, with no density correction here.
			if (CworldController.topShowFlag == 300){
				float scale = 1.5f;
					
				if(CworldController.getController().getCurrentWebView() == null) {
	    			scale = 1.0f;
	    		}else {
	    			scale = CworldController.getController().getCurrentWebView().getScale();
	    		}
				
				float realTextSize = TEXT_SIZE_UI * scale;
				if (realTextSize != mPaint.getTextSize()){
					if (scale <= 1.0f ){
			    		mPaint.setTextSize(TEXT_SIZE_UI);
			    		xOffset = XOFFSET_UI;
			    		yOffset = YOFFSET_BROWSER;
			    	}else {
			    		scaleBitmap(scale);
			    		
			    		int realXOffset = (int)(XOFFSET_UI * scale);
			    		int realYOffset = (int)(YOFFSET_BROWSER * scale ) ;
			    		mPaint.setTextSize(realTextSize);
			    		xOffset = realXOffset;
			    		yOffset = realYOffset;
			    	}
				}
			}

			// Keep the current points when the stored arrays differ in size
			// or the new arrays match them in size and last point
			int sizeX = locationX.length;
			int sizeY = locationY.length;
			if (sizeX != sizeY
					|| (sizeX > 0
					&& sizeY > 0
					&& sizeX == x.length && sizeY == y.length
					&& locationX[sizeX - 1] == x[sizeX - 1] && locationY[sizeY - 1] == y[sizeY - 1])) {
				return false;
			}
		}
		locationX = x;
		locationY = y;
		init();
		return true;
	}

	/**
	 * Replaces the points by reference and sets mbLoop, so a loop in run or surfaceCreated will
	 * draw them.
	 */
	public void setDrawParams(Integer[] x, Integer[] y) {
		locationX = x;
		locationY = y;
		mbLoop = true;
		init();
	}

	/**
	 * A replaced paint brings its own text size, but the offsets worked out for the old paint
	 * stay.
	 */
	public void setPaint(Paint paint) {
		mPaint = paint;
	}
	
	public Paint getPaint() {
		return mPaint;
	}



	/**
	 * Draws one frame outside any loop and without the holder monitor that the loops take.
	 */
	protected void draw() {
		Draw(locationX, locationY);
	}
	
	/**
	 * Sets only the static helper flag; mbLoop is not touched.
	 */
	public static void setLoop(boolean flag){
		mbLoopHelp = flag;
	}

    /**
     * The same loop as in restartDraw, for use on a Thread. It leaves mbLoopHelp unchanged and
     * draws only if mbLoop was already set, for example by setDrawParams.
     */
    public void run(){
        if(!CworldController.mFullHTML5VideoFlag){
            while(mbLoop) {
                // 为防止在Draw时，Canvas和Surface被回收和释放，只在此处加锁
                try {                // 控制睡眠时间，循环播放
                    Thread.sleep(SLEEPTIME);
                } catch (Exception e) {
                }
                synchronized(mSurfaceHolder) {
                    Draw(locationX, locationY); //更新画面
                }
            }

            mbLoop = false;
        }else{
            mbLoop = false;
        }
    }
    
    /**
     * Polls mLockFlag every 100 ms and gives up after 21 sleeps, about 2.1 s. Callers must check
     * the flag again afterwards and skip drawing if it is still set.
     */
    private void waitUnLock(){
    	int tmp = 0;
    	while(mLockFlag){
    		try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			tmp ++;
			if(tmp > 20){
				break;
			}
    	}
    }
    
    // 绘制list中所有的条签
    private void drawTab(Canvas canvas){
    	// Draws every point at its own position at full opacity.
    	if(locationX != null){
    		//设置透明度
    		mPaint.setAlpha(255);
    		for(int i = 0; i < locationX.length; i ++){
    			drawVoiceID(canvas, locationX[i], locationY[i], i+101, false);
    		}
    	}
    }
    
    /**
     * Each early return clears mbLoop, so a missing holder, a canvas still held after waitUnLock,
     * or a surface that can't be locked ends the loop instead of spinning.
     */
    private void Draw(Integer[] mX, Integer[] mY) {
    	if(mSurfaceHolder == null){
    		mbLoop = false;
    		return ;
    	}
    	waitUnLock();
    	if(mLockFlag){
    		mbLoop = false;
    		return;
    	}
        Canvas canvas = mSurfaceHolder.lockCanvas(); //锁定画布
        // lockCanvas gives null when the surface is not ready, such as before surfaceCreated or
        // after surfaceDestroyed.
        if(canvas == null){
        	mbLoop = false;
        	return;
        }
        mLockFlag = true;
        // The whole surface is wiped each frame, so only labels drawn in this frame stay visible.
        clear(canvas);
        if(mX != null && mY != null){
            if (mDrawListFlag){
		   		drawList(canvas, mY);
		    }else{
				   drawThumbnail(canvas, mX, mY);
		    }            
        }
        mSurfaceHolder.unlockCanvasAndPost(canvas);  //解锁画布
        mLockFlag = false;
        return;
	}
    
    /**
     * Draws the group column at groupRealX and the children at childRealX, taking only y values
     * from the points, then moves each column one distanceStep toward its target. With step 20 and
     * target 50, the group's x goes 0 → 20 → 40 → 50. Because stopFlag is set first, every call
     * ends in sendMessageToTop, so the loop stops after this frame.
     */
    private void drawList(Canvas canvas, Integer[] mY){
    	boolean groupFlag = false;
		boolean childFlag = false;
		stopFlag = true;
		// The paint takes the alpha left by the previous frame before the field is raised to 255,
		// so the new value shows only from the next drawing call on.
		mPaint.setAlpha(alpha);
		if (stopFlag){
			alpha = 255;
		}	
		// 绘制父条签
		for(int i = 0; i < groupCount; i ++){
			drawVoiceID(canvas, groupRealX, mY[i], i + 101, false);
		}
		// Arrival is judged before the step, so a column counts as arrived only on the frame after
		// it was clamped to its target.
		if(Math.abs(groupRealX - groupX) < 0.001){
			groupFlag = true;
		}
        groupRealX += distanceStep;
        if(groupRealX > groupX){
        	groupRealX = groupX;
        }
        // 绘制子条签
        if(groupCount < mY.length){
            for(int i = groupCount; i < mY.length; i ++){
    			drawVoiceID(canvas, childRealX, mY[i], i + 101, false);
    		}
    		if(Math.abs(childRealX - childX) < 0.001){
    			childFlag = true;
    		}
    		childRealX -= distanceStep;
    		if(childRealX < childX){
    			childRealX = childX;
    		}
        }else{
        	// 当只有一个group的时候
        	childFlag = true;
        }
		
		if (stopFlag){
			sendMessageToTop();
		}
		if(groupFlag && childFlag){
			stopFlag = true;
		}
    }
    
    // 绘制缩略图
    private void drawThumbnail(Canvas canvas, Integer[] mX, Integer[] mY){
    	// Thumbnails appear at once, at full opacity and at each point's own position, so stopFlag
    	// is set and the loop ends after this frame.
    	alpha = 255;
		if(alpha == 255 ){
			stopFlag = true;
		}	
		// 绘制缩略图
		mPaint.setAlpha(alpha);
		for(int i = 0; i < mX.length; i ++){
			drawVoiceID(canvas, mX[i], mY[i], i + 101, false);
		}
		//停止绘图
		if (stopFlag){
			sendMessageToTop();
		}
    }
    
    // 绘制每个条签中的数字
    private void drawVoiceID(Canvas canvas, float mX, float mY, int mID, boolean selected){
    	// The bitmap's top-left corner is the point plus backgroundYOffset, and the number's
    	// baseline is the point plus xOffset and yOffset. In UI mode a point at (100, 200) puts
    	// the bitmap at (100, 210) and the text at (103, 225). A null bitmap is skipped and only
    	// the number is drawn.
    	float tmpY = mY + backgroundYOffset;
    	if(selected){
    		if(SelectedBitmap != null){
    			canvas.drawBitmap(SelectedBitmap, mX, tmpY, mPaint);
    		}
    	}else{
    		if(backgroundBitmap != null){
        		canvas.drawBitmap(backgroundBitmap, mX, tmpY, mPaint);
        	}
    	}
    	canvas.drawText(""+mID, mX+xOffset, mY+yOffset,  mPaint);
		
    }
    
    /**
     * Clears the surface and draws only the label at position, on the selected background, so all
     * other labels vanish until the next full draw. An out-of-range position, a missing holder, a
     * canvas still held or an unready surface returns without drawing.
     */
    public void drawSelected(int position){
    	if(locationY == null || position < 0 || position >= locationY.length){
    		return;
    	}
    	if(mSurfaceHolder == null){
    		return;
    	}
    	waitUnLock();
		if(mLockFlag){
    		return;
    	}
        Canvas canvas = mSurfaceHolder.lockCanvas(); //锁定画布
        if(canvas == null){
        	return;
        }
        mLockFlag = true;
        clear(canvas);
        if(locationX != null && locationY != null){
    		drawVoiceID(canvas, locationX[position], locationY[position], position + 101, true);
        }
        mSurfaceHolder.unlockCanvasAndPost(canvas);  //解锁画布
        mLockFlag = false;
    }
    
    /**
     * Ends the draw loop after the current frame and sets up the voice help hint through
     * CworldController.
     */
    private void sendMessageToTop(){
    	mbLoop = false;
		CworldController.initVoiceHelpHint(mContext);
    }
    
    /**
     * Recycles all four bitmaps first, so later draws show only numbers until
     * resetVoiceSurfaceView reloads them. While a loop is still marked running it returns false
     * and leaves the surface alone. Otherwise it tries to wipe the surface and returns true, even
     * if the lock was busy or no canvas came back.
     */
    private boolean clearSurface(){
    	if(SelectedBitmapOrig != null){
    		SelectedBitmapOrig.recycle();
    		SelectedBitmapOrig = null;
    	}
    	if(backgroundBitmapOrig != null){
    		backgroundBitmapOrig.recycle();
    		backgroundBitmapOrig = null;
    	}
    	if(SelectedBitmap != null){
    		SelectedBitmap.recycle();
    		SelectedBitmap = null;
    	}
    	if(backgroundBitmap != null){
    		backgroundBitmap.recycle();
    		backgroundBitmap = null;
    	}
    	if(mbLoop){
    		return false;
    	}
    	
    	if(mSurfaceHolder == null){
    		return true;
    	}
    	waitUnLock();
		if(mLockFlag){
    		return true;
    	}
        Canvas canvas = mSurfaceHolder.lockCanvas(); //锁定画布
        if(canvas == null){
        	return true;
        }
        mLockFlag = true;
        clear(canvas);
        
        mSurfaceHolder.unlockCanvasAndPost(canvas);  //解锁画布
        mLockFlag = false;
        return true;
    }
    
	/**
	 * Removes the help hint through its destoryHelpHint call, then clears the surface and returns
	 * clearSurface's result.
	 */
	public boolean clearDraw(){
		if(CworldController.mVoiceHelpHint != null){
			CworldController.mVoiceHelpHint.destoryHelpHint();
		}
		return clearSurface();
	}
	
	/**
	 * Same as clearDraw, but it uses the hint's immediate destroy call and ignores the result.
	 */
	public void clearDrawRightNow(){
		if (CworldController.mVoiceHelpHint != null){
			CworldController.mVoiceHelpHint.destroyHelpHintRightNow();
		}
		clearSurface();
	}
    
    /**
     * Paints the whole canvas with the CLEAR-mode paint, leaving every pixel transparent so the
     * content under this top-ordered surface shows through.
     */
    private void clear(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), clearPaint);
    }
}
