package com.pelrefen.acquisition;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoDataAcquisition {

    private static String mUserId = null;
    private static Context mContext = null;
    private static String mVideoUrl;

    public VideoDataAcquisition(Context context){
        mContext = context;
    }

    public Context getContext(){
        return mContext;
    }

    public void LogUpload(String type, String url, String title, String action, String context) {
    	if(mContext != null){
    		LogSubmit mLogSubmit = new LogSubmit(mContext);
    		
            Date now = new Date();    
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timePoint=formatter.format(now);
            
            String userId = getUserId();
            
    		mLogSubmit.doSaveLog(DataAcquisitionConstant.TYPE_BROWSER_DATA_ACQUISITION+"", timePoint, url, title, action, context, userId);
    	}
    }
    
    public void onBrowserLogUp(String url, String title, String action, String context){
    	LogUpload(DataAcquisitionConstant.TYPE_BROWSER_DATA_ACQUISITION+"", url, title, action, context);
    }

    public static void setUserId(String userid){
        mUserId = userid;
    }
    
    public String getUserId(){
    	String userId = "";
    	if(mUserId!=null && !mUserId.isEmpty()){
    		userId = mUserId;
    	}
    	return userId;
    }
    
    public static String getVideoUrl(){
        return mVideoUrl;
    }
    
    public static void setVideoUrl(String url){
        mVideoUrl = url;
    }
}
