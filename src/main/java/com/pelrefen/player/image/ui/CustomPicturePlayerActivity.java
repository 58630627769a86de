/*
 * Full-screen, screen-on activity that hosts a picture player. onCreate reads the start position
 * and source type from the launching intent, builds the player view through MediaPlayerFactory and
 * places it in an inflated frame container. The player calls back through IBasePlayerUiCallBack to
 * add extra views to that container or to close the screen. On destroy, the files in the app's
 * picture directory are deleted on a background thread.
 */
package com.pelrefen.player.image.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.video.ui.IBasePlayerUiCallBack;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.tv.R;

import java.io.File;

public class CustomPicturePlayerActivity extends Activity implements IBasePlayerUiCallBack {

	private FrameLayout mContainer;
	private NormalPicturePlayerUi mPicturePlayerUi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏并保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		// Missing extras fall back to position 0 and the local source type.
		int pos = intent.getIntExtra("position", 0);
		int type = intent.getIntExtra("type", MediaBarConstantDefine.SOURCETYPE_LOCAL);
		mContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.custom_videoview, null);
		mPicturePlayerUi = MediaPlayerFactory.createPicturePlayerUi(this,pos,type);
		// Content is set only after requestWindowFeature, which Android requires to come first;
		// the player view is then added to the container already attached.
		setContentView(mContainer);
		mContainer.addView(mPicturePlayerUi);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		String picPath = this.getFilesDir().getParent() + File.separator +
                "picture";
		File file = new File(picPath);
		if(file.exists()){
			// Deletion runs on its own thread, so onDestroy returns without waiting for the file
			// work.
			removeFiles(picPath);
		}
	}
	
	/**
	 * 在后台线程中删除目录下的文件
	 * @param path
	 */
	private  void removeFiles(final String path){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File f = new File(path);
					// Only direct entries are deleted; a subdirectory that still holds files
					// stays, as does the directory itself, and any exception is only logged.
					if(f.exists()&&f.isDirectory()){
						File[] list = f.listFiles();
						for (int i = 0; i < list.length; i++) {
							list[i].delete();
						}
					}
				} catch (Exception ex) {
					Log.e("CT","removeFiles ex : "+ ex.getMessage());
				}
			}
		}).start();
	}
	@Override
	public void onShowCustomView(View view) {
		mContainer.addView(view);
		
	}

	@Override
	public void onHideCustomView() {
		mContainer.removeAllViews();
		// The container is emptied before finish, and the close plays the push_bottom_out exit
		// animation with no enter animation.
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);  
		
	}

}
