/*
 * Holds one app update record. The COL_ constants give the column index, 0 to 5, of each field in
 * the order vercode, vername, md5, apk, type, hint.
 */
package com.x.tv.intf;

public class UpdateInfo {
	public static final int COL_VERCODE	= 0;
	public static final int COL_VERNAME	= 1;
	public static final int COL_MD5		= 2;
	public static final int COL_APK		= 3;
	public static final int COL_TYPE	= 4;
	public static final int COL_HINT	= 5;
	
	public int 		vercode;// (版本号)
	public String 	vername;// (版本名）
	public String	md5;	// MD5校验结果（32）
	public String 	apk;	// APK文件URL (apk download url)
	public String 	type;	// 类型
	public String	hint;
}
