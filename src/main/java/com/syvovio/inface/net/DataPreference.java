/*
 * A singleton that only reads. It fetches an int or string network value either from
 * Settings.Secure or from the private network_data preferences, choosing the store by the key's
 * prefix alone.
 */
package com.syvovio.inface.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Reads the network settings named in NetworkDataDef. PROV_ keys live in Settings.Secure, where
 * NetworkSmartSwitchMonitorService writes them; other keys live in this app's preferences.
 */
public class DataPreference {
	private static final String PREFS_NAME = "network_data";
	private static final String SECURE_PREFIX = "PROV_";

	private static DataPreference sInstance;

	private final Context mContext;

	private DataPreference(Context context) {
		mContext = context;
	}

	public static synchronized DataPreference getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept, so the singleton holds no Activity alive.
			sInstance = new DataPreference(context.getApplicationContext());
		}
		return sInstance;
	}

	public int readIntValue(String key, int defValue) {
		// The prefix check is case-sensitive: "PROV_X" goes to Settings.Secure, "prov_x" to the
		// preferences.
		if (key.startsWith(SECURE_PREFIX)) {
			return Settings.Secure.getInt(mContext.getContentResolver(), key, defValue);
		}
		return getPrefs().getInt(key, defValue);
	}

	public String readStrValue(String key, String defValue) {
		if (key.startsWith(SECURE_PREFIX)) {
			String value = Settings.Secure.getString(mContext.getContentResolver(), key);
			// Settings.Secure.getString returns null for an unset key, which becomes defValue
			// here.
			return (value == null) ? defValue : value;
		}
		return getPrefs().getString(key, defValue);
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
