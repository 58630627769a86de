/*
 * Shared integer and string constants for the media control bars. They cover alpha levels out of
 * 255, timing and seek-step values, handler message codes, playback states, media and source
 * types, screen and direction codes, menu item IDs and share-mode broadcast actions. All are
 * compile-time constants, so matching is by value alone. AudioControls uses the 30-second seek
 * step to move playback, and MediaControls uses it as the tolerance when reconciling the player
 * position with the seek bar.
 */
package com.pelrefen.player.media.bar;

public class MediaBarConstantDefine
{
	/** 半透明值*/
	public static final int ALPHA_TRANSPARENT=125;
	/** 手机标题栏透明度*/
	public static final int PHONEVIDEO_TITLEBAR_BACKALPHA=125;
	
	
	/** 手机控制条透明度*/
	public static final int PHONEVIDEO_CONTROLBAR_BACKALPHA=200;
	/** 大屏控制条透明度*/
	public static final int XLARGEVIDEO_CONTROLBAR_BACKALPHA=230;
	
	/** 窗口显示自动消失时间*/
	public static final int CONTROLBAR_SHOW_TIME=5;
	/** 每次快进时间(秒)*/
	public static final int CONTROLBAR_SEEKTIME_PERSTEP=30;
	/** 标题菜单栏定高(像素)*/
	public static final int CONTROLBAR_PORTRAIT_MAX_HEIGHT=196;
	
	/** 大屏进度条分步*/
	public static final int XLARGEVIDEO_SEEKBAR_MAXSTEP=3000;
	

	/** 透明值状态*/
	public static final int ALPHA_ENABLE=255;
	/**
	 * Alpha runs from 0 (transparent) to 255 (opaque): disabled controls draw at 50/255, about
	 * 20%, while enabled ones are fully opaque.
	 */
	public static final int ALPHA_DISABLE=50;
	
	/** 设置视频媒体类型*/
	public static final int MSG_DMC_SET_VIDEO_MEDIATYPE=201;
	/** 设置远程类型*/
	public static final int MSG_DMC_SET_REMOTE_TYPE=202;
	/** 切换URL列表*/
	public static final int MSG_DMC_SET_MEDIATYPE_URLS=203;
	/** 发送语音*/
	public static final int MSG_DMC_SEND_VOICE=204;
	
	/** DMR操作失败*/
	public static final int MSG_OPERATION_DMR_FAILURE=107;
	
	/** 播放或暂停*/
	public static final int MSG_PAUSE_OR_PLAY=100;
	
	/** 显示控制条*/
	public static final int MSG_SHOW_CONTROLBAR=101;
	/** 隐藏控制条*/
	public static final int MSG_HIDE_CONTROLBAR=102;
	/** 隐藏调节音量条*/
	public static final int MSG_HIDE_VOLUME_ADJUST=103;
	/** 显示遥控器悬浮面板*/
	public static final int MSG_SHOW_FLOATINGVIEW=105;
	/**设置URI*/
	public static final int MSG_DMC_SET_URI=104;
	/**DMR断开连接*/
	public static final int MSG_DMR_DISCONNECT=105;
	/** 刷新进度条和时间*/
	public static final int	MSG_REFRESH_SEEKBAR_AND_TIME=106;
	/** 横竖屏切换后刷新*/
	public static final int MSG_REFRESH_ON_ORIENTATION_CHANGED=107;
	/**刷新控制条*/
	public static final int MSG_REFRESH_CONTROLBAR=108;
	
	/** 处理播放位置*/
	public static final int	MSG_HANDLE_POSITION=108;
	/** 处理媒体信息*/
	public static final int	MSG_HANDLE_MEDIAINFO=314;
	/** 首次播放*/
	public static final int MSG_FIRST_PLAY=109;
	/** 显示暂停状态窗口*/
	public static final int MSG_SHOW_PAUSE_STATE=110;
	/** 隐藏暂停状态窗口*/
	public static final int MSG_HIDE_PAUSE_STATE=109;
	/** 缓冲开始*/
	public static final int BUFFERING_START=111;
	/** 缓冲结束*/
	public static final int BUFFERING_END=112;
	/**切换歌词和集数*/
	public static final int MSG_SWITCH_EPISODES=113;
	/**刷新歌词*/
	public static final int MSG_REFRESH_LYRICS=114;
	/**开始推动进度条*/
	public static final int MSG_SLIDE_START=115;
	
