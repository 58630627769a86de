/*
 * Holds constants and a few mutable statics shared across the browser: Handler message codes, DMR
 * status values, source and share type tags, a port, and a seconds-to-clock formatter. The
 * non-final statics (constantHandler, upnpControl_Flag, progress_num and the String fields) are
 * plain shared state with no synchronization, so any code may reassign them.
 */
package com.valdalor.browser.data;

import android.os.Handler;

public class ConstantDefine {
	public static Handler constantHandler;
	public static boolean upnpControl_Flag = false;
	
	public static final String CWORLD_DMR_DEVICE_START = "FenviDex-";
	public static final String CWORLD_DMR_DEVICE_START_OLD = "Cworld-";
	/**
	 * DMR status values start at 0 for playback and go negative for the two exits and pause, which
	 * keeps them apart from the positive message codes below.
	 */
	public static final int DMR_START_PLAY = 0;
	public static final int DMR_EXIT_NORMAL = -1;
	public static final int DMR_EXIT_ERROR = -2;
	public static final int DMR_CALL_PAUSE = -3;
	public static final int UPLOAD_TASK_STAR = 93;
	public static final int CANCEL_UPDATE_TASK = 95;
	public static final int UPLOAD_SPACE_RESULT = 96;
	public static final int CURRENT_TASK_END = 97;
	public static final int UPLOAD_HANDLER_INFO = 98;
	public static final int ADD2DB_HANDLER_INFO = 99; //写数据库  
	public static final int SHARE_SOURCE_2OBJECT = 100; //往好友或者空间分享的时候显示上传进度
	public static final int UPNP_INIT_SUCCESS = 101;
	public static final int UPNP_INIT_FAIL = 102;
    public static final int NANO_BROWSER_PLAY_NEW_VIDEO = 104;
    public static final int UPDATE_VIDEO_NAME = 105;
    public static final int SHOW_PLAYER_BAR = 109; //显示本地audio播放信息条
    public static final int START_POSITION_THREAD = 110; //开始线程刷新播放条
    public static final int DISMISS_VOLUME_POPWINDOW = 111;//消失声音调整条
    public static final int DISMISS_VOLUME_TIME = 2000;//声音调整条消失时间
    public static final int MSG_AUTO_SEEK = 112; //控制跳动
    public static final int MSG_REFRESH_SEEKBAR = 113; //刷新播放条
    public static final int MSG_REFRESH_PLAYLIST = 114; //刷新播放列表
    public static final int MSG_ADDSONG_TO_PLAYLIST = 115;  //添加歌曲到播放列表
    public static final int AUDIO_PLAYER = 116; //进入audio player 页面
    public static final int AUDIO_PLAYER_BAR_DISMISS = 117; //消失audio player 页面
    public static final int HANDLE_MEDIA_INFO = 120;
    public static final int HANDLE_DMR_STATUS = 121;

    public static String URL_LOAD1 = "http://203.0.113.10:8081/ciri/findVideoByTitle";
    public static String URL_LOAD2 = "http://203.0.113.10:8081/ciri/findVideoSourceList";

	public static final int VIDEO = 12;
	public static final int NET_VIDEO = 13;
	public static final int SHOW_ERR_ALERT_DIALOG = 1001;
	public static final int VIRTUAL_MOUSE_INVALIDE_MOVE = -12345678;

	public static String FILE_FROM_WEB = "web";
	public static String FILE_FROM_SPACE = "space";
	public static String FILE_FROM_LOCAL = "local";
	
	/**
	 * FILE_TO_SPACE and FILE_FROM_SPACE hold the same text, so an equals test cannot tell which of
	 * the two a value came from.
	 */
	public static String FILE_TO_SPACE = "space";
	public static String FILE_TO_FRIEND = "friend";
	
	public static final String SHARE_AUDIO = "music";
	public static final String SHARE_IMAGE = "picture";
	public static final String SHARE_VIDEO = "video";
	public static final String SHARE_ARCHOR = "archor";
	public static int progress_num = 0; // HTTP传输的进度
	public static final int mNanoPort = 4569;
	
	/**
	 * Formats a count of seconds as HH:MM:SS, padding each field under 10 with a leading zero, and
	 * zero or a negative count gives 00:00:00. For example, 3725 gives hours 1, minutes 125 / 60 =
	 * 2 and seconds 125 % 60 = 5, so 01:02:05. Hours are not capped, so 360000 seconds gives
	 * 100:00:00.
	 */
	public static String converTimType(int seekTime) {
		String playtime;
		String alltime;

		if (seekTime <= 0)
			playtime = "00:00:00";
		else {
			int hours = seekTime / 3600;
			alltime = hours > 9 ? hours + ":" : "0" + hours + ":";
			int minutes = (seekTime % 3600) / 60;
			alltime += (minutes > 9 ? minutes + ":" : "0" + minutes + ":");
			int seconds = (seekTime % 3600) % 60;
			alltime += (seconds > 9 ? "" + seconds : "0" + seconds);
			playtime = alltime;
		}
		return playtime;
	}
	
	public static final String SWEETHOME_TV_PACKAGENAME = "com.x.tv";
	public static final String SWEETHOME_PHONE_PACKAGENAME = "com.x.phone";
	
}
