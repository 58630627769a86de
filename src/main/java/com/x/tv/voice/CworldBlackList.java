/*
 * Loads six URL pattern lists from string-array resources and answers whether a URL falls into one
 * of them. initialize fills every list and must run before any query, because a query on a list
 * that was never loaded throws NullPointerException. Each query lowercases both the URL and every
 * entry and returns true on the first entry found as a substring. A null URL or an empty list
 * gives false, and an empty entry matches every non-null URL.
 */
package com.x.tv.voice;

import android.content.Context;
import android.content.res.Resources;

import com.x.tv.R;

public class CworldBlackList {
	
	private static String LOGTAG = "CworldBlackList";
	
	private static String[] mBlacklistForDisablingPlugin;
	private static String[] mBlacklistForUsingDesktopUA;
	private static String[] mBlacklistForUsingAndroidUA;
	private static String[] mBlacklistForVoiceReadUrl;
	private static String[] mBlacklistForHiddenAddressUrl;
	private static String[] mBlacklistForVirtualMouse;
	
	/**
	 * Replaces all six lists at once, so calling it again picks up the current resource values.
	 */
	public static void initialize(Context context) throws IllegalArgumentException {
		final Resources res = context.getResources();
		mBlacklistForDisablingPlugin = res.getStringArray(R.array.cworld_blacklist_for_disabling_plugin);
		mBlacklistForUsingDesktopUA = res.getStringArray(R.array.cworld_blacklist_for_using_desktop_ua);
		mBlacklistForUsingAndroidUA = res.getStringArray(R.array.cworld_blacklist_for_using_android_ua);
		mBlacklistForVoiceReadUrl = res.getStringArray(R.array.cworld_blacklist_for_voice_read_url);
		mBlacklistForHiddenAddressUrl = res.getStringArray(R.array.mtk_blacklist_for_hidden_address_url);
		mBlacklistForVirtualMouse = res.getStringArray(R.array.cworld_blacklist_for_using_virtual_mouse);
	}
	
	public static boolean disablePlugin(String url) {
		boolean ret = false;
		for (int i = 0; i < mBlacklistForDisablingPlugin.length; i++) {
			if (url != null && url.toLowerCase().contains(mBlacklistForDisablingPlugin[i].toLowerCase())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same case-insensitive substring test, against the desktop user-agent list.
	 */
	public static boolean useDesktopUA(String url) {
		boolean ret = false;
		for (int i = 0; i < mBlacklistForUsingDesktopUA.length; i++) {
			if (url != null && url.toLowerCase().contains(mBlacklistForUsingDesktopUA[i].toLowerCase())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same test, against the voice-read URL list.
	 */
	public static boolean isVoiceReadPageUrl(String url) {
		boolean ret = false;
		for (int i = 0; i < mBlacklistForVoiceReadUrl.length; i++) {
			if (url != null && url.toLowerCase().contains(mBlacklistForVoiceReadUrl[i].toLowerCase())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same test, against the Android user-agent list.
	 */
	public static boolean useAndroidUA(String url) {
		boolean ret = false;
		for (int i = 0; i < mBlacklistForUsingAndroidUA.length; i++) {
			if (url != null && url.toLowerCase().contains(mBlacklistForUsingAndroidUA[i].toLowerCase())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same test, against the hidden-address list.
	 */
	public static boolean isHiddenAddressUrl(String url) {
		boolean ret = false;
		for (int i = 0; i < mBlacklistForHiddenAddressUrl.length; i++) {
			if (url != null && url.toLowerCase().contains(mBlacklistForHiddenAddressUrl[i].toLowerCase())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same test, against the virtual-mouse list.
	 */
	public static boolean useVirtualMouse(String url) {
		boolean ret = false;
		for (int i = 0; i < mBlacklistForVirtualMouse.length; i++) {
			if (url != null && url.toLowerCase().contains(mBlacklistForVirtualMouse[i].toLowerCase())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
