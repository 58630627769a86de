// Stand-in for Chromium's org.chromium.content.browser.ContentViewCore (web engine, not rebuilt
// here): the click at view coordinates, and the engine's voice side towards IXVoice. No page is
// laid out here, so the page's elements (texts and rectangles) are fed in by the run, and the
// clicks that the page received are kept for the run to report.
package org.chromium.content.browser;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.x.tv.voice.XVoice;

import java.util.ArrayList;

public class ContentViewCore {

    private static String[] sTexts = new String[0];
    private static Rect[] sRects = new Rect[0];
    private static final ArrayList<String> sClicks = new ArrayList<String>();

    private View mContainerView;
    private IXVoice mXVoice;

    /**
     * @param containerView the view that shows the page; clicks are delivered to it
     */
    public ContentViewCore(View containerView) {
        // Takes the container view at once; Chromium's ContentViewCore is built from a Context and
        // gets its container view later, in initialize.
        mContainerView = containerView;
    }

    /**
     * The page's clickable elements, as the engine would find them: their texts and their
     * rectangles in page pixels.
     */
    public static void setPageElements(String[] texts, Rect[] rects) {
        sTexts = texts;
        sRects = rects;
    }

    /**
     * The clicks that pages received, as "x,y" in view pixels, oldest first: the host's view
     * adds each touch that ends on it.
     */
    public static ArrayList<String> getClicks() {
        return sClicks;
    }

    public void setXVoice(IXVoice xVoice) {
        mXVoice = xVoice;
    }

    /**
     * Hands the view's scroll state and the rectangles of the elements to tag to the voice side.
     */
    public void requestTagCoords() {
        Rect visible = new Rect(mContainerView.getScrollX(), mContainerView.getScrollY(),
                mContainerView.getScrollX() + mContainerView.getWidth(),
                mContainerView.getScrollY() + mContainerView.getHeight());
        mXVoice.setVoiceParamData(new XVoice.VoiceParamData(visible, mContainerView.getScrollX(),
                mContainerView.getScrollY(), 0, 1.0f, 0));
        mXVoice.getTagCoords(sRects);
    }

    /**
     * Finds the links whose text holds the spoken text (spaces and case ignored) and hands them
     * to the voice side, none included.
     */
    public void searchAnchorNodes(String voiceText) {
        String wanted = voiceText.replaceAll("\\s", "").toLowerCase();
        ArrayList<String> texts = new ArrayList<String>();
        ArrayList<Rect> rects = new ArrayList<Rect>();
        for (int i = 0; i < sTexts.length && i < sRects.length; i++) {
            if (!wanted.isEmpty() && sTexts[i].replaceAll("\\s", "").toLowerCase().contains(wanted)) {
                texts.add(sTexts[i]);
                rects.add(sRects[i]);
            }
        }
        mXVoice.getCandidateAnchorNodes(texts.toArray(new String[0]), rects.toArray(new Rect[0]));
    }

    /**
     * Hands the page's text to the voice side to be read aloud.
     */
    public void requestVoicePlayStrings() {
        mXVoice.getVoicePlayStrings(String.join(" ", sTexts));
    }

    /**
     * Clicks the page at (x, y) in view pixels: a touch down and up at that point, which the
     * view receives. Does nothing without a container view.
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
