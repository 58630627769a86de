/*
 * Converts page-content rectangles received through the IXVoice callbacks into screen coordinates
 * for voice control. Numbered tags are laid out by getTagCoords and later resolved by openUITag.
 * getCandidateAnchorNodes matches spoken link text and either clicks the single match or opens a
 * chooser, whose selection comes back through setVoiceLinkName. Every conversion goes through
 * contentToViewDimension, which scales by the VoiceParamData given to setVoiceParamData and leaves
 * values unchanged while none has been set. The tag lists and the candidate map are filled by one
 * call and read by a later one, so openUITag and setVoiceLinkName only work after the matching
 * fill call.
 */
package com.x.tv.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.IXVoice;

public class XVoice implements IXVoice {

    /**
     * Tag rectangles in content pixels, as last received; index i here matches index i in
     * mLocationX and mLocationY, which hold the screen positions computed for the same tag.
     */
    private ArrayList<Rect> mUITagsArrayList = new ArrayList<Rect>();
    private ArrayList<Integer> mLocationX = new ArrayList<Integer>();
    private ArrayList<Integer> mLocationY = new ArrayList<Integer>();
    /**
     * Tag ids start at minTagNum, so id 101 is list index 0; getUITagsCounts adds baseTagNum,
     * which makes the count equal the highest id, e.g. 3 tags give ids 101 to 103 and a count of
     * 103.
     */
    private final int minTagNum = 101;
    private final int baseTagNum = 100;
    private ContentViewCore mContentViewCore;
    private Context mContext;
    private String mVoiceText = "";
    private VoiceParamData mParamData;
    /**
     * Spoken link text mapped to its screen rectangle; it is rebuilt on every
     * getCandidateAnchorNodes call, and equal texts keep only the last rectangle.
     */
    private HashMap<String, Rect> candidateNodesHashmap = new HashMap<String, Rect>();

    @Override
    public void getTagCoords(android.graphics.Rect[] rect) {
        // All three lists are cleared together so their indexes stay aligned with the new rect
        // array.
        mLocationX.clear();
        mLocationY.clear();
        mUITagsArrayList.clear();

        for (int t = 0; t < rect.length; t++) {
            mUITagsArrayList.add(rect[t]);
        }

        int titletagheight = CworldController.getCurrentWebView().getTitleHeight();
        int voiceNoTitleBarHeightOffset = 0;
        for (int l = 0; l < mUITagsArrayList.size(); l++) {
            int sx = 0;
            int sy = 0;
            sx = contentToViewX(mUITagsArrayList.get(l).left);
            sy = contentToViewY(mUITagsArrayList.get(l).top);
            if (mParamData != null) {
                sx = sx - mParamData.mScrollX;
                // y is the scaled top minus scroll and screen offset; e.g. top 200 at scale 1.5
                // gives 300, and subtracting scrollY 50 and offset 10 gives 240.
                sy = contentToViewDimension(mUITagsArrayList.get(l).top)
                        - mParamData.mScrollY - mParamData.mScreenOffset;
            } else {
                sy = contentToViewDimension(mUITagsArrayList.get(l).top);
            }
            // The web view's title height is added only while its title bar shows, so 240 becomes
            // 300 with a 60 pixel title.
            if (CworldController.getCurrentWebView().isTitleBarVisible()) {
                sy = sy + (titletagheight - voiceNoTitleBarHeightOffset);
            }
            mLocationX.add(sx);

            mLocationY.add(sy);
        }
        CworldController.getInstance().showVoiceUI(mLocationX, mLocationY);
    }

    @Override
    public void getVoicePlayStrings(String rect) {
        CworldController.wholeTextPlay(rect);
    }

