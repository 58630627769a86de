/*
 * Adapts the cworld WebSettings API onto an XWalkSettings object supplied at construction. Each
 * setting takes one of three paths. It may forward straight to the matching XWalkSettings getter
 * or setter. It may be inverted on the way through, as network-image blocking is mapped to
 * images-enabled. Or it may be ignored: the setter discards its argument and the getter returns a
 * fixed value such as false, 0, an empty string, MEDIUM or null. The numeric user-agent mode is
 * derived from the string form. Most methods are synchronized on the adapter, but the file-access,
 * cache-mode, media-gesture, focus and zoom-control ones are not.
 */
package net.fenvidex.webview.chromium;

import android.util.Log;

import cworld.webkit.WebSettings;

import org.xwalk.core.internal.XWalkSettings;

public class ContentSettingsAdapter extends WebSettings {

	/**
	 * Log tag taken from the simple class name, used by the warnings for unsupported zoom
	 * densities and user-agent modes.
	 */
	private static final String TAG = ContentSettingsAdapter.class
			.getSimpleName();
	/**
	 * Wrapped engine settings that every forwarding method reads or writes; it is assigned only by
	 * the constructor.
	 */
	private XWalkSettings mXwalkSettings = null;

	/**
	 * xwalkSettings must not be null: every forwarding method dereferences it without a check.
	 */
	public ContentSettingsAdapter(XWalkSettings xwalkSettings) {
		mXwalkSettings = xwalkSettings;
	}

	/**
	 * Package-private accessor that lets same-package code reach the engine settings directly,
	 * including the many settings this adapter ignores.
	 */
	XWalkSettings getXWalkSettings() {
		return mXwalkSettings;
	}

	@Override
	@Deprecated
	public void setNavDump(boolean enabled) {
		// Intentional no-op.
	}

	@Override
	@Deprecated
	public boolean getNavDump() {
		return false;
	}

	/**
	 * Zoom support, built-in zoom controls and on-screen zoom controls are all discarded, so their
	 * getters report false whatever was set.
	 */
	@Override
	public void setSupportZoom(boolean support) {
	}

	@Override
	public boolean supportZoom() {
		return false;
	}

	@Override
	public void setBuiltInZoomControls(boolean enabled) {
	}

	@Override
	public boolean getBuiltInZoomControls() {
		return false;
	}

	@Override
	public void setDisplayZoomControls(boolean enabled) {
	}

	@Override
	public boolean getDisplayZoomControls() {
		return false;
	}

	/**
	 * File and content access pass straight through, so the getters read the engine's value rather
	 * than a local copy.
	 */
	@Override
	public void setAllowFileAccess(boolean allow) {
		mXwalkSettings.setAllowFileAccess(allow);
	}

	@Override
	public boolean getAllowFileAccess() {
		return mXwalkSettings.getAllowFileAccess();
	}

	@Override
	public void setAllowContentAccess(boolean allow) {
		mXwalkSettings.setAllowContentAccess(allow);
	}

	@Override
	public boolean getAllowContentAccess() {
		return mXwalkSettings.getAllowContentAccess();
	}

	/**
	 * Overview mode, smooth transitions, overscroll background, form data and password saving are
	 * all discarded, and each getter returns false.
	 */
	@Override
	public void setLoadWithOverviewMode(boolean overview) {
	}

	@Override
	public boolean getLoadWithOverviewMode() {
		return false;
	}

	@Override
	public void setEnableSmoothTransition(boolean enable) {
	}

	@Override
	public boolean enableSmoothTransition() {
		return false;
	}

	@Override
	public void setUseWebViewBackgroundForOverscrollBackground(boolean view) {
	}

	@Override
	public boolean getUseWebViewBackgroundForOverscrollBackground() {
		return false;
	}

	@Override
	public void setSaveFormData(boolean save) {
	}

	@Override
	public boolean getSaveFormData() {
		return false;
	}

	@Override
	public void setSavePassword(boolean save) {
	}

	@Override
	public boolean getSavePassword() {
		return false;
	}

	/**
	 * Text zoom is discarded, and getTextZoom returns 0 rather than a percentage.
	 */
	@Override
	public synchronized void setTextZoom(int textZoom) {
	}

	@Override
	public synchronized int getTextZoom() {
		return 0;
	}

	/**
	 * MEDIUM is accepted silently; any other value, e.g. FAR or null, only logs a warning, and
	 * getDefaultZoom keeps answering MEDIUM.
	 */
	@Override
	public void setDefaultZoom(ZoomDensity zoom) {
		if (zoom != ZoomDensity.MEDIUM) {
			Log.w(TAG, "setDefaultZoom not supported, zoom=" + zoom);
		}
	}

	@Override
	public ZoomDensity getDefaultZoom() {
		return ZoomDensity.MEDIUM;
	}

	@Override
	public void setLightTouchEnabled(boolean enabled) {
	}

