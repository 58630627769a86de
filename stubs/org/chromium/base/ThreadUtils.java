// Stand-in for Chromium's org.chromium.base.ThreadUtils (web engine, not rebuilt here):
// only the UI-thread check that the project calls.
package org.chromium.base;

import android.os.Looper;

public class ThreadUtils {

    /**
     * Throws when called off the main (UI) thread.
     */
    public static void assertOnUiThread() {
        // Always compares with the main looper; Chromium's UI thread can be set to another looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread.");
        }
    }
}
