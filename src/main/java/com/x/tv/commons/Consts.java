/*
 * Holds fixed preference names and keys, database and table names, message type codes and server
 * endpoints as compile-time constants, grouped in nested classes. Callers read them as
 * Consts.Group.NAME without creating any object. The class has no methods and no shared state, and
 * every field is static final.
 */
package com.x.tv.commons;

public class Consts {
	/**
	 * If used as a preferences file name, values saved under it stay apart from those under
	 * HALL_PREF_NAME, since each distinct name opens its own preferences file.
	 */
	public static final String NAVI_PREF_NAME = "navi_preference";

    /** start CWorld first time*/
    public static final String FIRST_APP_RUN = "cworld_first_run";

    /** preference name*/
    public static final String HALL_PREF_NAME = "cworld_preference";

    /** preference data name*/
    public static final String HALL_PREF_DATA = "space_data";

    
    /**
     * Only a key name: changing its text leaves any value already stored under the old key
     * unreachable.
     */
    public static final String NET_WIFI_NOTICE = "net_wifi_notice";

    public static final String WIFI_STATE = "wifi_state";
    
    /** dms服务启动的标志*/
    public static final String DMS_STARTED_COMPLETE = "dms_started_complete";
    
    /**
     * This is an inner (non-static) class, but its fields are compile-time static finals, so they
     * are read as Consts.SelfUpdate.NAME with no enclosing instance. DB, CheckBox, Button, MsgBox
     * and Sync work the same way.
     */
    public class SelfUpdate {

        /**
         * A bare file name with no directory part, so the caller supplies the location.
         */
        public static final String UPDATE_CHECK_FILE_SAVED = "cworld_update_ver_check.txt";

        /** 版本检测 URL*/
        public static final String URL_VER_CHECK = "http://server.example:9999/MSB/android/update.txt";

        /** APK下载URL*/
        public static final String URL_APK_DOWNLOAD =
                                                      "http://server.example:9999/MSB/android/phonehall.apk";

        /** 升级文件存放位置*/
        public static final String DIR = "cworld_self_update";

        /** 版本信息文件路径*/
        public static final String VER_LOCAL = "version_local";

        /** 最新版本查询路径*/
        public static final String VER_ON_SERVER = "version_on_server";

        /** 最新的版本号*/
        public static final String VER_DOWNLOADING = "version_downloading";

        /** 最新版本MD5码*/
        public static final String MD5_DOWNLOADING = "MD5_downloading";

        /**
         * A progress key in the same group as VER_DOWNLOADING and MD5_DOWNLOADING. All three must
         * keep distinct texts or they would overwrite one another.
         */
        public static final String BYTES_DOWNLOADED = "bytes_downloaded";
    }

    /**
     * Names one database file holding the three message tables below. The two int bounds are plain
     * numbers, and nothing in this class enforces them.
     */
    public class DB {
        public static final String MSGBOX_DATABASE_NAME = "msg_box.db";

        public static final int MSGBOX_DATABASE_VERSION = 1;

        public static final String MSGBOX_TBL_SYSTEM = "msg_box_system";

        public static final String MSGBOX_TBL_RECOMMEND = "msg_box_recommend";

        public static final String MSGBOX_TBL_SHARE = "msg_box_friend_share";

        /**
         * 50条
         */
        public static final int MAX_MSG_BE_SAVED_IN_DB = 50;

        /**
         * 30条
         */
        public static final int MIN_MSG_BE_SAVED_IN_DB = 30;
    }

    public class CheckBox {
        /** 选择记住密码按钮在PREF_FILE_NAME中的标识键*/
        public static final String REMEMBER_PASSWD = "remember_passwd_checkbox";

        /** 选择自动登录按钮在PREF_FILE_NAME中的标识键*/
        public static final String AUTO_LOGIN = "auto_login_checkbox";
    }

    public class Button {

    }

    /**
     * Unlike the other groups, this is a static nested class. Its private constants can be read
     * only from code inside Consts.
     */
    public static class NetMsg {

        /**
         * System message codes run MSG=1, AD=2, FRIEND_REQ=3, FRIEND_SHARE=4, so declaration order
         * does not follow the numbers. Any code matching on them must use the values, not the
         * order.
         */
        public static final int TYPE_SYSTEM_AD = 2;

