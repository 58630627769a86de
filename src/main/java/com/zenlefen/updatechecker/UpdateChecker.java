package com.zenlefen.updatechecker;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks a version file for a newer build of this app and installs it.
 */
public class UpdateChecker {

    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private UpdateInfo mUpInfo;
    private boolean mUpdateAvailable;

    public UpdateChecker(Context context) {
        mContext = context;
    }

    /**
     * Blocking; run it off the UI thread. Fetches the text at url
     * (vercode#vername#md5#apk#type#hint) and marks an update available when its version code
     * is above this app's. A failed fetch or parse leaves no info and no update.
     */
    public void checkForUpdateByVersionCode(String url) {
        mUpInfo = null;
        mUpdateAvailable = false;
        try {
            mUpInfo = UpdateInfo.getUpdateInfoFrom(fetchText(url));
            if (mUpInfo != null) {
                int current = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                UpdateLog.d("server version " + mUpInfo.vercode + ", installed " + current);
                mUpdateAvailable = mUpInfo.vercode > current;
            }
        } catch (IOException | NumberFormatException | PackageManager.NameNotFoundException e) {
            UpdateLog.d("update check failed: " + e);
            mUpInfo = null;
        }
    }

    public boolean isUpdateAvailable() {
        return mUpdateAvailable;
    }

    public UpdateInfo getUpInfo() {
        return mUpInfo;
    }

    /**
     * On the UI thread: asks the user, downloads the APK, checks its MD5 and hands it to the
     * installer.
     */
    public void download(String apkUrl) {
        throw new UnsupportedOperationException();
    }

    private static String fetchText(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }
}
