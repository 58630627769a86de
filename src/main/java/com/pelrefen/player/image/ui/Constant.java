/*
 * Integer codes for picture source types and for Handler message kinds, plus a duration value; the
 * message codes run without gaps from 100 to 115 and stay apart from the small source-type codes.
 */
package com.pelrefen.player.image.ui;

public class Constant {

	/** 本地图片类型 */
	public static final int LOCAL_PICTURE_ADAPTER = 1;
	/** DLNA图片类型 */
	public static final int DLNA_PICTURE = 2;
	/** 空间图片类型 */
	public static final int SPACE_PICTURE_ADAPTER = 5;
	/** 后台消息图片播放类型*/
	public static final int MESSAGE_PICTURE = 8;
	/**
	 * Lies between the source-type codes and the 100-based message codes, so it clashes with
	 * neither.
	 */
	public static final int REFRESH_DEVICE_LIST = 10;

	/** 在屏幕中间显示播放图标hander更新控制 */
	public static final int HIDESIGNAL = 100;
	public static final int SHOWSIGNAL = 101;
	public static final int PLAYSIGNAL = 102;
	public static final int UPDATE_ADAPTER = 103;
	public static final int TASK_LOAD_IMAGE = 104;
	/** 退出视频 */
	public static final int STOPPLAYER = 105;
	/** 播放下一个 */
	public static final int PLAY_NEXT = 106;
	/** 播放前一个 */
	public static final int PLAY_PREV = 107;
	/** 暂停播放 */
	public static final int PAUSE_PLAY = 108;
	/** 开始播放DLNA */
	public static final int DLNA_PLAY_START = 109;
	/** 执行图片旋转 */
	public static final int PIC_ROTATE = 110;
	/** 执行图片缩放 */
	public static final int PIC_ZOOM = 111;
	/** 执行图片幻灯片播放 */
	public static final int PIC_SLIDE = 112;
	public static final int PIC_SEEKTO = 113;
	/**图 开始播放**/
	public static final int PIC_PLAYER = 114;
	/** 图片正在播放 */
	public static final int PIC_PLAYING = 115;
	public static final int DURTIME = 5000;
	
}