	@Override
	public boolean getLightTouchEnabled() {
		return false;
	}

	/**
	 * Only mode 0 is handled, by passing null to setUserAgentString; any other mode, e.g. 1, is
	 * logged and ignored.
	 */
	@Override
	public synchronized void setUserAgent(int ua) {
		if (ua == 0) {
			setUserAgentString(null);
		} else {
			Log.w(TAG, "setUserAgent not supported, ua=" + ua);
		}
	}

	/**
	 * Derives the mode by comparing strings: 0 when the current user-agent equals XWalkSettings'
	 * default, otherwise -1.
	 */
	@Override
	public synchronized int getUserAgent() {
		return XWalkSettings.getDefaultUserAgent().equals(getUserAgentString()) ? 0 : -1;
	}

	@Override
	public synchronized void setUseWideViewPort(boolean use) {
		mXwalkSettings.setUseWideViewPort(use);
	}

	@Override
	public synchronized boolean getUseWideViewPort() {
		return mXwalkSettings.getUseWideViewPort();
	}

	@Override
	public synchronized void setSupportMultipleWindows(boolean support) {
		mXwalkSettings.setSupportMultipleWindows(support);
	}

	@Override
	public synchronized boolean supportMultipleWindows() {
		return mXwalkSettings.supportMultipleWindows();
	}

	/**
	 * The layout algorithm is discarded and reported as null, so callers switching on the result
	 * must handle null.
	 */
	@Override
	public synchronized void setLayoutAlgorithm(LayoutAlgorithm l) {
	}

	@Override
	public synchronized LayoutAlgorithm getLayoutAlgorithm() {
		return null;
	}

	/**
	 * All six font-family setters discard their argument, and their getters return an empty string
	 * instead of a family name.
	 */
	@Override
	public synchronized void setStandardFontFamily(String font) {
	}

	@Override
	public synchronized String getStandardFontFamily() {
		return "";
	}

	@Override
	public synchronized void setFixedFontFamily(String font) {
	}

	@Override
	public synchronized String getFixedFontFamily() {
		return "";
	}

	@Override
	public synchronized void setSansSerifFontFamily(String font) {
	}

	@Override
	public synchronized String getSansSerifFontFamily() {
		return "";
	}

	@Override
	public synchronized void setSerifFontFamily(String font) {
	}

	@Override
	public synchronized String getSerifFontFamily() {
		return "";
	}

	@Override
	public synchronized void setCursiveFontFamily(String font) {
	}

	@Override
	public synchronized String getCursiveFontFamily() {
		return "";
	}

	@Override
	public synchronized void setFantasyFontFamily(String font) {
	}

	@Override
	public synchronized String getFantasyFontFamily() {
		return "";
	}

	/**
	 * The font-size setters are discarded and each getter returns 0, so a derived size such as
	 * getDefaultFontSize() * 2 is also 0.
	 */
	@Override
	public synchronized void setMinimumFontSize(int size) {
	}

	@Override
	public synchronized int getMinimumFontSize() {
		return 0;
	}

	@Override
	public synchronized void setMinimumLogicalFontSize(int size) {
	}

	@Override
	public synchronized int getMinimumLogicalFontSize() {
		return 0;
	}

	@Override
	public synchronized void setDefaultFontSize(int size) {
	}

	@Override
	public synchronized int getDefaultFontSize() {
		return 0;
	}

	@Override
	public synchronized void setDefaultFixedFontSize(int size) {
	}

	@Override
	public synchronized int getDefaultFixedFontSize() {
		return 0;
	}

	@Override
	public synchronized void setLoadsImagesAutomatically(boolean flag) {
		mXwalkSettings.setLoadsImagesAutomatically(flag);
	}

	@Override
	public synchronized boolean getLoadsImagesAutomatically() {
		return mXwalkSettings.getLoadsImagesAutomatically();
	}

	/**
	 * Inverted mapping: setBlockNetworkImage(true) calls setImagesEnabled(false), and the getter
	 * below negates the engine value back.
	 */
	@Override
	public synchronized void setBlockNetworkImage(boolean flag) {
		mXwalkSettings.setImagesEnabled(!flag);
	}

	@Override
	public synchronized boolean getBlockNetworkImage() {
		return !mXwalkSettings.getImagesEnabled();
	}

	@Override
	public synchronized void setBlockNetworkLoads(boolean flag) {
		mXwalkSettings.setBlockNetworkLoads(flag);
	}

	@Override
	public synchronized boolean getBlockNetworkLoads() {
		return mXwalkSettings.getBlockNetworkLoads();
	}

	@Override
	public synchronized void setJavaScriptEnabled(boolean flag) {
		mXwalkSettings.setJavaScriptEnabled(flag);
	}

	/**
	 * The two file-URL access flags forward unchanged and are not synchronized.
	 */
	@Override
	public void setAllowUniversalAccessFromFileURLs(boolean flag) {
		mXwalkSettings.setAllowUniversalAccessFromFileURLs(flag);
	}

