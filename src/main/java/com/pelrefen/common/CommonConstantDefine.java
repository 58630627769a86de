/*
 * Shared constants: the icon flags that HintToast checks, the action and extra keys for
 * shared-media intents, the playback actions and the remote mouse port.
 */
package com.pelrefen.common;

public class CommonConstantDefine {
	public static final int HINTTOAST_ERROR = 0;
	public static final int HINTTOAST_WARNING = 1;
	public static final int HINTTOAST_OK = 2 ;
	
	/**
	 * These string and port fields are not final, so code elsewhere could reassign them at
	 * runtime.
	 */
	public static String sharedMediaAction = "com.x.tv.sharemedia.handle";
	public static String shareMediaActionNameString = "ActionName";
	public static String shareMediaActionExtraInfoString = "ExtraInfo";
	
	public enum PLAY_ACTION{
		PLAY,PAUSE,FASTFORWARD,FASTBACKWARD,SEEKTO,STOP
	};
	
	public static int REMOTE_MOUSE_PORT = 9010; 

}