        public static final int TYPE_SYSTEM_MSG = 1;

        public static final int TYPE_SYSTEM_FRIEND_REQ = 3;

        public static final int TYPE_FRIEND_SHARE = 4;

        /**
         * Each iTYPE_DYNA_RESOURCE_* int (2 to 5) has a String constant of the same name, minus
         * the i prefix, directly below it. Keep each pair in step when adding or changing a kind.
         */
        public static final int iTYPE_DYNA_RESOURCE_PIC = 2;

        /**
         * Java turns Unicode escapes into characters at compile time, so comparisons see the
         * decoded text, not the escape sequence.
         */
        public static final String TYPE_DYNA_RESOURCE_PIC = "\u56fe\u7247";

        public static final int iTYPE_DYNA_RESOURCE_AUDIO = 3;

        public static final String TYPE_DYNA_RESOURCE_AUDIO = "\u97f3\u4e50";

        public static final int iTYPE_DYNA_RESOURCE_VIDEO = 4;

        public static final String TYPE_DYNA_RESOURCE_VIDEO = "\u89c6\u9891";

        public static final int iTYPE_DYNA_RESOURCE_ANCHOR = 5;

        public static final String TYPE_DYNA_RESOURCE_ANCHOR = "\u7f51\u9875";

        /**
         * These four values equal MyAppConstant.SHARE_IMAGE, SHARE_AUDIO, SHARE_VIDEO and
         * SHARE_ARCHOR, so a value from one set compares equal to the matching one in the other;
         * change both together.
         */
        public static final String MSG_FILE_TYPE_PICTURE = "picture";

        public static final String MSG_FILE_TYPE_AUDIO = "music";

        public static final String MSG_FILE_TYPE_VIDEO = "video";

        public static final String MSG_FILE_TYPE_ARCHOR = "archor";

        /**
         * The public name equals its _STG_2 twin and differs from the _STG_1 one. USER_IMG_URL
         * below follows the same pattern.
         */
        public static final String USER_ID = "id";

        private static final String USER_ID_STG_2 = "id";

        private static final String USER_ID_STG_1 = "userid";

        public static final String USER_IMG_URL = "userimage";

        private static final String USER_IMG_URL_STG_2 = "userimage";

        private static final String USER_IMG_URL_STG_1 = "userimageurl";

        /**
         * URL_HISTORY_MSG and every later public URL begin with this prefix followed by a method
         * name. Each is written out in full rather than built from it.
         */
        private static final String URL_PREFIX_STG_2 =
                                                       "http://server.example:8081/cworldSNS/service/msbapp/";

        /**
         * sms verify
         */
        public static final String URL_SMS_VERIFY = "http://server.example:8081/MulScrBro/msb/msbapp";

        /**
         * Paired by name with URL_SMS_VERIFY, whose path, unlike the endpoints below, ends without
         * a method name.
         */
        public static final String SMS_VERIFY_ACTION = "getPhoneMD";

        /**
         * 历史消息
         */
        public static final String URL_HISTORY_MSG = "http://server.example:8081/cworldSNS/service/msbapp/messageGetList";

        private static final String URL_HISTORY_MSG_STG_2 = "http://server.example:8081/cworldSNS/service/msbapp/messageGetList";

        /**
         * For each endpoint, the public URL equals its _STG_2 twin. The _STG_1 URL is a shared
         * path, and the operation name appears instead in the _STG_1 action constant, e.g.
         * messageGetList here.
         */
        private static final String URL_HISTORY_MSG_STG_1 = "http://server.example:8081/MulScrBro/msb/msbapp";

        private static final String HISTORY_MSG_ACTION_STG_2 = "null";

        private static final String HISTORY_MSG_ACTION_STG_1 = "messageGetList";

        /**
         * This is the four-letter text "null", not a null reference, so a null check on it passes.
         * The later public *_ACTION values are the same text.
         */
        public static final String HISTORY_MSG_ACTION = "null";

        /**
         * 历史消息删除
         */
        public static final String URL_HISTORY_MSG_DEL = "http://server.example:8081/cworldSNS/service/msbapp/messageDelete";

        /**
         * Here the _STG_1 URL and action are real null references, unlike the "null" text held by
         * the _STG_2 action.
         */
        private static final String URL_HISTORY_MSG_DEL_STG_1 = null;

