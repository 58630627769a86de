/*
 * Full-screen audio player view that adds a lyric view, bottom controls, a title line and a link
 * to an AudioPlayerDmrProxy on top of NormalAudioPlayerUi. The constructor runs a fixed order:
 * inflate the layout and lyric view, create and attach the controls, load the playlist and switch
 * to the chosen track, then bind the proxy service. Transport calls go to the local player first
 * and are then forwarded to the proxy, with positions converted from milliseconds to seconds.
 * Control and view updates are run on the main thread, either directly or through one lazily
 * created main-looper Handler shared by updatePausePlay, destroy and OnCoverChange. destroy stops
 * playback, releases the proxy and playlist, and then tears down the views, which finally notifies
 * the host context.
 */
package com.pelrefen.player.audio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.media.aidl.AudioPlayerDmrProxy;
import com.pelrefen.player.media.bar.XLargeAudioControls;
import com.pelrefen.player.video.ui.IBasePlayerUiCallBack;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.tv.R;

import java.util.ArrayList;

public class XLargeAudioPlayerUi extends NormalAudioPlayerUi{
	private LyricView mLyricView;
	private String textMediaName;
	private Handler mHandler = null;
	private AudioPlayerDmrProxy mAudioDmrProxy;

	public XLargeAudioPlayerUi(Context context, ArrayList<MusicInfo> mList, int pos){
		super(context, mList, pos);
		// The layout must be inflated before setControls, because attachControls looks up
		// R.id.bottomControls in it; the player from the super constructor already exists for
		// LyricView.
		initContentView();
		setControls();
		loadMusics(mList);
		// The proxy is created last, so the pause and seekTo overrides skip it while it is still
		// null.
		mAudioDmrProxy = new AudioPlayerDmrProxy(mContext.getApplicationContext(), this);
		mAudioDmrProxy.bindService();
	}
	
	@Override
	protected void loadMusics(ArrayList<MusicInfo> mList) {
        // Nothing is added for a null or empty list, and false is passed as haveState, unlike the
        // base class.
        if(mPlayListManager != null && mList != null && !mList.isEmpty()) {
            mPlayListManager.add2Playlist (mList.toArray(new MusicInfo[mList.size()]),
            		false);
        }

        // posToPlay must be non-negative here; a value at or past the list size skips both the
        // remapping and the track switch.
        if(mList != null && posToPlay < mList.size()){
            // 多个URL同时加载时，需要根据posToPlay 和具体URL重新确定播放位置
        	posToPlay = mPlayListManager.getPosInList(mList.get(posToPlay).getFullPath());
        	if(mAudioPlayer != null){
        		// The listener is registered before switchMusic so the cover change caused by the
        		// switch reaches OnCoverChange and sets the title.
        		mAudioPlayer.setOnCoverInfoChangeListener(this);
            	mAudioPlayer.switchMusic(posToPlay);
        	}
        }				
	}
		
	private void initContentView() {
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity)mContext;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        heightPixels = dm.heightPixels;
        
        LayoutInflater.from(mContext).inflate(R.layout.xlargeaudio_player_ui, this);
        mLyricView = new LyricView(mContext, mAudioPlayer, this);
        LinearLayout mContentView = (LinearLayout) findViewById(R.id.lyricView);
        
