package com.pelrefen.player.media.bar;

import android.view.View;
import android.widget.MediaController;

public interface IMediaControls extends IBaseControls
{
	/**
	 * Same as show(), but with an explicit timeout in milliseconds.
	 */
	public void show(int timeout_ms);
	
	/**
	 * Enable or disable the controls.
	 */
	 public void setEnabled(boolean enabled);
	
	/**
	 * Set the MediaPlayerControl interface to be controlled.
	 * @param player the MediaPlayerControl interface to control
	 */
	public void setDelegate(Delegate player);
	
	/**
	 * Set the View to hold the MediaController
	 * @param view The parent view that holds the media controller.
	 */
	public void setAnchorView(View view);

	/**
	 * 根据进度条重置当前时间
	 */
	public void setSavedCurTime();
	
	/**
	 * 设置触摸模式
	 */
	public void setInTouchMode(boolean isInTouchMode);
	
	/**
	 * Redraws the seek bar and time text. setInTouchMode(false) and AudioControls.start() call it.
	 */
	public void refreshSeekBarAndTime();
	
	/**
	 * Lets a MediaController.MediaPlayerControl be passed to setDelegate.
	 */
	public static interface Delegate extends MediaController.MediaPlayerControl
	{
		
	}
}
