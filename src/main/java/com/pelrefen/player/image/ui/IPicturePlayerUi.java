package com.pelrefen.player.image.ui;

import com.pelrefen.player.media.bar.IBasePlayerUi;

/**
 * Picture player controls layered on IBasePlayerUi. Unlike the other actions, rotate returns an
 * int.
 */
public interface IPicturePlayerUi extends IBasePlayerUi {
	
	
    /**
     * 释放播放器
     */
    void destroy();
    
    /**
     * Stop playing.
     */
    void stop();
    
    /**
     * switch to next image
     */
    void next();
    
    
    /**
     * switch to previous image
     */
    void previous();
    
    /**
     * rotate image
     */
    int rotate();
    
    /**
     * scale image
     * @param scale
     */
    void zoom(float scale,float pivotX ,float pivotY);
    
    /**
     * translate image
     */
    void Translate(float x,float y);
    /**
     * @return count
     */
    int getCount();
    /**
     * @return screenHeight
     */
    int getScreenHeight();
    /**
     * @return screenWidth
     */
    int getScreenWidth();
    
    /**
     * 获取图片来源类型
     * @return
     */
    int getSourceType();
    
    /**
     * 取消定时器
     */
    void cancelTimerTask();
}