        // Integer arithmetic: on a 1080-pixel-high screen, 1080 * 113 / 144 is 847, minus 20 gives
        // 827 pixels.
        mLyricView.setHeight(heightPixels * 113/144 - 20);
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lParams.topMargin = 10;
        lParams.leftMargin = 20;
        lParams.rightMargin = 20;
        lParams.bottomMargin = 10;
        mContentView.addView(mLyricView, lParams);
        mContentView.invalidate();
	}
	
	@Override
	protected void setControls(){
		if(mControls == null){
			// Controls are created only once, so repeated calls reuse the same instance and only
			// reattach it.
			mControls = new XLargeAudioControls (mContext, mAudioPlayer, this);
		}
		attachControls();		
	}
	
	@Override
	protected void attachControls(){
		LinearLayout mBottomControls = (LinearLayout)findViewById(R.id.bottomControls);
		// Clearing the container first keeps repeated attaches from adding the controls twice;
		// this clears the child container and does not go through this class's removeAllViews
		// override.
		mBottomControls.removeAllViews();
		mBottomControls.addView((View)mControls);
		mBottomControls.invalidate();
	}
	
	public void setMediaName(String mediaName) {
		if(mediaName == null) {
			textMediaName = "";
		} else {
			textMediaName = mediaName;
		}
		TextView titleText = (TextView) findViewById(R.id.mediaName);
    	WindowManager mWm=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics dm = new DisplayMetrics();
    	mWm.getDefaultDisplay().getMetrics(dm);
    	// The product is computed in ints before becoming a float, so 1080 pixels gives 60 and 720
    	// gives 40 pixels of text.
    	float textSize = dm.heightPixels * 60/1080;
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleText.setText(textMediaName);
		titleText.invalidate();
	}
	
    @Override
    public void pause() {
    	super.pause();
    	if(mAudioDmrProxy != null){
        	mAudioDmrProxy.pause();
        }
    	updatePausePlay();
    }	
    
    @Override
    public void start() {
    	super.start();
    	if(mAudioDmrProxy != null){
        	mAudioDmrProxy.pause();
        }
    	updatePausePlay();
    }	
    
    @Override
	public void seekTo(int pos) {
		super.seekTo(pos);
		if(mAudioDmrProxy != null){
			// The proxy takes seconds: a seek to 90500 ms is sent as 90.
			mAudioDmrProxy.seekTo(pos/1000);
		}
	}
	
    public void seekFromDmc(int pos) {
    	((XLargeAudioControls)mControls).setLauncherAndSeekTime(true, pos/1000);
		seekTo(pos);
	}
	
	public void seekOnStart(int pos){
		seekTo(pos);
		((XLargeAudioControls) mControls).seekOnStart(pos/1000);
	}
	
	private void updatePausePlay(){
		if(mControls != null) {
			// The controls are touched only on the main thread; calls from other threads are
			// posted to the main looper.
			if(MediaPlayerFactory.isMainThread()){
				 mControls.updatePausePlay();
			}else{
				if(mHandler == null){
					mHandler = new Handler(Looper.getMainLooper());
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mControls.updatePausePlay();
					}
				});
			}
		}
	}

	@Override
	public void destroy() {
		// Order matters: playback and the proxy stop first, then the proxy is unbound and set to
		// null, so later position and duration callbacks become no-ops. destroy expects to run
		// once, since the proxy is not null-checked here.
		stop();
		mAudioDmrProxy.stop(false);
		mAudioDmrProxy.unBindService();
		mAudioDmrProxy = null;
		
        if(mPlayListManager != null) {
        	mPlayListManager.destory();
        	mPlayListManager = null;
        }		

        // View teardown runs on the main thread; from a background thread it is posted and happens
        // after destroy returns.
        if(MediaPlayerFactory.isMainThread()){
        	removeAllViews();
		}else{
			if(mHandler == null){
				mHandler = new Handler(Looper.getMainLooper());
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					removeAllViews();
				}
			});
		}
	}
	
	@Override
	public void removeAllViews() {
		// Controls and lyric view are released before the child views are dropped, and both fields
		// are nulled so a second call skips them.
		if(mControls != null) {
			mControls.hide();
			mControls.dismissPauseStateWin();
			mControls = null;
		}
		if(mLyricView != null) {
			mLyricView.destroy();
			mLyricView = null;
		}		
		super.removeAllViews();
		System.gc();
		((IBasePlayerUiCallBack)mContext).onHideCustomView();
	}

	@Override
	public void onUpdatePosition(int position) {
		if (mAudioDmrProxy != null) {
			mAudioDmrProxy.onUpdatePosition(position);
		}
	}

	@Override
	public void onUpdateDuration(int duration) {
		if (mAudioDmrProxy != null) {
			mAudioDmrProxy.onUpdateDuration(duration);
		}
	}

	@Override
	public void OnCoverChange(final MusicInfo mInfo) {
        if(mHandler == null){
        	mHandler = new Handler(Looper.getMainLooper());
        }
        // The title update is always posted, even from the main thread, so it runs after the
        // current call returns; a null MusicInfo clears the title to an empty string.
        mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				setMediaName(mInfo == null ? null : mInfo.getMusicTitle());
			}
		});
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Volume, call and search keys are left to the default handling
		boolean needHandleAudio = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_SEARCH:
				needHandleAudio = false;
				break;
			default:
				break;
		}
		// The listed keys, and all keys while controls are null, go to the base handler, which
		// returns false so the event is not consumed.
		return needHandleAudio && mControls != null ?
				((XLargeAudioControls) mControls).onKey(keyCode, event) : super.onKey(v, keyCode, event);
	}
}
