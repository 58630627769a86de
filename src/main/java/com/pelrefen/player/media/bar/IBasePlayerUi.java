package com.pelrefen.player.media.bar;

/**
 * Minimal playback surface that the control bars call into.
 */
public interface IBasePlayerUi 
{
	/**
	 * 开始播放
	 */
	public void start();
	/**
	 * 暂停播放
	 */
	public void pause();
	/**
	 * 获取播放时间
	 * @return
	 */
	public int getCurrentPosition();
	/**
	 * 定位播放时间
	 * @param msec
	 */
	public void seekTo(int msec);
	/**
	 * 是否播放
	 * @return
	 */
	public boolean isPlaying();
}
