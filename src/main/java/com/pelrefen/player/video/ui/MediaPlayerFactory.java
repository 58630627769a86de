/*
 * Builds the media player UIs and launches the activities that play video, audio and pictures,
 * passing the item or list, the start position and the resume time as intent extras. The three
 * create methods return the XLarge UI classes, typed as their Normal base classes. Both string-URL
 * video launchers first open a splash ad and start the player only after the ad fails to open or
 * is closed. The player is either this app's own video activity or an external browser activity
 * chosen by component name. The class also holds one static video proxy callback and decodes album
 * art to a requested size.
 */
package com.pelrefen.player.video.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valdalor.browser.data.VideoInfo;
import com.valdalor.browser.share.widget.ILoalPlayBackMode;
import com.db.android.api.listener.AdListener;
import com.db.android.api.type.SplashAd;
import com.pelrefen.player.audio.ui.CustomAudioPlayerActivity;
import com.pelrefen.player.audio.ui.NormalAudioPlayerUi;
import com.pelrefen.player.audio.ui.XLargeAudioPlayerUi;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.image.ui.CustomPicturePlayerActivity;
import com.pelrefen.player.image.ui.NormalPicturePlayerUi;
import com.pelrefen.player.image.ui.XLargePicturePlayerUi;
import com.x.tv.voice.CworldController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerFactory {
	/**
	 * One process-wide slot shared by all callers: setVideoProxyCallback replaces any earlier
	 * value, and getVideoProxyCallback returns null until something is set.
	 */
	private static ILoalPlayBackMode mCallback;

    public static final  String EXIT_FULLSCREEN = "com.valdalor.video.player.exitfullscreen";
    public static final String EXIT_STATUS = "STAT";
    public static final int EXIT_STATUS_PAUSE = 0x1;
    public static final int EXIT_STATUS_STOP = 0x2;

	/**
	 * The list goes straight to the XLarge UI, and the declared return type lets callers treat it
	 * as the Normal base class.
	 */
	public static NormalVideoPlayerUi createVideoPlayerUi(Context context,ArrayList<VideoInfo> mList) {
		return new XLargeVideoPlayerUi(context, mList);
	}

    public static NormalAudioPlayerUi createAudioPlayerUi(Context context, ArrayList<MusicInfo> mList, int pos) {
        return new XLargeAudioPlayerUi(context, mList, pos);
    }

    public static NormalPicturePlayerUi createPicturePlayerUi(Context context, int pos, int type) {
        return new XLargePicturePlayerUi(context, pos, type);
    }


    public static void setVideoProxyCallback(ILoalPlayBackMode callback){
		mCallback = callback;
	}
	
	public static ILoalPlayBackMode getVideoProxyCallback(){
		return mCallback;
	}
	
	
	public static boolean isHistDevice(){		
		return false;
	}
	
	
    public static boolean isAmlogicDevice(){    	
        // String.contains is case-sensitive, so only a model string with the upper-case text
        // matches.
        return Build.MODEL.contains("AMLOGIC");
    }
    


	
	
	public static void startNetVideoPlayer(final Context context, final String name, final String url, final int  seekTime){
            // The browser package and activity fields are static initializers, so they are already
            // set when this runs even though they are declared further down.
            startVideoPlayer(context, name, url, seekTime, browserPackage_tv, browserActivity_tv);
	}

	public static void startLocalVideoPlayer(final Context context, final String name, final String url, final int  seekTime){
            // The ad is built on CworldController's current context cast to Activity, so that
            // context must be an Activity or the cast throws ClassCastException; the context
            // argument is used only for the later launch.
            SplashAd splashAd = new SplashAd((Activity) CworldController.getCurrentContext());
            splashAd.setmListener(new AdListener() {             
                    @Override
                    public void onAdOpened(boolean isSuccess) {                        
                        // If the ad could not be shown, the player starts right away; if it
                        // opened, the launch waits for onAdCloseed.
                        if(!isSuccess) {               
                            enterVideoPlayer(context, name, url, seekTime);
                        }
                    }            
                    @Override
                    public void onAdCloseed() {                        
                        enterVideoPlayer(context, name, url, seekTime);
                    }
                });
            
            splashAd.open(true);
            Log.v("ZY", "ad excuted 1");

    }


    /**
     * Starts this app's video activity for one URL; NEW_TASK is required when the context is not
     * an Activity.
     */
    private static void enterVideoPlayer(final Context context, final String name, final String url, final int  seekTime) {
        Intent mIntent = new Intent(context, CustomVideoPlayerActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mIntent.putExtra("url", url);
        mIntent.putExtra("name", name);
        mIntent.putExtra("seekTime", seekTime);
        context.startActivity(mIntent);
    }



    /**
     * Same ad-then-launch flow as the local variant, but it carries the target package and
     * activity through to the launch so playback opens in that component.
     */
    private static void startVideoPlayer(final Context context, final String name, final String url, final int  seekTime, final String packageName, final String activityName) {   
                
        SplashAd splashAd = new SplashAd((Activity) CworldController.getCurrentContext());
        splashAd.setmListener(new AdListener() {     
                @Override
                public void onAdOpened(boolean isSuccess) {                        
                    if(!isSuccess) {               
                        enterVideoPlayer(context, name, url, seekTime, packageName, activityName);
                    }
                }                
                @Override
                public void onAdCloseed() {                        
                    enterVideoPlayer(context, name, url, seekTime, packageName, activityName);
                }
            });
        
        splashAd.open(true);
        Log.v("ZY", "ad excuted ");
    }

    private static void enterVideoPlayer(final Context context, final String name, final String url, final int  seekTime, final String packageName, final String activityName) {
        Intent mIntent = new Intent();
        // CLEAR_TOP with NEW_TASK reuses an existing instance of the target activity and drops the
        // activities above it instead of stacking another copy.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        ComponentName componentName = new ComponentName(packageName,activityName);
        mIntent.setComponent(componentName);
        // The URL is sent as ACTION_VIEW data and the title under "videoName", not the "name"
        // extra used by the local player, so the receiver has to read these keys.
        mIntent.setData(Uri.parse(url));        
        mIntent.putExtra("videoName", name);
        mIntent.putExtra("seekTime", seekTime);        
        mIntent.setAction(Intent.ACTION_VIEW);
        context.startActivity(mIntent);
    }

    /**
     * The whole playlist travels in a Bundle under "play_list" with the start index, so MusicInfo
     * must be Parcelable for putParcelableArrayList.
     */
    public static void startLocalAudioPlayer(Context context, ArrayList<MusicInfo> mList, int pos, int seekTime) {
        Intent mIntent = new Intent(context, CustomAudioPlayerActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("play_list", mList);
        mIntent.putExtras(bundle);

        mIntent.putExtra("pos", pos);
        mIntent.putExtra("seekTime", seekTime);
        context.startActivity(mIntent);

    }


    /**
     * This overload skips the ad and opens the video activity directly with a list and index,
     * using the same "play_list", "pos" and "seekTime" keys as the audio launcher.
     */
    public static void startLocalVideoPlayer(Context context, ArrayList<VideoInfo> mList, int pos, int seekTime) {
        Intent mIntent = new Intent(context, CustomVideoPlayerActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("play_list", mList);
        mIntent.putExtras(bundle);

        mIntent.putExtra("pos", pos);
        mIntent.putExtra("seekTime", seekTime);
        context.startActivity(mIntent);

    }


    /**
     * Only an index and a type code are sent; the picture list itself is not part of the intent.
     */
    public static void startPicturePlayer(Context context, int pos, int type) {
        Intent mIntent = new Intent(context, CustomPicturePlayerActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mIntent.putExtra("position", pos);
        mIntent.putExtra("type", type);
        context.startActivity(mIntent);

    }

    private static String browserPackage_tv = "com.x.tv";
    private static String browserActivity_tv = browserPackage_tv + ".BrowserActivity";
	public static void openAnchorInNewPage(Context context, String url){
            ComponentName com = new ComponentName(browserPackage_tv, browserActivity_tv);
            Intent intent = new Intent();
            intent.setComponent(com);            
            // Only http or https URLs become the intent data; null or any other scheme opens the
            // browser with no page given.
            if ( null != url && (url.startsWith("http://") || url.startsWith("https://")) ) {
                intent.setData(Uri.parse(url));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);

	}

    public static boolean isMainThread() {
        // Compares the id of the main looper's thread with the id of the calling thread.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Returns the album art for a media-store audio id, cut to exactly w by h, or null on any
     * failure.
     */
    public static Bitmap getArtworkQuick(Context context, String songId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        ContentResolver res = context.getContentResolver();
        Uri uri = Uri.parse("content://media/external/audio/media/"
                + songId + "/albumart");
        Bitmap m = null;

        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                // read only the bounds first to pick a sample size
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                int nextWidth = options.outWidth;
                int nextHeight = options.outHeight;
                // Taking the smaller integer ratio keeps the tighter side at least the target
                // size. For example, 1000x800 with w=h=200 gives ratios 5 and 4, so the sample is
                // 4, the decode is about 250x200, and the result is cropped to 200x200.
                int widthRatio = nextWidth / w;
                int heightRatio = nextHeight / h;
                int sampleSize = (widthRatio < heightRatio) ? widthRatio : heightRatio;
                // An image smaller than the target gives a ratio of 0, so it is decoded at full
                // size and extractThumbnail then scales it up.
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                m = BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, options);
                if (m != null) {
                    // The thumbnail is cut to w and h; the input bitmap is recycled.
                    m = ThumbnailUtils.extractThumbnail(m, w, h,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                m = null;
            } catch (Exception e) {
                e.printStackTrace();
                m = null;
            } finally {
                // Once opened, the descriptor is closed on every path, and a failure while closing
                // is only logged.
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return m;
    }

}
