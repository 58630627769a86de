/*
 * Full-screen activity that plays a list of videos in a NormalVideoPlayerUi. onCreate takes a
 * serialized play list from the intent, or builds a one-entry list from the url, name and seekTime
 * extras. It then creates the player through MediaPlayerFactory, seeks if asked, and adds the
 * player to the inflated container. onPause pauses the player and onStop resets it, while the
 * IBasePlayerUiCallBack methods add or clear views in the same container.
 */
package com.pelrefen.player.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.valdalor.browser.data.VideoInfo;
import com.x.tv.R;
import com.x.utils.XLog;

import java.net.URLDecoder;
import java.util.ArrayList;


public class CustomVideoPlayerActivity extends Activity implements IBasePlayerUiCallBack {
	private NormalVideoPlayerUi mVideoPlayerUi;
	private int pos = -1;
	private ArrayList<VideoInfo> mPlayList;
	private static final String PLAY_LIST = "play_list";
	public static final String EXTRA_PROGRESS = "P";
	private FrameLayout mContainer;
	private int seekTime = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* full screen */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);             

		Intent intent = getIntent();
		Log.v("VideoPlayer","customvideoplayerActivity");
		if (intent != null) {
			// Unchecked cast; a missing extra leaves null and leads to the single-entry fallback
			// below.
			mPlayList = (ArrayList<VideoInfo>)intent.getSerializableExtra(PLAY_LIST);
			pos = intent.getIntExtra("pos", 0);
			seekTime = intent.getIntExtra("seekTime", 0);
			
			if(mPlayList == null || mPlayList.size() <= 0){
				String pathStr = intent.getStringExtra("url");
				String videoName = intent.getStringExtra("name"); 
				if(videoName != null && !videoName.isEmpty())
					try {
						// The one-argument decode uses the platform default charset, so 'a%20b'
						// becomes 'a b'.
						videoName = URLDecoder.decode(videoName);
					} catch (IllegalArgumentException e) {
						// a stray '%' keeps the raw name
					}
				VideoInfo mInfo = new VideoInfo(pathStr, seekTime, videoName, MediaBarConstantDefine.MEDIATYPE_VIDEO);
				if(mPlayList == null)
					mPlayList = new ArrayList<VideoInfo>();
				mPlayList.add(mInfo);
			}
		}
		
		mContainer = (FrameLayout)getLayoutInflater().inflate(R.layout.custom_videoview, null);
		mVideoPlayerUi = MediaPlayerFactory.createVideoPlayerUi(this, mPlayList);
	    // seekTime is in seconds, so 90 seeks to 90000 ms; the default of 0 skips seeking.
	    if(seekTime != 0){
	    	mVideoPlayerUi.seekTo(seekTime*1000);
	    }
		setContentView(mContainer);
	    mContainer.addView(mVideoPlayerUi);
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		XLog.i("onNewIntent");
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		XLog.i("onPause");
		mVideoPlayerUi.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mVideoPlayerUi.resetVideoPlayer();
	}


	@Override
	public void onShowCustomView(View view) {
		mContainer.addView(view);
	}

	@Override
	public void onHideCustomView() {	
		// Clears every child, including the player view.
		mContainer.removeAllViews();
	}




}