    @Override
    public void getCandidateAnchorNodes(String[] candidateString,
            Rect[] candidateRect) {
        if (CworldController.mFullHTML5VideoFlag) {
            return;
        }
        if (CworldController.mFullHTML5VideoFlag)
            return;
        int valueOffset = 20;

        candidateNodesHashmap = new HashMap<String, Rect>();
        for (int j = 0; j < candidateString.length && j < candidateRect.length; j++) {
            Rect r = new Rect();
            // Candidate rects are scaled and shifted by scroll only, with no title or screen
            // offset, the same conversion as convertCoords.
            r.left = contentToViewDimension(candidateRect[j].left) - (mParamData != null?mParamData.mScrollX:0);
            r.top = contentToViewDimension(candidateRect[j].top) -(mParamData != null?mParamData.mScrollY:0);
            r.right = contentToViewDimension(candidateRect[j].right) - (mParamData != null?mParamData.mScrollX:0);
            r.bottom = contentToViewDimension(candidateRect[j].bottom) - (mParamData != null?mParamData.mScrollY:0);
            candidateNodesHashmap.put(candidateString[j], r);

        }

        if (candidateNodesHashmap.size() > 1) {
            showRepeatOptions();
        }

        if (candidateNodesHashmap.size() == 1) {
            for (Iterator<Map.Entry<String, Rect> > iterator = candidateNodesHashmap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, Rect> entry = iterator.next();
                Rect r = entry.getValue();
                // The click lands 20 pixels in from the top-left corner, or 5 pixels when the rect
                // is under 40 pixels wide or high; e.g. a 30 by 100 rect has a half-width of 15,
                // so 5 is used.
                if(((r.centerX() - r.left) < valueOffset) || ((r.centerY() - r.top) < valueOffset)) {
                    valueOffset = 5;
                }
                mContentViewCore.mouseClick(r.left + valueOffset, r.top + valueOffset);
            }
        }

        // With no match, the toast's second argument is true if the second or third instruction
        // matcher succeeds, and false if none does; no toast is shown if only the fourth succeeds.
        // The matchers are tried in that order and stop at the first success.
        if (candidateNodesHashmap.size() == 0) {
            if (CworldController.getInstance().instructionMatchingSecond()) {
                CworldController.VoiceToast(mVoiceText, true, false);
            } else if (CworldController.getInstance()
                    .instructionMatchingThird()) {
                CworldController.VoiceToast(mVoiceText, true, false);
            } else if (CworldController.getInstance()
                    .instructionMatchingFourth()) {
            } else {
                CworldController.VoiceToast(mVoiceText, false, false);
            }
        } else {
            CworldController.VoiceToast(mVoiceText, true, false);
        }

    }

    public void showRepeatOptions() {
        // mContext must be an Activity, or this cast throws ClassCastException.
        Activity ac = (Activity) mContext;
        Intent intent = new Intent(ac, ShowRepeatOptions.class);
        ArrayList<String> voice_content_list = new ArrayList<String>();
        // The chooser lists the texts in HashMap iteration order, not in the order the page sent
        // them.
        for (Iterator<Map.Entry<String, Rect> > iterator = candidateNodesHashmap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Rect> entry = iterator.next();
            Rect r = entry.getValue();
            Object key = entry.getKey();
            voice_content_list.add(key.toString());
        }
        Intent myIntent = new Intent(ac, ShowRepeatOptions.class);
        myIntent.putStringArrayListExtra("voice_content", voice_content_list);
        ac.startActivity(myIntent);
    }

    @Override
    public void onFocusedNodeChangedRect(Rect[] rect) {
    }

    public XVoice(Context context, ContentViewCore contentViewCore) {
        this.mContext = context;
        mContentViewCore = contentViewCore;
    }

    int contentToViewX(int xContentPix) {
        return contentToViewDimension(xContentPix);
    }

    int contentToViewY(int yContentPix) {
        int viewPix;
        if (mParamData != null && CworldController.getCurrentWebView().isTitleBarVisible()) {
            viewPix = contentToViewDimension(yContentPix)
                    + mParamData.mTitleHeight;
        } else {
            viewPix = contentToViewDimension(yContentPix);
        }
        return viewPix;
    }

