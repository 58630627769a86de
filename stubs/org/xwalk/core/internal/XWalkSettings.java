// Stand-in for the Crosswalk engine's per-view settings (org.xwalk.core.internal.XWalkSettings):
// it only holds the values, nothing renders with them.
package org.xwalk.core.internal;

import android.os.Build;
import android.webkit.WebSettings;

public class XWalkSettings {

    private boolean mAllowFileAccess = true;
    private boolean mAllowContentAccess = true;
    private boolean mUseWideViewPort = false;
    private boolean mSupportMultipleWindows = false;
    private boolean mLoadsImagesAutomatically = true;
    private boolean mImagesEnabled = true;
    private boolean mBlockNetworkLoads = false;
    private boolean mJavaScriptEnabled = false;
    private boolean mAllowUniversalAccessFromFileURLs = false;
    private boolean mAllowFileAccessFromFileURLs = false;
    private boolean mAppCacheEnabled = false;
    private String mAppCachePath;
    private boolean mDatabaseEnabled = false;
    private boolean mDomStorageEnabled = false;
    private boolean mGeolocationEnabled = true;
    private boolean mJavaScriptCanOpenWindowsAutomatically = false;
    private String mUserAgent = getDefaultUserAgent();
    private int mCacheMode = WebSettings.LOAD_DEFAULT;
    private boolean mMediaPlaybackRequiresUserGesture = true;
    private String mVoicePlayUrl;
    private String mCurrentLanguageVersion;

    /**
     * The engine's own user agent for this device.
     */
    public static String getDefaultUserAgent() {
        // Built here from the Android release and the device model; Crosswalk asks its native
        // engine for the default user agent.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Crosswalk Safari/537.36";
    }

    public synchronized void setAllowFileAccess(boolean allow) {
        mAllowFileAccess = allow;
    }

    public synchronized boolean getAllowFileAccess() {
        return mAllowFileAccess;
    }

    public synchronized void setAllowContentAccess(boolean allow) {
        mAllowContentAccess = allow;
    }

    public synchronized boolean getAllowContentAccess() {
        return mAllowContentAccess;
    }

    public synchronized void setUseWideViewPort(boolean use) {
        mUseWideViewPort = use;
    }

    public synchronized boolean getUseWideViewPort() {
        return mUseWideViewPort;
    }

    public synchronized void setSupportMultipleWindows(boolean support) {
        mSupportMultipleWindows = support;
    }

    public synchronized boolean supportMultipleWindows() {
        return mSupportMultipleWindows;
    }

    public synchronized void setLoadsImagesAutomatically(boolean flag) {
        mLoadsImagesAutomatically = flag;
    }

    public synchronized boolean getLoadsImagesAutomatically() {
        return mLoadsImagesAutomatically;
    }

    public synchronized void setImagesEnabled(boolean flag) {
        mImagesEnabled = flag;
    }

    public synchronized boolean getImagesEnabled() {
        return mImagesEnabled;
    }

    public synchronized void setBlockNetworkLoads(boolean flag) {
        mBlockNetworkLoads = flag;
    }

    public synchronized boolean getBlockNetworkLoads() {
        return mBlockNetworkLoads;
    }

    public synchronized void setJavaScriptEnabled(boolean flag) {
        mJavaScriptEnabled = flag;
    }

    public synchronized boolean getJavaScriptEnabled() {
        return mJavaScriptEnabled;
    }

    public synchronized void setAllowUniversalAccessFromFileURLs(boolean flag) {
        mAllowUniversalAccessFromFileURLs = flag;
    }

    public synchronized boolean getAllowUniversalAccessFromFileURLs() {
        return mAllowUniversalAccessFromFileURLs;
    }

    public synchronized void setAllowFileAccessFromFileURLs(boolean flag) {
        mAllowFileAccessFromFileURLs = flag;
    }

    public synchronized boolean getAllowFileAccessFromFileURLs() {
        return mAllowFileAccessFromFileURLs;
    }

    public synchronized void setAppCacheEnabled(boolean flag) {
        mAppCacheEnabled = flag;
    }

    public synchronized void setAppCachePath(String path) {
        mAppCachePath = path;
    }

    public synchronized void setDatabaseEnabled(boolean flag) {
        mDatabaseEnabled = flag;
    }

    public synchronized boolean getDatabaseEnabled() {
        return mDatabaseEnabled;
    }

    public synchronized void setDomStorageEnabled(boolean flag) {
        mDomStorageEnabled = flag;
    }

    public synchronized boolean getDomStorageEnabled() {
        return mDomStorageEnabled;
    }

    public synchronized void setGeolocationEnabled(boolean flag) {
        mGeolocationEnabled = flag;
    }

    public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mJavaScriptCanOpenWindowsAutomatically = flag;
    }

    public synchronized boolean getJavaScriptCanOpenWindowsAutomatically() {
        return mJavaScriptCanOpenWindowsAutomatically;
    }

    /**
     * Null or empty restores the default user agent.
     */
    public synchronized void setUserAgentString(String ua) {
        mUserAgent = (ua == null || ua.length() == 0) ? getDefaultUserAgent() : ua;
    }

    public synchronized String getUserAgentString() {
        return mUserAgent;
    }

    public synchronized void setCacheMode(int mode) {
        mCacheMode = mode;
    }

    public synchronized int getCacheMode() {
        return mCacheMode;
    }

    public synchronized void setMediaPlaybackRequiresUserGesture(boolean require) {
        mMediaPlaybackRequiresUserGesture = require;
    }

    public synchronized boolean getMediaPlaybackRequiresUserGesture() {
        return mMediaPlaybackRequiresUserGesture;
    }

    public synchronized void setVoicePlayUrl(String url) {
        mVoicePlayUrl = url;
    }

    public synchronized void setCurrentLanguageVersion(String country) {
        mCurrentLanguageVersion = country;
    }
}
