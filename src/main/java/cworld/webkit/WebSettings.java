/*
 * Declares every WebView setting as a getter/setter pair or a lone setter and holds no state of
 * its own. Each body throws MustOverrideException, which must be unchecked because no method has a
 * throws clause, so a missing override fails only at run time, when that setting is first touched.
 * Most members are synchronized here, but Java doesn't inherit synchronized, so an adapter that
 * needs the lock must declare it on its own override.
 */
package cworld.webkit;

/**
 * Settings of a WebView. Each engine adapter overrides every method; the base versions throw
 * MustOverrideException.
 */
public abstract class WebSettings {

    /**
     * Default zoom density of a page.
     */
    public enum ZoomDensity {
        /**
         * The only declared density, so MEDIUM or null are the only values setDefaultZoom can
         * take.
         */
        MEDIUM
    }

    /**
     * Layout algorithm of a page.
     */
    public enum LayoutAlgorithm {
    }

    /**
     * Plugin state of a page.
     */
    public enum PluginState {
    }

    /**
     * Render thread priority.
     */
    public enum RenderPriority {
    }

    /**
     * Kept only as a deprecated pair; a caller still reaches the adapter's override or the
     * exception.
     */
    @Deprecated
    public void setNavDump(boolean enabled) {
        throw new MustOverrideException();
    }

    @Deprecated
    public boolean getNavDump() {
        throw new MustOverrideException();
    }

    /**
     * Pairs like this must be overridden together; otherwise a value that was set can't be read
     * back without the exception.
     */
    public void setSupportZoom(boolean support) {
        throw new MustOverrideException();
    }

    public boolean supportZoom() {
        throw new MustOverrideException();
    }

    /**
     * Unsynchronized, like the zoom and file-access pairs around it, so the base takes no lock on
     * the settings object for these.
     */
    public void setBuiltInZoomControls(boolean enabled) {
        throw new MustOverrideException();
    }

    public boolean getBuiltInZoomControls() {
        throw new MustOverrideException();
    }

    /**
     * Separate from setBuiltInZoomControls, with its own getter, so it needs its own override.
     */
    public void setDisplayZoomControls(boolean enabled) {
        throw new MustOverrideException();
    }

    public boolean getDisplayZoomControls() {
        throw new MustOverrideException();
    }

    /**
     * One of several separate file switches; setAllowContentAccess, setAllowFileAccessFromFileURLs
     * and setAllowUniversalAccessFromFileURLs are declared apart and each needs its own override.
     */
    public void setAllowFileAccess(boolean allow) {
        throw new MustOverrideException();
    }

    public boolean getAllowFileAccess() {
        throw new MustOverrideException();
    }

    public void setAllowContentAccess(boolean allow) {
        throw new MustOverrideException();
    }

    public boolean getAllowContentAccess() {
        throw new MustOverrideException();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        throw new MustOverrideException();
    }

    public boolean getLoadWithOverviewMode() {
        throw new MustOverrideException();
    }

    /**
     * The getter is named enableSmoothTransition, not getEnableSmoothTransition, so a search for
     * get-prefixed names misses it.
     */
    public void setEnableSmoothTransition(boolean enable) {
        throw new MustOverrideException();
    }

    public boolean enableSmoothTransition() {
        throw new MustOverrideException();
    }