	@Override
	public void setAllowFileAccessFromFileURLs(boolean flag) {
		mXwalkSettings.setAllowFileAccessFromFileURLs(flag);
	}

	/**
	 * Plugin settings and the database and geolocation paths are accepted and dropped.
	 */
	@Override
	public synchronized void setPluginsEnabled(boolean flag) {
	}

	@Override
	public synchronized void setPluginState(PluginState state) {
	}

	@Override
	public synchronized void setDatabasePath(String databasePath) {
	}

	@Override
	public synchronized void setGeolocationDatabasePath(String databasePath) {
	}

	/**
	 * App-cache enabling and its path forward to the engine, while the maximum size below is
	 * dropped.
	 */
	@Override
	public synchronized void setAppCacheEnabled(boolean flag) {
		mXwalkSettings.setAppCacheEnabled(flag);
	}

	@Override
	public synchronized void setAppCachePath(String appCachePath) {
		mXwalkSettings.setAppCachePath(appCachePath);
	}

	@Override
	public synchronized void setAppCacheMaxSize(long appCacheMaxSize) {
	}

	@Override
	public synchronized void setDatabaseEnabled(boolean flag) {
		mXwalkSettings.setDatabaseEnabled(flag);
	}

	@Override
	public synchronized void setDomStorageEnabled(boolean flag) {
		mXwalkSettings.setDomStorageEnabled(flag);
	}

	@Override
	public synchronized boolean getDomStorageEnabled() {
		return mXwalkSettings.getDomStorageEnabled();
	}

	/**
	 * Always returns an empty string, because setDatabasePath stores nothing.
	 */
	@Override
	public synchronized String getDatabasePath() {
		return "";
	}

	@Override
	public synchronized boolean getDatabaseEnabled() {
		return mXwalkSettings.getDatabaseEnabled();
	}

	@Override
	public synchronized void setGeolocationEnabled(boolean flag) {
		mXwalkSettings.setGeolocationEnabled(flag);
	}

	@Override
	public synchronized boolean getJavaScriptEnabled() {
		return mXwalkSettings.getJavaScriptEnabled();
	}

	@Override
	public boolean getAllowUniversalAccessFromFileURLs() {
		return mXwalkSettings.getAllowUniversalAccessFromFileURLs();
	}

	@Override
	public boolean getAllowFileAccessFromFileURLs() {
		return mXwalkSettings.getAllowFileAccessFromFileURLs();
	}

	/**
	 * Plugins are reported off and the plugin state as null, whatever was set earlier.
	 */
	@Override
	public synchronized boolean getPluginsEnabled() {
		return false;
	}

	@Override
	public synchronized PluginState getPluginState() {
		return null;
	}

	@Override
	public synchronized void setJavaScriptCanOpenWindowsAutomatically(
			boolean flag) {
		mXwalkSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	@Override
	public synchronized boolean getJavaScriptCanOpenWindowsAutomatically() {
		return mXwalkSettings.getJavaScriptCanOpenWindowsAutomatically();
	}

	/**
	 * Text encoding is discarded, and the getter returns an empty string rather than a charset
	 * name.
	 */
	@Override
	public synchronized void setDefaultTextEncodingName(String encoding) {
	}

	@Override
	public synchronized String getDefaultTextEncodingName() {
		return "";
	}

	/**
	 * setUserAgent and getUserAgent above are both built on this pair.
	 */
	@Override
	public synchronized void setUserAgentString(String ua) {
		mXwalkSettings.setUserAgentString(ua);
	}

	@Override
	public synchronized String getUserAgentString() {
		return mXwalkSettings.getUserAgentString();
	}

	/**
	 * Initial-focus and render-priority hints are dropped.
	 */
	@Override
	public void setNeedInitialFocus(boolean flag) {
	}

	@Override
	public synchronized void setRenderPriority(RenderPriority priority) {
	}

	/**
	 * The mode integer is passed through unchecked, so its meaning is whatever XWalkSettings gives
	 * it.
	 */
	@Override
	public void setCacheMode(int mode) {
		mXwalkSettings.setCacheMode(mode);
	}

	@Override
	public int getCacheMode() {
		return mXwalkSettings.getCacheMode();
	}

	@Override
	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		mXwalkSettings.setMediaPlaybackRequiresUserGesture(require);
	}

	@Override
	public boolean getMediaPlaybackRequiresUserGesture() {
		return mXwalkSettings.getMediaPlaybackRequiresUserGesture();
	}

	/**
	 * These two forward their strings unchanged, and this class has no getters for them.
	 */
	@Override
	public void setVoicePlayUrl(String string) {
		mXwalkSettings.setVoicePlayUrl(string);
	}

	@Override
	public void setCurrentLanguageVersion(String country) {
		mXwalkSettings.setCurrentLanguageVersion(country);
	}

}
