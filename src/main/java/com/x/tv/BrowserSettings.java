/*
 * Keeps the user's settings (home page, virtual mouse mode, user agent choice) in the default
 * SharedPreferences, behind a static instance made by initialize. Getters read the preferences on
 * every call, so a change made through a setter shows at once; setters write with apply, which
 * saves in the background. setUserAgent also pushes the new agent to every open tab through
 * Controller.
 */
package com.x.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.x.config.CompilationConfig;

import java.util.Locale;

import cworld.webkit.WebView;

/**
 * The browser's persisted settings. initialize runs once from Browser.onCreate.
 */
public class BrowserSettings {

	private static final String PREF_VIRTUAL_MOUSE = "virtual_mouse";
	private static final String PREF_USER_AGENT = "user_agent";
	private static final String PREF_HOME_PAGE = "home_page";
	/** User agent index 1 is TV, 4 is PC. */
	private static final String USER_AGENT_TV = "1";
	private static final int USER_AGENT_PC = 4;
	private static final String DESKTOP_USERAGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36"
			+ " (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";

	private static BrowserSettings sInstance;
	private final Context mContext;
	private final SharedPreferences mPrefs;

	private BrowserSettings(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void initialize(Context context) {
		// Each call replaces the instance; getInstance returns null until this has run.
		sInstance = new BrowserSettings(context);
	}

	public static BrowserSettings getInstance() {
		return sInstance;
	}

	/**
	 * The Chinese help page, or the English one for any other language.
	 */
	public static String getHelpUrl() {
		Context ctx = sInstance.mContext;
		// Only the language part is checked, so zh_CN and zh_TW both get the Chinese page.
		boolean zh = Locale.getDefault().getLanguage().equals("zh");
		return ctx.getString(zh ? R.string.help_base : R.string.help_base_en)
				+ ctx.getString(R.string.help_page_suffix);
	}

	/**
	 * The page set as home page, else the system property com.x.tv.home_page, else the built-in one.
	 */
	public String getHomePage() {
		return mPrefs.getString(PREF_HOME_PAGE, System.getProperty("com.x.tv.home_page", CompilationConfig.HOME_PAGE));
	}

	public void setHomePage(String url) {
		mPrefs.edit().putString(PREF_HOME_PAGE, url).apply();
	}

	public boolean enableVirtualMouse() {
		return mPrefs.getBoolean(PREF_VIRTUAL_MOUSE, false);
	}

	public void setVirtualMouseEnabled(boolean enabled) {
		mPrefs.edit().putBoolean(PREF_VIRTUAL_MOUSE, enabled).apply();
	}

	public int getUserAgent() {
		// The index is stored as a string and parsed here; with nothing stored it is 1, the TV
		// agent.
		return Integer.parseInt(mPrefs.getString(PREF_USER_AGENT, USER_AGENT_TV));
	}

	/**
	 * Stores the index and hands the matching string to every tab's WebView.
	 */
	public void setUserAgent(String ua) {
		mPrefs.edit().putString(PREF_USER_AGENT, ua).apply();
		// Controller is null before the browser activity starts; the index is still stored, and
		// Tab's constructor applies it to each tab made later.
		Controller controller = Controller.getBrowserController();
		if (controller != null) {
			TabControl tabs = controller.getTabControl();
			for (int i = 0; i < tabs.getTabCount(); i++)
				syncUserAgent(tabs.getTab(i).getWebView());
		}
	}

	/**
	 * PC mode gives the desktop string; TV mode the engine's own.
	 */
	void syncUserAgent(WebView webView) {
		// Any index other than 4 counts as TV, e.g. 1 or 2 both pass null.
		webView.getSettings().setUserAgentString(getUserAgent() == USER_AGENT_PC ? DESKTOP_USERAGENT : null);
	}
}
