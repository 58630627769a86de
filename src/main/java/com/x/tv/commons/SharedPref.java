/*
 * Wraps one named preferences file opened in private mode. Writes go through a single Editor made
 * in the constructor and are committed after every put, so each value is saved before the call
 * returns. Reads go straight to the preferences object.
 */
package com.x.tv.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mSharedEditor;

    public SharedPref(Context context, String preferencesName) {
        mSharedPreferences =
                             context.getSharedPreferences(preferencesName,
                                                          Context.MODE_PRIVATE);
        // This one Editor serves every put, and each put commits it immediately.
        mSharedEditor = mSharedPreferences.edit();
    }

    public void putInt(String strKey, int iValue) {
        mSharedEditor.putInt(strKey, iValue);
        commit();
    }

    public void putBoolean(String strKey, boolean bValue) {
        mSharedEditor.putBoolean(strKey, bValue);
        commit();
    }

    public void putString(String strKey, String strValue) {
        mSharedEditor.putString(strKey, strValue);
        commit();
    }

    /**
     * A null Float throws NullPointerException when it is unboxed for the editor.
     */
    public void putFloat(String strKey, Float fValue) {
        mSharedEditor.putFloat(strKey, fValue);
        commit();
    }

    public void commit() {
        // commit() writes synchronously on the calling thread.
        mSharedEditor.commit();
    }

    public int getInt(String strKey, int defaultValue) {
        return mSharedPreferences.getInt(strKey, defaultValue);
    }

    public boolean getBoolean(String strKey, boolean defaultValue) {
        return mSharedPreferences.getBoolean(strKey, defaultValue);
    }

    public String getString(String strKey, String defaultValue) {
        return mSharedPreferences.getString(strKey, defaultValue);
    }
}
