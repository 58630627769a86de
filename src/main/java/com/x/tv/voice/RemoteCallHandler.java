/*
 * Receives "com.x.tv.voice.remotemouse.handle" broadcasts and maps the "remotemouseact" extra to
 * actions on the controller's current WebView. 776 scrolls down, 775 scrolls up, and 777 computes
 * a click position; 778, which is also the default when the extra is missing, and any other value
 * do nothing.
 */
package com.x.tv.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

public class RemoteCallHandler extends BroadcastReceiver {
    private static final int SCROLLUP = 775;
    private static final int SCROLLDOWN = 776;
    private static final int SIMCLICK = 777;
    private static final int NOACTION = 778;
    /**
     * Static, and overwritten with the current WebView height before every scroll.
     */
    private static int WebHeight = 0;
    private final int SCROLLDIRECTION_UP = 0;
    private final int SCROLLDIRECTION_DOWN = 1;
    private final int SCROLLDIRECTION_LEFT = 2;
    private final int SCROLLDIRECTION_RIGHT = 3;

    // Only obtains the controller; no click is simulated at the given position.
    private void simclick(float xpos, float ypos) {
        CworldController.getInstance();
    }

    /**
     * The public no-argument form removes input focus from the current WebView.
     */
    public void simclick() {
    	CworldController.getInstance().getCurrentWebView().blurInputFocus();
    }

    private void scrollDown() {
        WebHeight = CworldController.getInstance().getCurrentWebView().getHeight();
        CworldController.getInstance().getCurrentWebView().scrollWithDirection(SCROLLDIRECTION_DOWN);
    }

    private void scrollUp() {
        WebHeight = CworldController.getInstance().getCurrentWebView().getHeight();
        CworldController.getInstance().getCurrentWebView().scrollWithDirection(SCROLLDIRECTION_UP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.x.tv.voice.remotemouse.handle")) {
            return;
        }
        int rbtRemoteMouseAction = intent.getIntExtra("remotemouseact", NOACTION);

        switch (rbtRemoteMouseAction) {
            case SIMCLICK: {
                Time time = new Time();
                time.setToNow();
                float xpos = intent.getFloatExtra("xpos", 0f);
                // The title bar height is subtracted so y is relative to the page content; for
                // example, ypos 300 with a 60-pixel title gives 240.
                float ypos = intent.getFloatExtra("ypos", 0f) - CworldController.getInstance().getCurrentWebView().getTitleHeight();
                simclick(xpos, ypos);
                break;
            }
            case SCROLLDOWN:
                scrollDown();
                break;
            case SCROLLUP:
                scrollUp();
                break;
        }
    }

}