    public void setUseWebViewBackgroundForOverscrollBackground(boolean view) {
        throw new MustOverrideException();
    }

    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        throw new MustOverrideException();
    }

    public void setSaveFormData(boolean save) {
        throw new MustOverrideException();
    }

    public boolean getSaveFormData() {
        throw new MustOverrideException();
    }

    public void setSavePassword(boolean save) {
        throw new MustOverrideException();
    }

    public boolean getSavePassword() {
        throw new MustOverrideException();
    }

    /**
     * The first synchronized pair; an override of it runs unlocked unless it is also declared
     * synchronized.
     */
    public synchronized void setTextZoom(int textZoom) {
        throw new MustOverrideException();
    }

    public synchronized int getTextZoom() {
        throw new MustOverrideException();
    }

    /**
     * Takes the enum declared above rather than an int, unlike setUserAgent and setCacheMode.
     */
    public void setDefaultZoom(ZoomDensity zoom) {
        throw new MustOverrideException();
    }

    public ZoomDensity getDefaultZoom() {
        throw new MustOverrideException();
    }

    public void setLightTouchEnabled(boolean enabled) {
        throw new MustOverrideException();
    }

    public boolean getLightTouchEnabled() {
        throw new MustOverrideException();
    }

    /**
     * An int code, separate from setUserAgentString further down; the base declares the two as
     * independent pairs with no link between them.
     */
    public synchronized void setUserAgent(int ua) {
        throw new MustOverrideException();
    }

    public synchronized int getUserAgent() {
        throw new MustOverrideException();
    }

    public synchronized void setUseWideViewPort(boolean use) {
        throw new MustOverrideException();
    }

    public synchronized boolean getUseWideViewPort() {
        throw new MustOverrideException();
    }

    public synchronized void setSupportMultipleWindows(boolean support) {
        throw new MustOverrideException();
    }

    public synchronized boolean supportMultipleWindows() {
        throw new MustOverrideException();
    }

    public synchronized void setLayoutAlgorithm(LayoutAlgorithm l) {
        throw new MustOverrideException();
    }

    public synchronized LayoutAlgorithm getLayoutAlgorithm() {
        throw new MustOverrideException();
    }

    /**
     * The six font-family pairs share one shape: a String in, a String out, all synchronized.
     */
    public synchronized void setStandardFontFamily(String font) {
        throw new MustOverrideException();
    }

    public synchronized String getStandardFontFamily() {
        throw new MustOverrideException();
    }

    public synchronized void setFixedFontFamily(String font) {
        throw new MustOverrideException();
    }

    public synchronized String getFixedFontFamily() {
        throw new MustOverrideException();
    }

    public synchronized void setSansSerifFontFamily(String font) {
        throw new MustOverrideException();
    }

    public synchronized String getSansSerifFontFamily() {
        throw new MustOverrideException();
    }

    public synchronized void setSerifFontFamily(String font) {
        throw new MustOverrideException();
    }

    public synchronized String getSerifFontFamily() {
        throw new MustOverrideException();
    }

    public synchronized void setCursiveFontFamily(String font) {
        throw new MustOverrideException();
    }

    public synchronized String getCursiveFontFamily() {
        throw new MustOverrideException();
    }

    public synchronized void setFantasyFontFamily(String font) {
        throw new MustOverrideException();
    }

    public synchronized String getFantasyFontFamily() {
        throw new MustOverrideException();
    }

    /**
     * Four int sizes follow: minimum, minimum logical, default and default fixed. The base puts no
     * range on any of them.
     */
    public synchronized void setMinimumFontSize(int size) {
        throw new MustOverrideException();
    }

    public synchronized int getMinimumFontSize() {
        throw new MustOverrideException();
    }

    public synchronized void setMinimumLogicalFontSize(int size) {
        throw new MustOverrideException();
    }

    public synchronized int getMinimumLogicalFontSize() {
        throw new MustOverrideException();
    }

    public synchronized void setDefaultFontSize(int size) {
        throw new MustOverrideException();
    }

    public synchronized int getDefaultFontSize() {
        throw new MustOverrideException();
    }

    public synchronized void setDefaultFixedFontSize(int size) {
        throw new MustOverrideException();
    }

    public synchronized int getDefaultFixedFontSize() {
        throw new MustOverrideException();
    }

    /**
     * Image loading and the two network blocks are three separate boolean pairs; the base ties
     * none of them together.
     */
    public synchronized void setLoadsImagesAutomatically(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized boolean getLoadsImagesAutomatically() {
        throw new MustOverrideException();
    }

    public synchronized void setBlockNetworkImage(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized boolean getBlockNetworkImage() {
        throw new MustOverrideException();
    }

    public synchronized void setBlockNetworkLoads(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized boolean getBlockNetworkLoads() {
        throw new MustOverrideException();
    }

    /**
     * Its getter is declared much further down, among the storage setters, not next to it.
     */
    public synchronized void setJavaScriptEnabled(boolean flag) {
        throw new MustOverrideException();
    }

    /**
     * Unsynchronized, unlike setJavaScriptEnabled above it, and its getter also sits further down.
     */
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        throw new MustOverrideException();
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        throw new MustOverrideException();
    }

    /**
     * Plugins have both a boolean pair and a PluginState pair; the base keeps no link between
     * them.
     */
    public synchronized void setPluginsEnabled(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized void setPluginState(PluginState state) {
        throw new MustOverrideException();
    }

    public synchronized void setDatabasePath(String databasePath) {
        throw new MustOverrideException();
    }

    /**
     * Setter only: no getter is declared, so the value can't be read back through this type. The
     * same holds for the app-cache setters and setGeolocationEnabled.
     */
    public synchronized void setGeolocationDatabasePath(String databasePath) {
        throw new MustOverrideException();
    }

    public synchronized void setAppCacheEnabled(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized void setAppCachePath(String appCachePath) {
        throw new MustOverrideException();
    }

    /**
     * Takes a long, unlike the other size and mode setters here, which take int.
     */
    public synchronized void setAppCacheMaxSize(long appCacheMaxSize) {
        throw new MustOverrideException();
    }

    public synchronized void setDatabaseEnabled(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized void setDomStorageEnabled(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized boolean getDomStorageEnabled() {
        throw new MustOverrideException();
    }

    /**
     * The getter for setDatabasePath, declared apart from it among the storage members.
     */
    public synchronized String getDatabasePath() {
        throw new MustOverrideException();
    }

    public synchronized boolean getDatabaseEnabled() {
        throw new MustOverrideException();
    }

    public synchronized void setGeolocationEnabled(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized boolean getJavaScriptEnabled() {
        throw new MustOverrideException();
    }

    public boolean getAllowUniversalAccessFromFileURLs() {
        throw new MustOverrideException();
    }

    public boolean getAllowFileAccessFromFileURLs() {
        throw new MustOverrideException();
    }

    public synchronized boolean getPluginsEnabled() {
        throw new MustOverrideException();
    }

    public synchronized PluginState getPluginState() {
        throw new MustOverrideException();
    }

    /**
     * A synchronized pair; the base keeps no link to setJavaScriptEnabled.
     */
    public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        throw new MustOverrideException();
    }

    public synchronized boolean getJavaScriptCanOpenWindowsAutomatically() {
        throw new MustOverrideException();
    }

    /**
     * Any String is accepted at this level; the base checks nothing before throwing.
     */
    public synchronized void setDefaultTextEncodingName(String encoding) {
        throw new MustOverrideException();
    }

    public synchronized String getDefaultTextEncodingName() {
        throw new MustOverrideException();
    }

    public synchronized void setUserAgentString(String ua) {
        throw new MustOverrideException();
    }

    public synchronized String getUserAgentString() {
        throw new MustOverrideException();
    }

    /**
     * Setter only, unsynchronized, with no getter declared.
     */
    public void setNeedInitialFocus(boolean flag) {
        throw new MustOverrideException();
    }

    /**
     * Setter only and synchronized, with no getter declared.
     */
    public synchronized void setRenderPriority(RenderPriority priority) {
        throw new MustOverrideException();
    }

    /**
     * An int mode with a getter; no constants for its values are defined here.
     */
    public void setCacheMode(int mode) {
        throw new MustOverrideException();
    }

    public int getCacheMode() {
        throw new MustOverrideException();
    }

    /**
     * An unsynchronized pair, like the cache-mode pair just above.
     */
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        throw new MustOverrideException();
    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        throw new MustOverrideException();
    }

    /**
     * Setter only, with no getter; the parameter is a plain String, not checked at this level.
     */
    public void setVoicePlayUrl(String string) {
        throw new MustOverrideException();
    }

    /**
     * Setter only, like setVoicePlayUrl; nothing here reads the value back.
     */
    public void setCurrentLanguageVersion(String country) {
        throw new MustOverrideException();
    }
}
