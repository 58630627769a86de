/*
 * Shared constant pool for the client: server addresses and URLs, numeric message and error codes,
 * string type codes for comments and devices, attachment kinds, notification IDs and a file-type
 * enum. Nothing is computed here. The only state is in the public static fields that are not
 * final, mostly URLs plus the voice flag, and any code can reassign them at run time.
 */
package com.x.tv.intf;

public class MsgConstant {
	/**
	 * The HEART_ codes are protected, so only this package and subclasses can read them. Their
	 * values 1 to 5 overlap the public MSG_ codes, so a switch over both sets would have duplicate
	 * labels.
	 */
	protected static final int HEART_NEWMESSAGE = 1;
	protected static final int HEART_FRIENDREQUEST = 2;
	protected static final int HEART_FRIENDREQUESTREQ = 3;
	protected static final int HEART_OFFLINE = 4;
	protected static final int HEART_STOP = 5;
	/**
	 * The upload and download bases are not final, so they can be replaced at run time. The
	 * download base ends in a slash, ready for a path to be appended.
	 */
	public static String MESSAGE_UPLOAD_URL = "http://203.0.113.10:8080/myweb/upload"; // 上传
	public static String MESSAGE_DOWN_URL = "http://203.0.113.10:9999/myweb/share/"; // 下载
	/* 生成一个文件对象并且返回一个上传地址和一个下载地址 */
 	public static String UPLOADURL = "http://203.0.113.10:8080/MulScrBro/msb/msbperapp?action=fileObjUploadInfo";
 	public static String DOWNLOADURL = "http://203.0.113.10:9999/";
	/**
	 * The bare hosts are final, unlike the full URLs built on the same addresses, so changing a
	 * URL field does not change these, and the reverse is also true.
	 */
	public static final String SERV_IP = "203.0.113.10";// 主服务器“服务器”
 	public static final String SERV_IP3 = "files.appserver.example";// 主服务器“网盘”
 	public static String INTF_URL1 = "http://203.0.113.10:8080/MulScrBro/msb/msbapp";// 主服务器“服务器”
	public static String INTF_URL2 = "http://203.0.113.10:8080/MulScrBro/msb/msbperapp";
	public static String INTF_URL3 = "http://files.appserver.example:8081/cworldSNS/service/msbapp/fileObjUrlShare";
	/**
	 * The port is kept as a String, and it matches the port written into INTF_URL3.
	 */
	public static final String SERV_PORT = "8081";
	/**
	 * MSG_ request codes run 1 to 41 in declaration order. Later codes are scattered: 42, 47, 43
	 * and 46 below, 44 and 45 further down, and 48 and 49 with the share codes, so scan the whole
	 * class before choosing a new number.
	 */
	public static final int MSG_USERREGISTER = 1;
	public static final int MSG_USERLOGIN = 2;
	public static final int MSG_USERLOGOUT = 3;
	public static final int MSG_USERFINDPASSWD = 4;
	public static final int MSG_USERRESETPASSWD = 5;
	public static final int MSG_USERGETINFO = 6;
	public static final int MSG_USERSETINFO = 7;
	public static final int MSG_FRIENDGETLIST = 8;
	public static final int MSG_FRIENDADD = 9;
	public static final int MSG_FRIENDADDCHECK = 10;
	public static final int MSG_FRIEND_REQUEST_RESULT = 11;
	public static final int MSG_FRIENDDELETE = 12;
	public static final int MSG_FRIENDSETINFO = 13;
	public static final int MSG_FRIENDSEARCH = 14;
	public static final int MSG_FRIENDREQUEST = 15;
	public static final int MSG_MESSAGEGETLIST = 16;
	public static final int MSG_MESSAGESETSTATUS = 17;
	public static final int MSG_MESSAGEGETEMERGENCYS = 18;
	public static final int MSG_MESSAGEDELETE = 19;
	public static final int MSG_MESSAGESEND = 20;
	public static final int MSG_COMMENTREADVIDEO = 21;
	public static final int MSG_COMMENTWRITE = 22;
	public static final int MSG_REFEREDINFOREAD = 23;
	public static final int MSG_SPACEGETVIDEOMARKLIST = 24;
	public static final int MSG_SPACEVIDEOMARKDELETE = 25;
	public static final int MSG_SPACEGETMUSICLIST = 26;
	public static final int MSG_SPACEMUSICDELETE = 27;
	public static final int MSG_SPACEGETPREVIEWPICTURELIST = 28;
	public static final int MSG_SPACEPICTUREDELETE = 29;
	public static final int MSG_SPACEGETINFO = 30;
	public static final int MSG_SPACESETINFO = 31;
	public static final int MSG_SPACEUSOINFO = 32;
	public static final int MSG_GETMYINFO = 33;
	public static final int MSG_USERSETFACE = 34;
	public static final int MSG_GETMOVIEINFO = 35;
	public static final int MSG_GETMOVIESBYNAME = 36;
	public static final int MSG_GETMOVIESBYDIRECTOR = 37;
	public static final int MSG_GETMOVIESBYACTOR = 38;
	public static final int MSG_FRIENDADDREQREAD = 39;
	public static final int MSG_FILEOBJ_DOWNLOAD_INFO = 40;
	public static final int MSG_SPACE_USO_DELETE = 41;
	public static final int MSG_CONNECT_CHANGE = 42;
	public static final int MSG_CONNECT_EVENT = 47;
	public static final int MSG_MESSAGE_NEW = 43;
	public static final int MSG_FRIEND_EVENT = 46;
	/** 用户 */
	public static final String COMMENT_USER = "1";
	/** 专辑 */
	public static final String COMMENT_ALBUM = "2";
	/** 音乐 */
	public static final String COMMENT_MUSIC = "3";
	/** 视频 */
	public static final String COMMENT_VIDEO = "4";
	/** 广告 */
	public static final String COMMENT_ADVERTISEMENT = "5";
	/**
	 * Error codes form separate runs: the small values 1, 5, 101 and 102, NO_CONTENT at 900, and a
	 * block counting down from 9999.
	 */
	public static final int ERR_NOTLOGIN = 1;
	public static final int ERR_PARAMETER = 5;
	public static final int ERR_PASSWORD_LENGTH = 101;
	public static final int ERR_PARAMS = 102;
	public static final int NO_CONTENT = 900;
	public static final int ERR_HTTPCODE = 9999;
	public static final int ERR_EXCEPTION = 9998;
	public static final int ERR_TIMEOUT = 9997;
	public static final int ERR_COMMANDCODE = 9996;
	public static final int ERR_FILE_BAD = 9995;
	/**
	 * Device types are Strings, like the comment type codes above, so they must be compared with
	 * equals rather than ==.
	 */
	public static final String DEVICE_PHONE = "1";
	public static final String DEVICE_PAD = "2";
	public static final String DEVICE_TV = "3";
	/**
	 * MSG_DOWNLOAD and MSG_UPLOAD start a run in the 1000 range that ERR_CONN_EXCEPTION through
	 * ERR_SERVER_UNBIND (1002 to 1004) continue, so message and error codes share that range.
	 */
	public static final int MSG_DOWNLOAD = 1000;
	public static final int MSG_UPLOAD = 1001;
	public static final int MSG_SERVICE_READY = 44;
	public static final int ERR_CONN_EXCEPTION = 1002;
	public static final int ERR_FILENAME_EXT = 1003;
	public static final int ERR_SERVER_UNBIND = 1004;
	/**
	 * The value 45 fills the gap left in the run above. The share-menu codes below reuse 101 and
	 * 102, the same values as ERR_PASSWORD_LENGTH and ERR_PARAMS, so a bare number does not tell
	 * which group it belongs to.
	 */
	public static final int MSG_FRIEND_ADD_ALLOW = 45;
	/** 分享到手机 */
	public static final int MSG_WEB_PICTURE_TO_FRIEND = 49;
	/** 分享到空间 */
	public static final int MSG_WEB_PICTURE_TO_SPACE = 48;
	/**  分享到<br/>-->手机<br/>-->设备<br/>-->二维码<br/>-->短信<br/>-->空间<br/> */
	public static final int MSG_SHAREMENU = 101;
	/**
	 * Attachment kinds run from 0 to 4, and 0 means nothing is attached.
	 */
	public static final int ATTACHEMENT_NONE=0; //无分享
	public static final int ATTACHEMENT_IMAGE=1; //图片
	public static final int ATTACHEMENT_VIDEO=2; //视频//电影
	public static final int ATTACHEMENT_MUSIC=3;  // 音乐
	public static final int ATTACHEMENT_WEB=4;   //网页
	/** 分享到设备 */
	public static final int MSG_SHARE2DEVICE = 102; // 分享到设备
	/** 分享到手机好友 */
	public static final int MSG_SHARE2FRIEND = 103;
	/** 分享到空间 */
	public static final int MSG_SHARE2SPACE = 104;
	/** 服务器地址 */
	public static final String SELF_UPDATE_IP = "203.0.113.10";
	/** apk 下载地址 */
	public static String SELF_UPDATE_IP_APK = "203.0.113.10"; 
	/* 通知ID */
	public final static int NOTIFY_FILESEND_ID = 1;
	/**
	 * The two notification IDs must stay different, because posting a notification with an ID
	 * already in use replaces the earlier one.
	 */
	public final static int NOTIFY_NEW_MESSAGE_ID = 2;
	/** 电影搜索 */
	public static String MOVIEINFOURL = "http://203.0.113.10:8080/ecloud/services/movie/";
	/** 电影相关信息请求地址 */
	public static String MOVIERELATIONURL = "http://203.0.113.10:8080/ecloud/services/";
	/** 电影图片请求地址 */
	public static String MOVIEPICURL = "http://203.0.113.10:8080/ecloud/";
	
	/**忘记密码**/
	public static String INTF_URL_FIND_PASSWD = "http://203.0.113.10:8080/myweb/findpasswd";
	/**重置密码**/
	public static String INTF_URL_RESET_PASSWD = "http://203.0.113.10:8080/myweb/resetpasswd";	
	
	/**
	 * 是否打开语音模式
	 */
	public static boolean isOpenVoice = true;
	/**
	 * The domain is not final, like the URL fields, and it is a bare host name with no scheme or
	 * port.
	 */
	public static String XMPP_DOMAIN = "appserver.example";



	/**
	 * 文件类型
	 */
	public enum FileType {
		/**
		 * 图片
		 */
		picture,
		/**
		 * 音频
		 */
		music,
		/**
		 * 视频
		 */
		video,
		/**
		 * 大文件
		 */
		archor,

		/**
		 * 文件
		 */
		file
	}
}
