/*
 * Extends Application but keeps all its data in static fields, so the values belong to the class
 * and last for the whole process, not to the application object. The lists start empty, the
 * counters zero, and the paths and Handler fields null, and nothing here fills them. The only
 * logic is isNetworkAvailable, which asks the system connectivity service for the active network
 * and reports whether it is available.
 */
package com.x.tv.commons;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

public class MyAppConstant extends Application{
	
	/**
	 * Each list is created empty when the class loads. Being static, its contents are shared by
	 * every caller in the process.
	 */
	public static ArrayList<String> s_titles = new ArrayList<String>();
	public static ArrayList<String> s_big_url = new ArrayList<String>();
	public static ArrayList<String> s_mNames = new ArrayList<String>();
	public static ArrayList<String> s_mFileId = new ArrayList<String>();
	
	public static ArrayList<String> s_mRemarkArray = new ArrayList<String>();
	public static ArrayList<String> s_mNameArray = new ArrayList<String>();
	public static ArrayList<String> s_mDlnaUriArray = new ArrayList<String>();
	public static ArrayList<String> s_aFiledId = new ArrayList<String>();
	
	public static ArrayList<String> v_mNameArray = new ArrayList<String>();
	public static ArrayList<String> v_mRemarkArray = new ArrayList<String>();
	public static ArrayList<String> v_mFileId = new ArrayList<String>();
	public static ArrayList<Integer> v_mDurationArray = new ArrayList<Integer>();
	public static ArrayList<Integer> v_mCurPosArray = new ArrayList<Integer>();
	
	public static int SPACE_IMG_LENGTH = 0;
	public static int SPACE_AUDIO_LENGTH = 0;
	public static int SPACE_MOVE_LENGTH = 0;
	
	/**
	 * Origin tags, declared without final, unlike the SHARE_* strings below.
	 */
	public static String FILE_FROM_WEB = "web"; // web
	public static String FILE_FROM_SPACE = "space"; // space
	public static String FILE_FROM_LOCAL = "local"; // local
	
	public static int SHARE_FILE2SPACE_NUM = 0;
	public static int SHARE_FILE2FRIEND_NUM = 0;
	
	/**
	 * Null until some caller assigns it, so readers must handle null.
	 */
	public static String globlePath = null;
	public static String myHeadImgSavePath = null;
	
	public static final int SHARE_RESULT_OK = 502;
	public static final int SHARE_RESULT_FALSE = 503;
	/**
	 * Every Handler field starts null and is not set in this class, so code posting to one must
	 * check for null first.
	 */
	public static Handler shareResultHandler;
	public static Handler shareWebrResultHandler;
	public static Handler shareLocalResultHandler;
	public static Handler updateprogressbar;
	public static Handler presenceChangeHandler;
	public static Handler deleteSpacePicHandler;
	public static Handler deleteSpaceVideoHandler;
	public static Handler deleteSpaceAudioHandler;
	public static Handler shareSpacePicHandler;
	public static Handler shareSpaceVideoHandler;
	public static Handler shareSpaceAudioHandler;
	public static Handler playControlHandler;
	
	public static final String SHARE_IMAGE = "picture";
	public static final String SHARE_AUDIO = "music";
	public static final String SHARE_VIDEO = "video";
	public static final String SHARE_ARCHOR = "archor";
	
	public static boolean isNetworkAvailable(Context mContext) {
		// CONNECTIVITY_SERVICE resolves to the Context constant inherited through Application, so
		// no Context prefix is needed.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network. The null test makes
		// that case return false instead of throwing.
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
	
	private static ArrayList<View> mListShowPlayBarViews = new ArrayList<View>();
	private static ArrayList<Boolean> mListShowPlayBarViewsAudioFlag = new ArrayList<Boolean>();
	private static final int CHANGE_PARENTVIEW_SHOW_PLAY_BAR = 10000;
	private static final int SHOW_PLAYER_BAR_ON_AUDIOPLAYER = 10001;
	
	/**
	 * NULL is an ordinary enum constant with ordinal 0, distinct from a null reference.
	 */
	public enum ShareType{
		NULL, FRIEND, DEVICE, SPACE, OTHER
	}

}
