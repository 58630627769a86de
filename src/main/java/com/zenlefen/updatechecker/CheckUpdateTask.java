/*
 * Runs an update check off the UI thread. doInBackground asks UpdateChecker about the first URL
 * given to execute, and onPostExecute reads the checker's state to start a download or report the
 * outcome. With showProgress set, a progress dialog covers the check and toasts report a failure
 * or an up-to-date result; without it the check is silent unless an update is found.
 */
package com.zenlefen.updatechecker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.x.tv.R;

public class CheckUpdateTask extends AsyncTask<String, Integer, String> {

    private final Context mContext;
    private final boolean mShowProgress;
    private ProgressDialog mProgressDialog;
    private final UpdateChecker checker;

    public CheckUpdateTask(Context context, boolean showProgress) {
        mContext = context;
        mShowProgress = showProgress;
        checker = new UpdateChecker(mContext);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Only sUrl[0] is used, so execute needs at least one URL. The outcome is passed back
        // through the checker's state, not through the return value.
        checker.checkForUpdateByVersionCode(sUrl[0]);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mShowProgress) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.update_title),
                        mContext.getString(R.string.version_searching));
            }
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mShowProgress && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (checker.isUpdateAvailable()) {
            UpdateInfo up = checker.getUpInfo();
            if (up != null) {
                checker.download(up.apk);
            } else {
                if (mShowProgress) {
                    Toast.makeText(mContext, R.string.update_version_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            if (mShowProgress) {
                Toast.makeText(mContext, R.string.latest_version, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
