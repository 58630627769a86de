/*
 * A WebStorage whose every method is empty: the context is ignored, and quota changes and
 * deletions have no effect.
 */
package net.fenvidex.webview.chromium;

import android.content.Context;
import android.webkit.ValueCallback;

import cworld.webkit.WebStorage;

import java.util.Map;

/**
 * Implements the webview WebStorage.
 */
final class WebStorageAdapter extends WebStorage {
    WebStorageAdapter(Context context) {
    }

    /**
     * None of the query methods ever invokes its callback, so a caller waiting for the origins,
     * usage or quota gets no reply.
     */
    @Override
    public void getOrigins(ValueCallback<Map> callback) {
    }

    @Override
    public void getUsageForOrigin(String origin, ValueCallback<Long> callback) {
    }

    @Override
    public void getQuotaForOrigin(String origin, ValueCallback<Long> callback) {
    }

    @Override
    public void setQuotaForOrigin(String origin, long quota) {
    }

    @Override
    public void deleteOrigin(String origin) {
    }

    @Override
    public void deleteAllData() {
    }
}
