/*
 * Builds a usage-log row for each voice order and passes it to
 * VideoDataAcquisition.onBrowserLogUp. The action text is the TV or phone label, followed by a
 * dash and the heard text when there is any. The url and title fall back to empty strings when no
 * WebView exists or it reports none.
 */
package com.x.tv.acquisition;

import android.content.Context;

import com.pelrefen.acquisition.DataAcquisitionConstant;
import com.pelrefen.acquisition.VideoDataAcquisition;
import com.x.tv.R;
import com.x.tv.voice.CworldController;

import cworld.webkit.WebView;

import java.util.ArrayList;

/**
 * Records voice orders in the usage log (action 2003), the way VideoDataAcquisition records
 * DLNA plays. The row's url and title are those of the page shown when the order came.
 */
public class BrowserDataAcquisition {

    private Context mContext = null;

    public BrowserDataAcquisition(Context context){
        mContext = context;
    }

    /**
     * Logs the recogniser's best (first) candidate.
     */
    public void onVoiceControlLogUp(ArrayList<String> results, boolean tvVoice){
        String voiceText = null;
        // A null or empty list logs the label alone.
        if(results != null && results.size() > 0){
            voiceText = results.get(0);
        }
        onVoiceControlLogUp(voiceText, tvVoice);
    }

    /**
     * @param tvVoice true when the order was spoken to the TV, false when it came from the phone
     */
    public void onVoiceControlLogUp(String voiceText, boolean tvVoice){
        if(mContext == null){
            return;
        }
        String actionContent = mContext.getResources().getString(
                tvVoice ? R.string.tv_voice_control : R.string.phone_voice_control);
        if(voiceText != null && !voiceText.isEmpty()){
            // e.g. the TV label and "next page" give "<label>-next page"; with no text, the label
            // stands alone.
            actionContent += "-" + voiceText;
        }
        String url = "";
        String title = "";
        WebView webView = CworldController.getCurrentWebView();
        if(webView != null){
            url = webView.getUrl() != null ? webView.getUrl() : "";
            title = webView.getTitle() != null ? webView.getTitle() : "";
        }
        // The action code is passed as its decimal text, e.g. 2003 as "2003".
        new VideoDataAcquisition(mContext).onBrowserLogUp(url, title,
                DataAcquisitionConstant.ACTION_VOICE_CONTROL + "", actionContent);
    }
}
