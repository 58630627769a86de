/*
 * Contract for media control bars: showing and hiding the bar, refreshing play state and UI,
 * setting the title, reporting where playback runs, and showing or hiding the pause-state window.
 */
package com.pelrefen.player.media.bar;

public interface IBaseControls
{
	public void show();

	public void hide();
	
	public boolean isControlBarShowing();
	
	
	/**播放状态按钮控制*/
	public void updatePausePlay();
	
	/**刷新界面*/
	public void refreshUI();
	
	/**更新标题*/
	public void setMediaName(String mediaName);
	
	/**播放在手机上*/
	public boolean playOnPhone();
	
	/**播放在TV上*/
	public boolean playOnTV();
	
	/**只播放在TV上*/
	public boolean playOnlyOnTV();
	
	/**显示暂停状态窗口*/
	public void showPauseStateWin();
	
	/**隐藏暂停状态窗口*/
	public void dismissPauseStateWin();
	
	/**鼠标左键单击播放、暂停时*/
	public void onMousePauseOrPlay();
	
}
