/*
 * Integer codes and string constants for the account screens: view and dialog ids, popup and
 * result codes, password strength levels, save flags, item indexes, device types, and regex
 * character classes. Values repeat across groups, for example 0 is both modifypasswdsuccess and
 * ITEM_PASSWD, so a code only has meaning inside its own group. One mutable static flag is shared
 * state.
 */
package com.x.tv.commons;

public class ConstantDefine {
	/**
	 * The view ids run from 300 to 306, and DLG_REG_VIEW at the end of the class takes 301, the
	 * gap between LOGINVIEW and FINDPASSVIEW.
	 */
	public static final int LOGINVIEW = 300;
	public static final int FINDPASSVIEW = 302;
	public static final int RESETPASSVIEW = 303;
	public static final int USERSETVIEW = 304;
	public static final int HEADMODIFYVIEW = 305;
	public static final int PASSMODIFYVIEW = 306;
	/**
	 * Two-character prefixes, so a startsWith test on "13912345678" matches PHONE_START1.
	 */
	public static final String PHONE_START1="13";
	public static final String PHONE_START2="14";
	public static final String PHONE_START3="15";
	public static final String PHONE_START4="18";
	
	/**
	 * Device types are the strings "1" to "3", so compare them with equals rather than as numbers.
	 */
	public static final String DEVICE_PHONE = "1";
	public static final String DEVICE_PAD = "2";
	public static final String DEVICE_TV = "3";
	public static final String ZERO = "0";
	/**
	 * This is the four-letter text "null", not a null reference. String.valueOf on a null object
	 * gives this same text.
	 */
	public static final String NULL_STR = "null";
	/**
	 * Kept as both String and char, so it works with String-based calls like contains and with
	 * char-based calls like indexOf('@').
	 */
	public static final String AT_SIGN_STR = "@";
	public static final char AT_SIGN_CHAR = '@';
	public static final char NUMBER_SIGN_CHAR = '#';
	public static final String NUMBER_SIGN_STR = "#";
	
	/**
	 * These codes run from 10 to 31 in one sequence, starting above the service result codes 0 to
	 * 6 and the strength levels 7 to 9.
	 */
	public static final int LOGIN_POPUPWINDOW = 10;
	public static final int PASS_POPUPWINDOW = 11;
	public static final int ACCOUNT_POPUPWINDOW = 12;
	public static final int CHANGE_PASS_WAIT = 13;//正在修改密码
	public static final int RESET_PASS_WAIT = 14;//正在重置密码
	public static final int OFF_LINE = 15;//通讯不通
	public static final int LOGIN_SUCCESS = 16;//登录成功
	public static final int LOGIN_FAILURE = 17;//登录失败
	public static final int REGISTER_SUCCESS = 18;//注册成功
	public static final int REGISTER_USED = 19;//账号已经被注册
	public static final int REGISTER_DISAGREED = 20;//注册，没有同意会员注册协议

	public static final int REGISTER_FAILURE = 21;//注册失败
	public static final int ACCOUNT_NULL = 22;//注册时返回账号不能为空
	public static final int ACCOUNT_PHONE_ILLEGAL = 23;//注册时返回手机不合法
	public static final int ACCOUNT_EMAIL_ILLEGAL = 24;//注册时返回邮箱不合法
	public static final int PASSWD_TOO_LONG = 25;//注册时返回，密码太长
	
	public static final int PASSWD_TOO_SHORT = 26;//注册时返回，密码太短
	public static final int FIND_PASSWD_SUCCESS = 27;//找回密码成功
	public static final int FIND_PASSWD_FAILURE = 28;//找回密码失败
	public static final int RESET_PASSWD_UNFINISHED = 29;//重设密码等待
	public static final int RESET_PASSWD_SUCCESS = 30;//重设密码成功
	public static final int RESET_PASSWD_FAILURE = 31;//重设密码失败
	
	//新的服务返回
	public static final int nonelogin = 3;//没有用户登录
	public static final int modifypasswdsuccess = 0;//密码更改成功
	public static final int xmppexception = 1;//xmppexception，与后台链接异常
	public static final int jsonexception = 2;//程序实现异常
	public static final int oldpasswderror = 4;//原始密码不正确
	public static final int captchaerror = 5;
	public static final int othererror = 6;
	
	/**
	 * The strength levels come right after the service codes, so 7 to 9 do not clash with 0 to 6.
	 */
	public static final int PASSWORD_STRENGTH_WEAK = 7;
	public static final int PASSWORD_STRENGTH_MIDDLE = 8;
	public static final int PASSWORD_STRENGTH_STRONG = 9;
	
	public static final int POPUPWINDOW_HEIGHT = 400;
	
	/**
	 * The dialog ids use 205 to 211, directly above the save flags at 200 to 204. ID_DIALOG_REG is
	 * 206, and DIALOG_LOGIN is 205 although it is declared after it.
	 */
	public static final int ID_DIALOG_REG = 206;
	public static final int DIALOG_LOGIN = 205;
	public static final int DIALOG_FIND_PASSWORD = 207;
	public static final int DIALOG_RESET_PASSWORD = 208;
	public static final int DIALOG_USER_SETTINGS = 209;
	public static final int DIALOG_HEAD_MODIFY = 210; 
	public static final int DIALOG_PASSWORD_MODIFY = 211;
	
	public static final int SAVE_FLAGS = 200;
	public static final int SAVE_PASSWD = 201;
	public static final int SAVE_AVATAR = 202;
	public static final int SAVE_INFO = 203;
	public static final int SAVE_ALL = 204;
	
	/**
	 * Item indexes 0 to 6 reuse the same numbers as the service result codes, so keep the two
	 * groups apart.
	 */
	public static final int ITEM_PASSWD = 0;
	public static final int ITEM_NICK = 1;
	public static final int ITEM_PHONE = 2;
	public static final int ITEM_EMAIL = 3;
	public static final int ITEM_AVATAR = 4;
	public static final int ITEM_QUESID = 5;
	public static final int ITEM_ANSWER = 6;
	
	public static final String ACCOUNT_TAG = "account";
	
	/**
	 * Each pattern is a single character class and matches exactly one character. String.matches
	 * succeeds only on one-character input, while Matcher.find detects whether any such character
	 * appears.
	 */
	public static final String UPPER_LETTER_PATTERN = "[A-Z]";
	public static final String LETTER_PATTERN = "[a-zA-Z]";
	public static final String NUMBER_PATTERN = "[0-9]";
	
	public static final int DLG_REG_VIEW = 301;
	
	/**
	 * Mutable and starts as true. Because it is static, one write changes the value for every
	 * reader in the process.
	 */
	public static boolean showControlHintFlag = true;
	
}
