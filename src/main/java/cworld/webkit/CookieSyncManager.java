/*
 * Makes sure, once per process, that the host's cookie manager has been created, and returns one
 * shared instance.
 */
package cworld.webkit;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Process-wide cookie setup. Cookies live in the host's android.webkit.CookieManager, which
 * stores them itself; this class only makes sure it exists before the first page loads.
 */
public final class CookieSyncManager {

    private static CookieSyncManager sRef;

    private CookieSyncManager() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same one.
     */
    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sRef == null) {
            // Called only to create the manager; its result is discarded.
            CookieManager.getInstance();
            sRef = new CookieSyncManager();
        }
        return sRef;
    }
}
