// Stand-in for the Quavador cloud speech SDK's com.quavador.common.AILog (SDK not available):
// writes to android.util.Log.
package com.quavador.common;

import android.util.Log;

public class AILog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
