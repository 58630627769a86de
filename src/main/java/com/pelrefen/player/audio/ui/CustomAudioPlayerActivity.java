/*
 * Hosts a full-screen audio player that keeps the screen on. onCreate reads a serialized playlist,
 * a start index and an optional seek time from the launching intent, builds the player view
 * through the factory, and places it in an inflated frame. onStart starts playback and onPause
 * pauses it. As the UI callback, the activity adds custom views to the frame and finishes when
 * they are hidden.
 */
package com.pelrefen.player.audio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.video.ui.IBasePlayerUiCallBack;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.tv.R;

import java.util.ArrayList;

public class CustomAudioPlayerActivity extends Activity implements
		IBasePlayerUiCallBack {

	private FrameLayout mContainer;
	private NormalAudioPlayerUi mAudioPlayerUi;
	private static final String PLAY_LIST = "play_list";
	private ArrayList<MusicInfo> mPlayList;
	private int pos = -1;
	private int seekTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		if (intent != null) {
			mPlayList = (ArrayList<MusicInfo>) intent.getSerializableExtra(PLAY_LIST);
			// With no intent, pos and seekTime stay -1; with an intent, a missing pos defaults to
			// 0.
			pos = intent.getIntExtra("pos", 0);
			seekTime = intent.getIntExtra("seekTime", -1);
		}
		mContainer = (FrameLayout) getLayoutInflater().inflate(
				R.layout.custom_videoview, null);
		mAudioPlayerUi = MediaPlayerFactory.createAudioPlayerUi(this, mPlayList, pos);
		// Only a positive seekTime asks for a start offset, so both -1 and 0 skip it.
		if (seekTime > 0)
			((XLargeAudioPlayerUi) mAudioPlayerUi).seekOnStart(seekTime);
		setContentView(mContainer);
		mContainer.addView(mAudioPlayerUi);

	}

	@Override
	protected void onStart() {
		super.onStart();
		mAudioPlayerUi.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayList != null)
			mPlayList.clear();
		mPlayList = null;
		mAudioPlayerUi.pause();
	}

	@Override
	public void onShowCustomView(View mVideoKit) {
		mContainer.addView(mVideoKit);
	}

	@Override
	public void onHideCustomView() {
		// Hiding the custom view closes the whole screen, not just the overlay.
		mContainer.removeAllViews();
		finish();
	}
}
