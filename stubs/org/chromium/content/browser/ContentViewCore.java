// Stand-in for Chromium's org.chromium.content.browser.ContentViewCore (web engine, not rebuilt
// here): the voice code's click at view coordinates, and the coordinate pair it passes around.
package org.chromium.content.browser;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class ContentViewCore {

    private View mContainerView;

    /**
     * @param containerView the view that shows the page; clicks are delivered to it
     */
    public ContentViewCore(View containerView) {
        mContainerView = containerView;
    }

    /**
     * Clicks the page at (x, y) in view pixels: a touch down and up at that point. Does nothing
     * without a container view.
     */
    public void mouseClick(int x, int y) {
        if (mContainerView == null) {
            return;
        }
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        mContainerView.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0);
        mContainerView.dispatchTouchEvent(up);
        up.recycle();
    }

    /**
     * A point in view pixels.
     */
    public static class CoordsParamData {
        public int x;
        public int y;

        public CoordsParamData(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