	/** 下一首;图文*/
	public static final int MSG_NEXT=116;
	/** 上一首;图文*/
	public static final int MSG_PREVIOUS=117;
	/** 放大;图文*/
	public static final int MSG_PIC_ZOOM=118;
	/** 旋转;图文*/
	public static final int MSG_PIC_ROTATE=119;
	/** 异步加载图片*/
	public static final int MSG_PIC_ASYNC_LOAD=121;
	/**
	 * Picture message code that follows MSG_PIC_ASYNC_LOAD at 121.
	 */
	public static final int MSG_PIC_UPDATE_ADAPTER=122;
	/** 刷新视频码率*/
	public static final int MSG_REFRESH_VIDEO_KBS=123;
	/** 获取DMR状态**/
	public static final int MSG_GET_DMR_STATUS=313;
	
	/**初始音量*/
	public static final int DMR_INI_VOLUME=25;
	/** 停止*/
	public static final int DMR_STOP=-2;
	/** 异常停止*/
	public static final int DMR_STOP_EXCEPTION=-3;
	
	/** 播放方向;正常;快进;倒播*/
	public static final int DIRECTION_NORMAL=8;
	/**
	 * Direction codes run 8 to 10, just after the screen codes 6 and 7.
	 */
	public static final int DIRECTION_FORWARD=9;
	public static final int DIRECTION_BACKWARD=10;
	
	/** 屏幕方向*/
	public static final int SCREEN_PORTRAIT=6;
	public static final int SCREEN_LANDSCAPE=7;
	
	/**
	 * Media type codes run 1 to 6; MEDIATYPE_AUDIO is 3 and MEDIATYPE_VIDEO is 4.
	 */
	public static final int MEDIATYPE_ANCHOR=1;
	public static final int MEDIATYPE_IMAGE=2;
	public static final int MEDIATYPE_AUDIO=3;
	public static final int MEDIATYPE_VIDEO=4;
	public static final int MEDIATYPE_NET_VIDEO=5;
	public static final int MEDIATYPE_OTHER=6;
	
	/** 共享模式*/
	public static final int MEDIA_IN_SHARE_MODE=100;
	
	/** 显示状态*/
	public static final int SHOWN_FLOAT_MEDIABAR=500;
	/**
	 * Shown-state codes start at 500, above every MSG_ code here, the highest of which is 314.
	 */
	public static final int SHOWN_CONTROLBAR=501;
	
	
    /**
     * Playback states run from -1 for error to 5 for completed; only STATE_ERROR is negative, so a
     * check of state >= STATE_IDLE excludes it.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    
    /*发送图音视频广播模式*/
    public static final String BROADCAST_ACTION_IMAGE_SHARE="android.image.SHARE_MODE";
    /**
     * The three share-mode action strings differ only in their media word: image, audio or video.
     */
    public static final String BROADCAST_ACTION_AUDIO_SHARE="android.audio.SHARE_MODE";
    public static final String BROADCAST_ACTION_VIDEO_SHARE="android.video.SHARE_MODE";
    
    /** 幻灯片播放间隔(毫秒)*/
    public static final int SLIDE_SHOW_TIME_INTERVALS=5000;
    
    /*发送音乐信息到DMR*/
    public static final int MSG_SEND_MUSIC_INFO_DMR=220;

    /** 菜单项ID*/
	public static final int ITEMID_DELETE_ITEM=202;
	/**
	 * Menu item IDs run 202 to 206 in the order delete, clear, ringtones, alarms, notifications.
	 */
	public static final int ITEMID_CLEAR_LIST=203;
	public static final int ITEMID_RINGTONES=204;
	public static final int ITEMID_ALARMS=205;
	public static final int ITEMID_NOTIFICATIONS=206;
	
	/*图片操作*/
	public static final int MSG_PIC_SEEKTO_ACTION=208;
	public static final int MSG_PIC_ROTATE_ACTION=209;
	/**
	 * The picture action codes 208 to 210, along with MSG_PIC_ZOOM_ACTION at 212, sit apart from
	 * the MSG_PIC_ display codes 118 to 122.
	 */
	public static final int MSG_PIC_SLIDE_ACTION=210;
	/*****重置播放位置****/
	public static final int MSG_DMR_RESET_POSITION=211;
	/*******图片缩放操作********/
	public static final int MSG_PIC_ZOOM_ACTION=212;
	

	//视频来源方
	/** 本地媒体*/
	public static final int SOURCETYPE_LOCAL=31;
	/** 用户空间*/
	public static final int SOURCETYPE_SPACE=32;
	/** 终端媒体*/
	public static final int SOURCETYPE_DEVICE=33;
	/** 线上视频*/
	public static final int SOURCETYPE_WEB=34;
	/** 信息中心*/
	public static final int SOURCETYPE_MSG=35;

}
