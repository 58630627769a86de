/*
 * Shared constants for the app: message codes, message database names and limits, preference keys,
 * server action names, status and error codes, and server paths. Most members are compile-time
 * constants. The class also has a little state and two helpers. A static block fills a private
 * list with every ACTION_ name declared here when the class loads, and isHttpAction checks names
 * against that list. exec runs an external command and returns its error output and its normal
 * output joined into one string. It returns "" if anything fails.
 */
package com.x.tv.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Constant {

    public static final String Help = "help";
    public static final String VersionUpdate = "versionUpdate";
    public static final String update = "0";
    /**
     * These message codes cover 1 through 7 with no repeats, although they are declared out of
     * numeric order. A new code needs a value outside this range, such as 8, to stay distinct.
     */
    public static final int MSG_GET_HEAD_IMG = 3;
	public static final int USERINFO_MSG = 2;
	public static final int WEBTOMAIN_CHANGE = 1;
	public static final int GET_POPUPWINDOW = 4;
	public static final int OPEN_WEB = 5;
	public static final int OPEN_LOCAL_IMAGE = 6;
	public static final int OPEN_WEB_IMAGE = 7;
    
    /**
     * An inner class that only groups names. Its fields are compile-time constants, so callers
     * read them as Constant.DB.MSGBOX_TBL_SHARE without any instance.
     */
    public class DB{
        public static final String MSGBOX_DATABASE_NAME = "msg_box.db";
        public static final String MSGBOX_TBL_SHARE = "msg_box_friend_share";//好友分享信息表
        public static final String MSGBOX_TBL_SYSTEM= "msg_box_system"; // 系统信息（包含广告和好友请求）
        public static final int MSGBOX_DATABASE_VERSION = 1;
        /**
         * With these two limits, going one message past the maximum (51) and trimming down to 30
         * removes 21 messages at once. This keeps the table from trimming on every insert.
         */
        public static final int MAX_MSG_BE_SAVED_IN_DB = 50;//数据库能存储的最大消息数目
        public static final int MIN_MSG_BE_SAVED_IN_DB = 30;//当超过最大消息数目后，删除至至剩下的消息数目
    }
    
    public class Sync {
        /* 
         * 用于同步通知消息数量改变
         * */
        public static final String SYNC_MSG_BOX_NUM_CHANGE = "msg_box_number_change";
    }
    
    public class MsgBox {
        public static final String NEW_ITEMS_NUM = "new_items_num";
    }
    
    public class CheckBox {
        public static final String REMEMBER_PASSWD = "remember_passwd_checkbox"; //保存密码和账户为Key.
        public static final String AUTO_LOGIN = "auto_login_checkbox"; //保存自动登录为Key.
    }
    
    public class NetMsg {
        /**
         * This has the same value as ACTION_MESSAGEGETLIST, so isHttpAction(HISTORY_MSG_ACTION)
         * returns true.
         */
        public final static String HISTORY_MSG_ACTION="messageGetList";
        
        public static final int TYPE_SYSTEM_MSG = 1;//一般消息
        public static final int TYPE_SYSTEM_AD = 2;//广告
        /**
         type:3代表好友请求,type:4代表好友分享
        */
        public static final int TYPE_SYSTEM_FRIEND_REQ = 3;//好友请求
        public static final int TYPE_FRIEND_SHARE = 4; //好友分享
        
        /**
         * The path part of this endpoint is the same as URI_MSBAPP_HTTP below.
         */
        public final static String URL_HISTORY_MSG = "http://203.0.113.10:8080/MulScrBro/msb/msbapp";
    }
    
    /**
     * Unlike the other groups, this class is static. It holds the check locations, the local file
     * and directory names, and the keys for saved download progress.
     */
    public static class SelfUpdate {
        public static final String URL_VER_CHECK = "http://updates.example/update/tv/update.txt";
        
        public static final String URL_VER_CHECK_SYVOVIO = "http://updates.example/update/tv/update_ch.txt";
        public static final String UPDATE_CHECK_FILE_SAVED = "cworld_update_ver_check.txt";
        
        public static final String DIR = "cworld_self_update";
        public static final String MD5_DOWNLOADING = "MD5_downloading"; // 待校验MD5
        public static final String VER_DOWNLOADING = "version_downloading";//待下载文件的版本号
        public static final String BYTES_DOWNLOADED = "bytes_downloaded"; // 已经从服务器校验后下载下来的字节数（用于断点续传）
    }
    
    public static final String DMS_STARTED_COMPLETE="dms_started_complete";
	/**
	 * Status codes are strings, so compare them with equals, for example
	 * STATUS_SUCCESS.equals(code) for "1000", not as numbers.
	 */
	public static final String STATUS_SUCCESS = "1000";
    public  static final String STATUS_FAILURE = "1001";
    public  static final String STATUS_IGNORE = "1002";
    public  static final String STATUS_EXIST = "1003";
    public  static final String STATUS_REFUSE = "1004";
    public  static final String STATUS_NOTEXIST = "1005";

    
    /**
     * Names of the two request parameters: one carries an action name, and one carries a JSON
     * body.
     */
    public static  final String POST_PARAM_ACTION = "action";
    public  static final String POST_PARAM_JSON = "json";

    /**
     * Server-relative paths, each starting with "/", so a host string without a trailing slash can
     * be joined to them directly.
     */
    public  static final String URI_MSBAPP_HTTP = "/MulScrBro/msb/msbapp";
    public  static final String URI_MSBPERAPP_HTTP ="/MulScrBro/msb/msbperapp";
    //api action
    public  static final String  ACTION_SAVECHUSERINFO = "savechuserinfo";
    /**
     * Filled only by the static block below and read only by isHttpAction.
     */
    private static ArrayList<String> http_actions = new  ArrayList<String>();   
    public  static final String  ACTION_USERREGISTER = "userRegister";
    public  static final String  ACTION_USERLOGIN = "userLogin";
    public  static final String  ACTION_USERLOGOUT = "userLogout";
    public  static final String  ACTION_USERFINDPASSWD = "userFindPasswd";
    public  static final String  ACTION_USERRESETPASSWD = "userResetPasswd";
    public  static final String  ACTION_USERGETINFO = "userGetInfo";
    public  static final String  ACTION_USERSETINFO = "userSetInfo";
    public  static final String  ACTION_FRIENDGETLIST = "friendGetList";
    public  static final String  ACTION_FRIENDADD = "friendAdd";
    public  static final String  ACTION_FRIENDADDCHECK = "friendAddCheck";
    public  static final String  ACTION_FRIENDDELETE = "friendDelete";
    public  static final String  ACTION_FRIENDSETINFO = "friendSetInfo";
    public  static final String  ACTION_FRIENDSEARCH = "friendSearch";
    public  static final String  ACTION_FRIENDREQUEST = "friendRequest";
    public  static final String  ACTION_FRIENDREQUESTREQ = "friendRequestReq";
    public  static final String  ACTION_FRIENDADDREQREAD = "friendAddReqRead";
    
    public  static final String  ACTION_MESSAGEGETLIST = "messageGetList";
    public  static final String  ACTION_MESSAGESETSTATUS= "messageSetStatus";
    public  static final String  ACTION_MESSAGEGETEMERGENCYS = "messageGetEmergencys";
    public  static final String  ACTION_MESSAGEDELETE = "messageDelete";
    public  static final String  ACTION_MESSAGESEND = "messageSend";
    public  static final String  ACTION_SPACEGETVIDEOMARKLIST = "spaceGetVideoMarkList";
    public  static final String  ACTION_SPACEVIDEOMARKDELETE  = "spaceVideoMarkDelete";
    public  static final String  ACTION_SPACEGETMUSICLIST = "spaceGetMusicList";
    public  static final String  ACTION_SPACEMUSICDELETE = "spaceMusicDelete";
    
    public  static final String  ACTION_SPACEGETPREVIEWPICTURELIST= "spaceGetPreviewPictureList";
    public  static final String  ACTION_SPACEPICTUREDELETE = "spacePictureDelete";
    public  static final String  ACTION_SPACEGETINFO = "spaceGetInfo";
    public  static final String  ACTION_SPACEUSOINFO = "spaceUsoInfo";
    public  static final String  ACTION_SPACESETINFO = "spaceSetInfo";
    public  static final String  ACTION_FILEOBJTPGROUP = "fileObjTpGroup";
    public  static final String  ACTION_FILEOBJUPLOADINFO = "fileObjUploadInfo";

    public  static final String  ACTION_FILEOBJDOWNLOADINFO = "fileObjDownloadInfo";
    public  static final String  ACTION_COMMENTREAD = "commentRead";
    public  static final String  ACTION_COMMENTREADVIDEO = "commentReadVideo";
    public  static final String  ACTION_COMMENTWRITE = "commentWrite";
    public  static final String  ACTION_COMMENTDELETE = "commentDelete";
    /**
     * The backslashes are doubled as Java escapes, and each path ends with a separator. This lets
     * a file name be appended directly, as in MUSICPATH + "a.mp3".
     */
    public  static final String MUSICPATH = "C:\\tomcat6_02\\webapps\\MulSrcBro\\upload\\music\\";
    public  static final String VIDEOPATH = "C:\\tomcat6_02\\webapps\\MulSrcBro\\upload\\video\\";
    public  static final String PICTUREPATH = "C:\\tomcat6_02\\webapps\\MulSrcBro\\upload\\picture\\";
    public  static final String OTHERPATH = "C:\\tomcat6_02\\webapps\\MulSrcBro\\upload\\other\\";
    
    
    private static Hashtable<Integer,String> error_codes= new Hashtable<Integer, String>();
    private static ArrayList<String> res_datas = new  ArrayList<String>();


    /**
     * These are boxed Integer values from 2001 to 2012. That range is outside the small-value
     * cache that autoboxing reuses, so comparing two of them with == compares object identity. Use
     * equals or intValue instead.
     */
    public static final  Integer ERROR_ACTION_PARAM_MISSING= 2001;
    public static final  Integer ERROR_ACTION_TYPE_INVALID = 2002;
    public static final  Integer ERROR_JSON_PARAM_MISSING = 2003;
    public static final  Integer ERROR_DB_EXCEPTION = 2004;
    public static final  Integer ERROR_RESULTSET_EMPTY = 2005;
    public static final  Integer ERROR_REQ_ERROR = 2006;
    public static final  Integer ERROR_PLEASE_LOGIN = 2007;
    public static final  Integer ERROR_QUESTION= 2008;
    public static final  Integer ERROR_TERM_NOT_ACTIVE = 2009;
    public static final  Integer ERROR_SESSION_SUBTYPE_MISSING = 2010;
    public static final  Integer ERROR_SESSION_UIDTYPE_MISSING = 2011;
    public static final  Integer ERROR_SERVER_INNER_ERROR = 2012;
    
    
    
    public static final  String HALL_PREF_NAME = "cworld_preference"; 
    
    
    /**
     * Ends with a separator, like the paths above. FILEPATHURL uses backslashes too, although it
     * is a URL fragment.
     */
    public static final  String FILEPATH = "C:\\Program Files\\Apache Software Foundation\\Tomcat 6.0\\webapps\\MulScrBro\\upload\\";//服务器上的根目录
    public static final  String FILEPATHURL = "\\MulSrcBro\\upload\\";
    
    /**
     * Not final and starts as null, so anyone who reads it must handle null until some code
     * assigns it.
     */
    public static String myHeadImgSavePath = null;  
    public static final String NET_WIFI_NOTICE = "net_wifi_notice";
    
    public static final String  WIFI_STATE = "wifi_state";
    static{
        http_actions.add(ACTION_SAVECHUSERINFO);
        http_actions.add(ACTION_USERREGISTER);
        http_actions.add(ACTION_USERLOGIN);
        http_actions.add(ACTION_USERLOGOUT);
        http_actions.add(ACTION_USERFINDPASSWD);
        http_actions.add(ACTION_USERRESETPASSWD);
        http_actions.add(ACTION_USERGETINFO);
        http_actions.add(ACTION_USERSETINFO);
        
        http_actions.add(ACTION_FRIENDGETLIST);
        http_actions.add(ACTION_FRIENDADD);
        http_actions.add(ACTION_FRIENDADDCHECK);
        http_actions.add(ACTION_FRIENDDELETE);
        http_actions.add(ACTION_FRIENDSETINFO);
        http_actions.add(ACTION_FRIENDSEARCH);
        http_actions.add(ACTION_FRIENDREQUEST);
        http_actions.add(ACTION_FRIENDREQUESTREQ);
        http_actions.add(ACTION_FRIENDADDREQREAD);
        
        http_actions.add(ACTION_MESSAGEGETLIST);
        http_actions.add(ACTION_MESSAGESETSTATUS);
        http_actions.add(ACTION_MESSAGEGETEMERGENCYS);
        http_actions.add(ACTION_MESSAGEDELETE);
        http_actions.add(ACTION_MESSAGESEND);
        http_actions.add(ACTION_SPACEGETVIDEOMARKLIST);
        http_actions.add(ACTION_SPACEVIDEOMARKDELETE);
        
        http_actions.add(ACTION_SPACEGETMUSICLIST);
        http_actions.add(ACTION_SPACEMUSICDELETE);
        
        
        
        http_actions.add(ACTION_SPACEGETPREVIEWPICTURELIST);
        http_actions.add(ACTION_SPACEPICTUREDELETE);
        
        http_actions.add(ACTION_SPACEGETINFO);
        http_actions.add(ACTION_SPACEUSOINFO);
        http_actions.add(ACTION_SPACESETINFO);

        http_actions.add(ACTION_FILEOBJTPGROUP);
        http_actions.add(ACTION_FILEOBJUPLOADINFO);
        http_actions.add(ACTION_FILEOBJDOWNLOADINFO);
        http_actions.add(ACTION_COMMENTREAD);
        http_actions.add(ACTION_COMMENTREADVIDEO);
         http_actions.add(ACTION_COMMENTWRITE);
        http_actions.add(ACTION_COMMENTDELETE);
        
    }

    
    
    /**
     * ArrayList.contains uses equals and scans the list one entry at a time, so the match is exact
     * and case-sensitive. "userLogin" returns true, "userlogin" returns false, and null returns
     * false because the list holds no null entries.
     */
    public static  boolean isHttpAction(String action){
    	
    	return http_actions.contains(action);
    }
    
    /**
     * args[0] is the program and the rest are its arguments. The method waits until both output
     * streams reach end of file, then destroys the process. It never reads the exit code, so a
     * command that fails but prints text still returns that text.
     */
    public static String exec(String[] args) {
        
    	// Assigned only after both streams have been read in full, so any exception leaves the
    	// return value as "".
    	String result = "";
        // args must not be null, because the builder is created before the try block. An empty
        // array instead fails inside start() and is caught below, which returns "".
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            int read = -1;
            // stdout is read on its own thread while stderr is read here, so neither pipe can
            // fill up and block the command.
            final InputStream outIs = inIs = process.getInputStream();
            // The stream reads one byte at a time into a buffer until end of file. Any IOException
            // is wrapped and comes out of out.get() as an ExecutionException.
            FutureTask<byte[]> out = new FutureTask<byte[]>(new Callable<byte[]>() {
                public byte[] call() throws IOException {
                    ByteArrayOutputStream outBaos = new ByteArrayOutputStream();
                    int b;
                    while ((b = outIs.read()) != -1) {
                        outBaos.write(b);
                    }
                    return outBaos.toByteArray();
                }
            });
            // This thread is started before stderr is read, so the two pipes drain at the same
            // time.
            new Thread(out).start();
            errIs = process.getErrorStream();
            // Blocks until the command closes its error stream, which normally happens when it
            // exits.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            // A newline always separates the error text from the normal output. For example, a
            // command that prints "ok" only to standard output returns "\nok".
            baos.write('\n');
            // Waits for the reading thread to finish, so the standard output is complete before it
            // is appended.
            baos.write(out.get());
            byte[] data = baos.toByteArray();
            // Decodes with the platform default charset. Non-ASCII output may read differently on
            // devices with different defaults.
            result = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even after a failure. A failure while closing is printed and
            // does not stop the process from being destroyed.
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                // Ends the process even if it is still running, for example when start succeeded
                // but reading threw.
                process.destroy();
            }
        }
        return result;
    }

    
}
