// Stand-in for the Quavador cloud speech SDK's com.quavador.params.RecognizerParams (SDK not
// available): a session's parameters, kept; only the real-time mode is read back.
package com.quavador.params;

import com.quavador.AISampleRate;

public class RecognizerParams {

    private int attachAudioUrl;
    private String custom;
    private int maxSpeechTimeS;
    private int nBest;
    private int noSpeechTimeOut;
    private int rTMode = 0;
    private String res;
    private AISampleRate sampleRate;
    private String saveAudioPath;
    private boolean useTxtPost;
    private String userId;
    private String userKey;
    private boolean vadEnable;
    private boolean volEnable;

    public void setAttachAudioUrl(int attachAudioUrl) {
        this.attachAudioUrl = attachAudioUrl;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        this.maxSpeechTimeS = maxSpeechTimeS;
    }

    public void setNBest(int nBest) {
        this.nBest = nBest;
    }

    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
        this.noSpeechTimeOut = noSpeechTimeOut;
    }

    public void setRTMode(int rTMode) {
        this.rTMode = rTMode;
    }

    public int getRTMode() {
        return rTMode;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setSampleRate(AISampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }

    public void setUseTxtPost(boolean useTxtPost) {
        this.useTxtPost = useTxtPost;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public void setVolEnable(boolean volEnable) {
        this.volEnable = volEnable;
    }
}
