/*
 * Checks a remote version file against the installed version code and, if the user agrees,
 * downloads a newer APK, verifies it and hands it to the package installer.
 * checkForUpdateByVersionCode blocks off the UI thread and leaves its outcome in mUpInfo and
 * mUpdateAvailable, which isUpdateAvailable and getUpInfo expose. download must then run on the UI
 * thread after a check that produced info, because it reads mUpInfo for the prompt text and the
 * expected MD5. DownloadTask streams the APK into the app's files directory and compares its
 * digest from md5Of. On a match it starts the installer, otherwise it calls showFailure.
 */
package com.zenlefen.updatechecker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.x.tv.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a version file for a newer build of this app and installs it.
 */
public class UpdateChecker {

    /**
     * Applied separately as the connect timeout and as the per-read timeout of both connections,
     * so a slow but steady transfer can take longer than this in total.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * One fixed name in the app's files directory, where getFileStreamPath and openFileOutput both
     * resolve it; each download truncates and rewrites the same file.
     */
    private static final String APK_FILE = "update.apk";

    private final Context mContext;
    private UpdateInfo mUpInfo;
    private boolean mUpdateAvailable;

    public UpdateChecker(Context context) {
        mContext = context;
    }

    /**
     * Blocking; run it off the UI thread. Fetches the text at url
     * (vercode#vername#md5#apk#type#hint) and marks an update available when its version code
     * is above this app's. A failed fetch or parse reports an update available with no info:
     * that is how CheckUpdateTask tells a failed check (update_version_failed) from an
     * up-to-date app (latest_version).
     */
    public void checkForUpdateByVersionCode(String url) {
        // Both results are reset first, so a second check never reports the info of an earlier
        // one.
        mUpInfo = null;
        // Set before the fetch so that every early exit, exceptions included, leaves the
        // failed-check state of true with null info.
        mUpdateAvailable = true;
        try {
            UpdateInfo info = UpdateInfo.getUpdateInfoFrom(fetchText(url));
            if (info != null) {
                // Reached only after a successful parse, so a failed fetch never touches the
                // package manager; NameNotFoundException for the app's own package lands in the
                // same catch.
                int current = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                UpdateLog.d("server version " + info.vercode + ", installed " + current);
                // Strictly greater: with 42 on the server and 42 installed, no update is reported
                // while mUpInfo still holds the parsed info.
                mUpdateAvailable = info.vercode > current;
                mUpInfo = info;
            }
        } catch (IOException | NumberFormatException | PackageManager.NameNotFoundException e) {
            UpdateLog.d("update check failed: " + e);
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
    public void download(final String apkUrl) {
        // Needs a non-null mUpInfo, since vername and hint fill the prompt; nothing else happens
        // until a button is pressed.
        final Dialog prompt = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_self_update, null);
        ((TextView) view.findViewById(R.id.title_self_update))
                .setText(mContext.getString(R.string.new_version_found, mUpInfo.vername));
        ((TextView) view.findViewById(R.id.update_content)).setText(mUpInfo.hint);
        view.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompt.dismiss();
                // The expected MD5 is read from mUpInfo at click time, and the task is created and
                // executed here on the UI thread, as AsyncTask requires.
                new DownloadTask(mUpInfo.md5).execute(apkUrl);
            }
        });
        view.findViewById(R.id.giveup_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompt.dismiss();
            }
        });
        prompt.setContentView(view);
        prompt.show();
        // Called after show, so that the initial key focus lands on update_now rather than on
        // giveup_update.
        view.findViewById(R.id.update_now).requestFocus();
    }

    /**
     * Downloads the APK into the app's files (world-readable, so the installer can open it),
     * showing the progress, and returns the file when its MD5 matches, or null.
     */
    private class DownloadTask extends AsyncTask<String, Integer, File> {
        /**
         * Expected digest from the version file, compared case-insensitively; a null here makes
         * every download count as a mismatch.
         */
        private final String mMd5;
        private final Dialog mProgress;
        private final ProgressBar mBar;
        private final TextView mPercent;

        DownloadTask(String md5) {
            mMd5 = md5;
            // Built on the thread that creates the task and not cancelable, so the user can't
            // dismiss it while the download runs.
            mProgress = new Dialog(mContext, R.style.dialog);
            mProgress.setCancelable(false);
            View view = LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
            mBar = (ProgressBar) view.findViewById(R.id.setting_progressbar);
            mPercent = (TextView) view.findViewById(R.id.tv_progress);
            mProgress.setContentView(view);
        }

        @Override
        protected void onPreExecute() {
            mProgress.show();
        }

        @Override
        protected File doInBackground(String... apkUrl) {
            // The same path that openFileOutput writes below, so md5Of and delete act on the file
            // just downloaded.
            File file = mContext.getFileStreamPath(APK_FILE);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl[0]).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try {
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " for " + apkUrl[0]);
                    }
                    // -1 when the server sends no length, in which case no progress is published.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = mContext.openFileOutput(APK_FILE, Context.MODE_WORLD_READABLE);
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        long done = 0;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // done is a long, so done * 100 can't overflow: with total
                                // 8,000,000 and done 2,000,000 this publishes 25.
                                publishProgress((int) (done * 100 / total));
                            }
                        }
                    } finally {
                        // Both streams are closed before md5Of reads the file back, so every
                        // written byte is in it.
                        out.close();
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
                // Reached only after a full read with no IOException; a digest mismatch falls
                // through to the delete below, as a failed transfer does.
                String md5 = md5Of(file);
                UpdateLog.d("downloaded " + file + " md5 " + md5 + ", expected " + mMd5);
                if (md5.equalsIgnoreCase(mMd5)) {
                    return file;
                }
            } catch (IOException e) {
                UpdateLog.d("download failed: " + e);
            }
            // Deleting on both failure paths keeps a partial or mismatched APK from being left in
            // place.
            file.delete();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            mBar.setProgress(percent[0]);
            mPercent.setText(percent[0] + "%");
        }

        @Override
        protected void onPostExecute(File apk) {
            mProgress.dismiss();
            if (apk != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // Needed because mContext may be a non-Activity context, from which starting an
                // activity requires a new task.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package-archive MIME type makes the system route the file to the package
                // installer.
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                mContext.startActivity(install);
            } else {
                showFailure();
            }
        }
    }

    private void showFailure() {
        final Dialog failed = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_dialog_self_about, null);
        ((TextView) view.findViewById(R.id.msg_update)).setText(R.string.UpdateChecker_DownloadFailed);
        view.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failed.dismiss();
            }
        });
        failed.setContentView(view);
        failed.show();
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that the caller's single IOException catch treats a missing algorithm
            // like a failed read.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // The 0xff mask makes each byte unsigned and %02x pads it, so -1 becomes "ff" and 10
            // becomes "0a"; the 16 MD5 bytes give 32 lowercase characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String fetchText(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200 becomes an IOException, which the checker turns into the
            // failed-check state.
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
            // Trimmed so that a trailing newline in the version file doesn't reach the parser.
            return out.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }
}
