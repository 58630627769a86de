/*
 * Bridge object whose @JavascriptInterface methods let page script log a debug string, read this
 * app's versionName, and open HistoryActivity for a result. A private helper writes thumbnail PNG
 * bytes into the app's files directory and uses mthumbHashcode to skip indices that are already
 * taken.
 */
package com.x.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.x.tv.ui.HistoryActivity;

import cworld.webkit.JavascriptInterface;
import cworld.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 
 * TV页面注入
 *
 */

public class InjectInterfaceForTV implements JavascriptCallback{

	private static String lastFilesDir=null;	
	private Context mContext;
	private WebView mWebView;
	/**
	 * Maps a thumbnail index to a string; saveThumbnailFile treats a present key as an occupied
	 * index.
	 */
	HashMap<Integer, String> mthumbHashcode = new HashMap<Integer,String>();
	HashMap<Integer,String> mLastthumbHashcode = new HashMap<Integer,String>();
	HashMap<String,Integer> mthumbHistroy = new HashMap<String,Integer>();
	/**
	 * Leaves the context and web view null, so getAppVersion and openBookmarks need the
	 * two-argument constructor.
	 */
	public InjectInterfaceForTV(){
				
	};
	public InjectInterfaceForTV(Context context,WebView webView){
		mContext = context;
	
		mWebView = webView;
		
	}
	
	@JavascriptInterface
	public void debug(String debugStr){
		
		Log.v("CworldVoice", "The Debug String is : " + debugStr);
	}
	
	@JavascriptInterface
	public String getAppVersion() throws PackageManager.NameNotFoundException{
		
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		return packInfo.versionName;
			
	}
	
	
	@JavascriptInterface
	public void openBookmarks(){
		
		// The history screen starts with request code REQUEST_PICK_URL, and its result comes back
		// under that code.
		Intent in =new Intent(mContext,HistoryActivity.class);
		((Activity) (mContext)).startActivityForResult(in, BrowserActivity.REQUEST_PICK_URL);
	}

	/**
	 * Example: thumindex 3 with thumb3.png present deletes that file and drops key 3, then moves
	 * to 4. If 4 and 5 are both keys, it skips them and writes thumb6.png when that file is
	 * absent, returning 6. A write error is only printed, and the index is still returned.
	 */
	private int saveThumbnailFile(int thumindex, byte[] thumbData) {
		
		//保存文件到手机:
		//已存在的缩略图文件先删除，并跳过缓存中已有的index，
		//直到找到一个文件不存在的index
		File basepath = mContext.getFilesDir();
		
		File mthumbFile = new File(basepath,"thumb"+thumindex+".png");
		while(mthumbFile.exists()){
			mthumbFile.delete();
			mthumbHashcode.remove(thumindex);
			thumindex++;
			String murl = mthumbHashcode.get(thumindex);
			while(murl != null){
				thumindex++;
				murl = mthumbHashcode.get(thumindex);
			}
			
			mthumbFile = new File(basepath,"thumb"+thumindex+".png");
		}
		
		try {
			mthumbFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try{
			FileOutputStream fOut = new FileOutputStream(mthumbFile);
			
			fOut.write(thumbData);
			fOut.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return thumindex;
	}

}