        private static final String URL_HISTORY_MSG_DEL_STG_2 = "http://server.example:8081/cworldSNS/service/msbapp/messageDelete";

        private static final String HISTORY_MSG_DEL_ACTION_STG_1 = null;

        private static final String HISTORY_MSG_DEL_ACTION_STG_2 = "null";

        public static final String HISTORY_MSG_DEL_ACTION = "null";

        /**
         * 好友动态
         */
        public static final String URL_DYNA_MSG_FRIEND = "http://server.example:8081/cworldSNS/service/msbapp/spaceGetInfo";

        private static final String URL_DYNA_MSG_FRIEND_STG_2 = "http://server.example:8081/cworldSNS/service/msbapp/spaceGetInfo";

        private static final String URL_DYNA_MSG_FRIEND_STG_1 = "http://server.example:8081/MulScrBro/msb/msbperapp";

        private static final String DYNA_MSG_ACTION_FRIEND_STG_2 = "null";

        /**
         * The _STG_1 action is spaceGetInfoNew, not the spaceGetInfo name that ends the public
         * URL.
         */
        private static final String DYNA_MSG_ACTION_FRIEND_STG_1 = "spaceGetInfoNew";

        public static final String DYNA_MSG_ACTION_FRIEND = "null";

        /**
         * 和我相关
         */
        public static final String URL_DYNA_MSG_MY = "http://server.example:8081/cworldSNS/service/msbapp/spaceGetInfoAsso";

        private static final String URL_DYNA_MSG_MY_STG_2 = "http://server.example:8081/cworldSNS/service/msbapp/spaceGetInfoAsso";

        /**
         * This is the same _STG_1 path as the friend feed, comment and reply entries, so only the
         * action name tells these four apart.
         */
        private static final String URL_DYNA_MSG_MY_STG_1 = "http://server.example:8081/MulScrBro/msb/msbperapp";

        private static final String DYNA_MSG_ACTION_MY_STG_2 = "null";

        private static final String DYNA_MSG_ACTION_MY_STG_1 = "spaceGetInfoAsso";

        public static final String DYNA_MSG_ACTION_MY = "null";

        /**
         * 评论
         */
        // 提交评论
        public static final String URL_DYNA_MSG_COMMENT = "http://server.example:8081/cworldSNS/service/msbapp/commentWrite";

        private static final String URL_DYNA_MSG_COMMENT_STG_2 = "http://server.example:8081/cworldSNS/service/msbapp/commentWrite";

        private static final String URL_DYNA_MSG_COMMENT_STG_1 = "http://server.example:8081/MulScrBro/msb/msbperapp";

        private static final String DYNA_MSG_COMMENT_ACTION_STG_2 = "null";

        private static final String DYNA_MSG_COMMENT_ACTION_STG_1 = "commentWrite";

        public static final String DYNA_MSG_COMMENT_ACTION = "null";

        /**
         * 回复
         */
        public static final String URL_DYNA_MSG_REPLY = "http://server.example:8081/cworldSNS/service/msbapp/commentreply";

        private static final String URL_DYNA_MSG_REPLY_STG_2 = "http://server.example:8081/cworldSNS/service/msbapp/commentreply";

        private static final String URL_DYNA_MSG_REPLY_STG_1 = "http://server.example:8081/MulScrBro/msb/msbperapp";

        private static final String DYNA_MSG_REPLY_ACTION_STG_2 = "null";

        private static final String DYNA_MSG_REPLY_ACTION_STG_1 = "commentreply";

        public static final String DYNA_MSG_REPLY_ACTION = "null";

        /**
         * 回复列表
         */
        public static final String DY_COMMENT_REPLYLIST = "replylist";

        private static final String DY_COMMENT_REPLYLIST_STG_2 = "replylist";

        /**
         * The public value matches _STG_2, while _STG_1 uses a different list field name.
         */
        private static final String DY_COMMENT_REPLYLIST_STG_1 = "chusercomrepList";
    }

    public class MsgBox {
        public static final String NEW_ITEMS_NUM = "new_items_num";
    }

    public class Sync {
        public static final String SYNC_MSG_BOX_NUM_CHANGE = "msg_box_number_change";
    }
}
