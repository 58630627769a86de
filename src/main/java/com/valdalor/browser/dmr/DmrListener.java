/*
 * Base for the renderer listeners that DmrService drives. It keeps the shared URI, the JSON URL
 * and thumbnail lists and the controller-type flag, and declares two sets of hooks. The On*
 * methods answer control actions and return whether they were handled, or, for OnPlay, the
 * AVTransportInfo to report. The dmr* methods receive state changes from the local player.
 */
package com.valdalor.browser.dmr;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.json.JSONArray;

public abstract class DmrListener {

    protected static final int DMR_RESET_POSITION = 211;

    protected DmrService mContext;
    protected ArrayList<String> mPlayUrls;
    protected String mShareUrl;
    /**
     * When true, the audio and image OnPlay skip starting a local player but still report playing.
     */
    protected boolean isFenvidexDmc = false;
    /**
     * Null means setUrls gave no list; the subclasses then build one holding only mShareUrl.
     */
    protected JSONArray mJsonUrls = null;
    protected JSONArray mThumbUrls = null;

    /**
     * The array is stored as given and is not copied.
     */
    public void setUrls(JSONArray array) {
        mJsonUrls = array;
    }

    public void setThumbUrls(JSONArray array) {
        mThumbUrls = array;
    }

    public JSONArray getUrls() {
        return mJsonUrls;
    }

    public JSONArray getThumbUrls() {
        return mThumbUrls;
    }

    public void setDmcType(boolean isFenvidex) {
        isFenvidexDmc = isFenvidex;
    }

    public abstract boolean OnSeek(int time);
    public abstract boolean OnMessage(List<String> messages);
    public abstract boolean OnKey(int key);
    public abstract boolean OnNext(AVTransportInfo mediaInfo);
    public abstract boolean OnPause();
    public abstract AVTransportInfo OnPlay();
    public abstract boolean OnPrevious(AVTransportInfo mediaInfo);
    public abstract boolean OnSetAVTransportURI(String szUri);
    public abstract boolean OnSetPlayMode(String szMode);
    public abstract boolean OnSetVolume(int value);
    public abstract boolean OnStop();

    public abstract void dmrSeekTo(int time);
    public abstract void dmrPause(boolean paused);
    public abstract void dmrStop(boolean abnormalExit);
    public abstract void dmrOnStart();
    public abstract void dmrOnUpdatePosition(int time);
    public abstract void dmrOnUpdateDuration(int duration);
}
