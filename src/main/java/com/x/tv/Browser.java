/*
 * Application subclass that, on each process start, sets up cookie syncing, browser settings, the
 * preloader, the voice blacklist and the ad system. It also offers an update check that starts a
 * CheckUpdateTask against a configurable URL.
 */
package com.x.tv;

import android.app.Application;
import android.content.Context;

import com.zenlefen.updatechecker.CheckUpdateTask;
import com.db.android.api.AdSystem;
import com.x.config.CompilationConfig;
import com.x.tv.voice.CworldBlackList;
import com.x.utils.XLog;

import cworld.webkit.CookieSyncManager;

public class Browser extends Application{

	static final boolean LOGD_ENABLED = com.x.tv.BuildConfig.DEBUG;
    static final boolean LOGV_ENABLED = LOGD_ENABLED ? false : false;
    private static final String LOGTAG = "browser";
    
    @Override
    public void onCreate() {
        super.onCreate();

        CookieSyncManager.createInstance(this);

        BrowserSettings.initialize(getApplicationContext());
        Preloader.initialize(getApplicationContext());
       
        CworldBlackList.initialize(getApplicationContext());
        AdSystem ad = AdSystem.getInstance(this);
 	    ad.init("YOUR_AD_APP_KEY", "YOUR_AD_APP_SECRET", "xbrowsertv");		
 		AdSystem.setLogState(false);
        
    }
    
    public void updateCheckOrRun(Context context,boolean showprogress) 
    {
        XLog.i("create new update thread now");
        // A system property named com.x.tv.update_url overrides the compiled URL; when it is
        // unset, CompilationConfig.URL_VER_CHECK is used.
        final String update_url = System.getProperty("com.x.tv.update_url", CompilationConfig.URL_VER_CHECK);
        // Each call builds a fresh task, and showprogress passes straight through.
        CheckUpdateTask checktask = new CheckUpdateTask(context,showprogress);
        checktask.execute(update_url);
    }
    
}
