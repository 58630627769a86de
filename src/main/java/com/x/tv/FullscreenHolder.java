/*
 * Full-window black overlay that shows a splash ad loaded through ADInfo. show() builds the view
 * with getSplashView, fills this holder with it, then attaches the holder to the given decor;
 * hide() detaches it. Touches are swallowed while the overlay is up, and mSplashTime carries the
 * ad's delay to whatever times the splash.
 */
package com.x.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.x.ad.ADInfo;
import com.x.ad.ADItem;
import com.x.ad.GifView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FullscreenHolder extends FrameLayout {

    public static final LayoutParams COVER_SCREEN_PARAMS =
            new LayoutParams(LayoutParams.MATCH_PARENT,
            						LayoutParams.MATCH_PARENT);
    /**
     * Stays 1000 unless getSplashView succeeds, which replaces it with the ad item's delay.
     */
    public int  mSplashTime = 1000;
    private Context mContext;
    private ImageView mAdImage;
    
    
    public FullscreenHolder(Context ctx) {
        super(ctx);
        mContext = ctx;
        setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        
        // ctx must be an Activity; any other Context makes this cast throw.
        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
        mAdImage = (ImageView) inflater.inflate(R.layout.adscreen, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Consuming every touch keeps input from reaching the views under the overlay.
        return true;
    }
    
    
    /**
     * Uses the splash ad item. Returns null when it is absent, disabled, or its file fails to load,
     * and the caller then shows nothing.
     */
    View getSplashView(){
    	
    	 ADInfo adinfo = ADInfo.init(mContext);	 
    	 // init and load run before getInstance, so the item lookup below reads freshly loaded
    	 // data.
    	 adinfo.load();
    	
         ADItem splash = ADInfo.getInstance().getItem(ADInfo.POS_SPLASH);
         if(splash == null)
         {
	         	try {
					FileOutputStream out = mContext.openFileOutput("test.ini", Context.MODE_PRIVATE);
					byte[] c = new byte[5];
					out.write(c);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
         	
         	return null;
         }
         if(!splash.getEnable())
        	 return null;
         try
         {
        	 String filename = splash.getFile();
        	 View imageview=null;
        	 // A name ending in .gif is played by GifView, any other is decoded as a still; both
        	 // are read from the app's private files.
        	 if(filename.endsWith(".gif")){
        		 GifView gifview = new GifView(mContext, null);
        		 gifview.load(mContext.getFileStreamPath(filename).getPath());
        		 imageview = gifview;
        	 }
        	 else
        	 {
        		 FileInputStream in;
					in = mContext.openFileInput(filename);
        		 Bitmap bm = BitmapFactory.decodeStream(in);
        		 // decodeStream returns null for data it cannot decode, which leaves an empty
        		 // ImageView instead of an exception.
        		 in.close();
        		 ImageView ia = new ImageView(mContext);
        		 ia.setImageBitmap(bm);
        		 imageview = ia;
        	 }
        	 // The delay is taken only after a view was built, so any earlier failure keeps the
        	 // old value.
        	 mSplashTime = splash.getDelay();
	         return imageview; 
         }
         catch (Exception e)
         {
        	 // Any exception, such as a missing file, ends in a null return.
        	 e.printStackTrace();
         }
         return null;
    }
    
    public boolean show(FrameLayout decor) {
    	// No splash view means false is returned and nothing is attached.
    	View v = getSplashView();
    	if(v == null)
    		return false;
        addView(v, COVER_SCREEN_PARAMS);
        // Then attach to the top-level decor
        decor.addView(this, COVER_SCREEN_PARAMS);
        return true;
    }

    public void hide(FrameLayout decor) {

        // Remove from the top-level decor
    	if(this.getParent()!=null)
    		decor.removeView(this);

    }

}
