/*
 * Declares the voice-control calls a browser view implements. Tag names and recognized text arrive
 * as strings, screen areas are passed as Rect arrays, and openUITag and convertCoords return a
 * ContentViewCore.CoordsParamData.
 */
package org.chromium.content.browser;

import android.graphics.Rect;

import com.x.tv.voice.XVoice;

public interface IXVoice {
    /**
     * 语音控制接口
     */
    void getTagCoords(Rect[] resultRets);

    void setVoiceLinkName(String tagName);

    void getCandidateAnchorNodes(String []strTags, Rect []arrRecs);

    void getVoicePlayStrings(String voiceString);

    void setVoiceParamData(XVoice.VoiceParamData voiceParamData);

    void onFocusedNodeChangedRect(Rect []arrRect);

    void setVoiceText(String inputVoiceText);

    ContentViewCore.CoordsParamData openUITag(String strTagName);

    ContentViewCore.CoordsParamData convertCoords(int x, int y);

    int getUITagsCounts();
}