    int contentToViewDimension(int contentPix) {
        int viewPix;
        if (mParamData != null) {
            // Scales and rounds to nearest, e.g. 101 at scale 1.5 is 151.5 and becomes 152.
            viewPix = Math.round(contentPix * mParamData.mScale);
        } else {
            viewPix = contentPix;
        }
        return viewPix;
    }

    public static class VoiceData {
        public float mPageScale = 0.0f;
        public Rect mScreenRect = new Rect();
        public int mControlType = 0;
    }

    public static class VoiceParamData {
        /**
         * The fourth argument becomes mScreenOffset and the fifth becomes mScale, which differs
         * from the order of the fields below.
         */
        public VoiceParamData(Rect visibleContentRects, int rx, int ry,
                int offset, float scale, int titleHeight) {
            mVisibleContentRects = visibleContentRects;
            mScrollX = rx;
            mScrollY = ry;
            mScale = scale;
            mTitleHeight = titleHeight;
            mScreenOffset = offset;
        }

        public Rect mVisibleContentRects;
        public int mScrollX, mScrollY;
        public float mScale;
        public int mTitleHeight;
        public int mScreenOffset;

    }

    @Override
    public void setVoiceParamData(VoiceParamData voiceParamData) {
        mParamData = voiceParamData;
    }

    @Override
    public ContentViewCore.CoordsParamData openUITag(String id) {
        // id must be an integer string for a tag from the last getTagCoords call; a non-number
        // throws NumberFormatException, and an id outside 101 to the tag count throws
        // IndexOutOfBoundsException.
        int myid = Integer.parseInt(id) - minTagNum;
        Rect rect = mUITagsArrayList.get(myid);
        int tagCorodsx = mUITagsArrayList.get(myid).width();
        int tagCorodsy = mUITagsArrayList.get(myid).height();
        tagCorodsx = contentToViewDimension(tagCorodsx) / 2;
        tagCorodsy = contentToViewDimension(tagCorodsy) / 2;
        int valueOffset = 20;
        // The inset steps down by 5 until it fits within both half-sizes; e.g. a 10 pixel wide tag
        // has a half-width of 5, so the inset goes 20, 15, 10, 5.
        while (tagCorodsx < valueOffset || tagCorodsy < valueOffset) {
            valueOffset =  valueOffset -5;
        }
        int titleHeightOffset = 0;
        if (mParamData != null && CworldController.getCurrentWebView().isTitleBarVisible()) {
            titleHeightOffset = mParamData.mTitleHeight;
        }
        // x is the tag's stored screen left plus half its width; y removes the parameter title
        // height, then adds the inset and the screen offset.
        int rx = mLocationX.get(myid) + tagCorodsx;
        int ry = mLocationY.get(myid) - titleHeightOffset + valueOffset
                + (mParamData != null?mParamData.mScreenOffset:0);
        return new ContentViewCore.CoordsParamData(rx, ry);
    }

    @Override
    public void setVoiceText(String voiceText) {
        mVoiceText = voiceText;
    }

    @Override
    public int getUITagsCounts() {
        return mUITagsArrayList.size() + baseTagNum;
    }

    @Override
    public void setVoiceLinkName(String voice_content) {
        int valueOffset = 20;
        // voice_content must be a key of the current candidate map; otherwise r is null and the
        // next line throws NullPointerException.
        Rect r = candidateNodesHashmap.get(voice_content);
        if(((r.centerX() - r.left) < valueOffset) || ((r.centerY() - r.top) < valueOffset)) {
            valueOffset = 5;
        }
        mContentViewCore.mouseClick(r.left + valueOffset, r.top + valueOffset);

    }

    @Override
    public ContentViewCore.CoordsParamData convertCoords(int x, int y) {
        int xPos = contentToViewDimension(x) - (mParamData != null?mParamData.mScrollX:0);
        int yPos = contentToViewDimension(y) - (mParamData != null?mParamData.mScrollY:0);
        return new ContentViewCore.CoordsParamData(xPos,yPos);
    }

}
