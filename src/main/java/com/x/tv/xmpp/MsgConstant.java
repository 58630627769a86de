/*
 * Holds the constants shared across the messaging code: error codes, file and attachment kinds,
 * device and comment type strings, the server host, endpoint URLs built from it, heartbeat codes
 * and message ids. Nothing here is computed at runtime beyond string concatenation, done once when
 * the class loads. Code compares against these values, so changing one here changes its meaning
 * for every sender and receiver that uses it.
 */
package com.x.tv.xmpp;

public class MsgConstant {
	/**
	 * Error codes form their own set; their numbers overlap with message ids, such as 101 here and
	 * MSG_SHAREMENU, so a value only has meaning together with its kind.
	 */
	public final static int ERR_NOTLOGIN = 1;
	public final static int ERR_PASSWORD_LENGTH = 101;
	public final static int ERR_PARAMS = 102;
	public final static int ERR_PARAMETER = 5;
	/**
	 * The connection was interrupted
	 */
	public final static int ERR_CONN_EXCEPTION = 1002;
	public final static int ERR_FILENAME_EXT = 1003;

	public final static int ERR_SERVER_UNBIND = 1004;
	public final static int ERR_HTTPCODE = 9999;
	public final static int ERR_JSON_EXCEPTION = 9998;

	public final static int ERR_TIMEOUT = 9997;

	public final static int ERR_EXCEPTION = 9994;
	public final static int ERR_COMMANDCODE = 9996;
	/**
	 * Wrong or corrupt data stream
	 */
	public final static int ERR_FILE_BAD = 9995;
	public static final int ERR_XMPP_EXCEPTION = 9995;

	/**
	 * The constant names are lowercase, so name() yields them as written, e.g. picture.
	 */
	public enum FileType {
		picture, music, video, archor, file
	}

	public final static int NO_CONTENT = 900;

	/**
	 * Device types are strings, so compare them with equals rather than ==.
	 */
	public static final String DEVICE_TV = "3";
	public static final String DEVICE_PHONE = "1";
	public static final String DEVICE_PAD = "2";

	/**
	 * Attachment kinds run from 0 to 4, with ATTACHEMENT_NONE meaning no attachment.
	 */
	public final static int ATTACHEMENT_NONE = 0;
	public final static int ATTACHEMENT_IMAGE = 1;
	public final static int ATTACHEMENT_VIDEO = 2;
	public final static int ATTACHEMENT_MUSIC = 3;
	public final static int ATTACHEMENT_WEB = 4;

	/**
	 * Comment target types are also strings, from 1 to 5.
	 */
	public static final String COMMENT_USER = "1";
	public static final String COMMENT_ALBUM = "2";
	public static final String COMMENT_MUSIC = "3";
	public static final String COMMENT_VIDEO = "4";
	public static final String COMMENT_ADVERTISEMENT = "5";

	/**
	 * This field is not final, so it can be reassigned at runtime, and code that reads it gets the
	 * current value.
	 */
	public static String XMPP_DOMAIN = "service.example";
	public static final int NOTIFY_FILESEND_ID = 1; // notify id for sending file
	public static final int NOTIFY_NEW_MESSAGE_ID = 2; // notify id for new message

	public static final String SERV_IP = "top.service.example";
	public static final String SELF_UPDATE_IP = "top.service.example";
	/**
	 * Copied from SELF_UPDATE_IP when the class loads; it may be reassigned later without
	 * affecting the final constant.
	 */
	public static String SELF_UPDATE_IP_APK = SELF_UPDATE_IP;
	public static final String SERV_PORT = "8081";

	/**
	 * These URLs are concatenated once at class load from SERV_IP. They are not final, and
	 * reassigning one changes only that field. Several end with a slash so callers can append a
	 * path.
	 */
	public static String MOVIEINFOURL = "http://" + SERV_IP + ":8080"
			+ "/ecloud/services/movie/";
	public static String MOVIERELATIONURL = "http://" + SERV_IP + ":8080"
			+ "/ecloud/services/";
	public static String MOVIEPICURL = "http://" + SERV_IP + ":8080"
			+ "/ecloud/";
	public static String INTF_URL1 = "http://" + SERV_IP + ":8080"
			+ "/MulScrBro/msb/msbapp";
	public static String INTF_URL2 = "http://" + SERV_IP + ":8080"
			+ "/MulScrBro/msb/msbperapp";
	/**
	 * These two use the port in SERV_PORT, while most of the others use a different port written
	 * inline.
	 */
	public static String INTF_URL3 = "http://" + SERV_IP + ":8081"
			+ "/cworldSNS/service/msbapp/fileObjUrlShare";
	public static String INTF_URL5 = "http://" + SERV_IP + ":8081"
			+ "/cworldSNS/service/msbapp/spaceUsoDelete";

	public static String INTF_URL_FIND_PASSWD = "http://" + SERV_IP + ":8080"
			+ "/myweb/findpasswd";

	public static String INTF_URL_RESET_PASSWD = "http://" + SERV_IP + ":8080"
			+ "/myweb/resetpasswd";

	public static String MESSAGE_UPLOAD_URL = "http://" + SERV_IP + ":8080"
			+ "/myweb/upload";

	public static String MESSAGE_DOWN_URL = "http://" + SERV_IP + ":9999"
			+ "/myweb/share/";

	/**
	 * This URL already carries an action query parameter, so any further parameters must be
	 * appended with an ampersand.
	 */
	public static String UPLOADURL = "http://" + SERV_IP + ":8080/MulScrBro/"
			+ "msb/msbperapp?action=fileObjUploadInfo";

	public static String DOWNLOADURL = "http://" + SERV_IP + ":9999/";

	/**
	 * A mutable switch that starts enabled; any code can turn it off for all readers.
	 */
	public static boolean isOpenVoice = true;

	/**
	 * Heartbeat codes are protected, so only this package and subclasses can see them.
	 */
	protected static final int HEART_NEWMESSAGE = 0x01;
	protected static final int HEART_FRIENDREQUEST = 0x02;
	protected static final int HEART_FRIENDREQUESTREQ = 0x03;
	protected static final int HEART_OFFLINE = 0x04;
	protected static final int HEART_STOP = 0x05;

	/************************ MSG ***************************/

	public static final int MSG_USERREGISTER = 1;
	/**
	 * Message ids 1 to 49 are sequential; share actions start at 101 and transfers at 1000, so the
	 * groups do not overlap each other.
	 */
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
	public static final int MSG_MESSAGE_NEW = 43;
	public static final int MSG_SERVICE_READY = 44;
	public static final int MSG_FRIEND_ADD_ALLOW = 45;
	public static final int MSG_FRIEND_EVENT = 46;
	public static final int MSG_CONNECT_EVENT = 47;

	public static final int MSG_WEB_PICTURE_TO_SPACE = 48;
	public static final int MSG_WEB_PICTURE_TO_FRIEND = 49;

	public static final int MSG_SHAREMENU = 101;
	public static final int MSG_SHARE2DEVICE = 102;
	public static final int MSG_SHARE2FRIEND = 103;
	public static final int MSG_SHARE2SPACE = 104;

	public static final int MSG_DOWNLOAD = 1000;
	public static final int MSG_UPLOAD = 1001;

	/************************ MSG ***************************/

}
