/*
 * Handles DLNA pushes of pictures: on play it opens the picture player for device sources.
 * Otherwise it tracks state the same way as the audio listener. Controller actions update the
 * volatile mDmrStatus, report it with setPlayerState and forward pause or stop to the IDmrCallback
 * list held by DmrService. The player reports back through dmr* methods that set the DlnaRender's
 * time position. OnSetAVTransportURI fills mPlayUrls before OnPlay, and OnPlay waits for the
 * DMR_IDEL state that OnMessage with DMR_RESET_POSITION or setDmrStatus sets. Seek, key, volume
 * and play-mode actions are declined with false.
 */
package com.valdalor.browser.dmr;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.utils.XLog;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.controller.UpnpController;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.json.JSONArray;
import org.json.JSONException;

public class DmrImageListener extends DmrListener {

    protected static final int SEEKTO_IMAGE_ACTION = 208;
    protected static final int ROTATE_IMAGE_ACTION = 209;
    protected static final int SLIDE_IMAGE_ACTION = 210;
    protected static final int ZOOM_IMAGE_ACTION = 212;

    private RemoteCallbackList<IDmrCallback> mCallbacks;

    private DlnaRender mDlnaRender;
    /**
     * Volatile because OnPlay polls it in a sleeping loop while other calls change it; every write
     * is followed by setPlayerState.
     */
    private volatile MessageCode mDmrStatus;

    /**
     * Publishes DMR_IDEL to the renderer before registering itself with the service through
     * setDmrListener.
     */
    public DmrImageListener(DmrService context, DlnaRender upnpRender) {
        mContext = context;
        mDlnaRender = upnpRender;
        mPlayUrls = new ArrayList<String>();

        mDmrStatus = MessageCode.DMR_IDEL;
        mDlnaRender.setPlayerState(mDmrStatus);
        mCallbacks = context.getCallBacks();
        mContext.setDmrListener(this);
    }

    @Override
    public boolean OnSeek(int time) {
        return false;
    }

    @Override
    public boolean OnMessage(List<String> messages) {
        // The first entry must parse as an integer. A reset here changes only the state, not the
        // reported position.
        int msg  = Integer.valueOf(messages.get(0));
        if (msg == DMR_RESET_POSITION) {
            mDmrStatus = MessageCode.DMR_IDEL;
            mDlnaRender.setPlayerState(mDmrStatus);
        }

        return true;
    }

    @Override
    public boolean OnKey(int key) {
        return false;
    }

    @Override
    public boolean OnNext(AVTransportInfo mediaInfo) {
        mDmrStatus = MessageCode.DMR_NEXT;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    @Override
    public boolean OnPause() {
        XLog.d("dmc notify dmr pause/play before..." + mDmrStatus);
        // Toggles playing to paused and paused to playing, leaving other states alone; the pause
        // broadcast is sent in every case.
        if (mDmrStatus == MessageCode.DMR_PLAING) {
            mDmrStatus = MessageCode.DMR_PAUSE;
            mDlnaRender.setPlayerState(mDmrStatus);
        } else if (mDmrStatus == MessageCode.DMR_PAUSE) {
            mDmrStatus = MessageCode.DMR_PLAING;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
        pause();
        XLog.d("dmc notify dmr pause/play after..." + mDmrStatus);
        return true;
    }

    @Override
    public AVTransportInfo OnPlay() {
        XLog.d(mDmrStatus.name());
        // wait up to 2 s for the previous playback to return to idle
        int num = 0;
        // After four sleeps the loop proceeds regardless of the status; an interrupt is only
        // logged.
        while (mDmrStatus != MessageCode.DMR_IDEL && num++ < 4) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Opens the picture player at index 0 with a device source only for non-Fenvidex
        // controllers and a set URI; the state becomes playing either way.
        if (!isFenvidexDmc && mShareUrl != null && !mShareUrl.isEmpty()) {
            MediaPlayerFactory.startPicturePlayer(mContext, 0, MediaBarConstantDefine.SOURCETYPE_DEVICE);
        }

        mDmrStatus = MessageCode.DMR_PLAING;
        mDlnaRender.setPlayerState(mDmrStatus);

        AVTransportInfo av = new AVTransportInfo();
        av.setInstanceID(0);
        av.setURI(mShareUrl);
        av.setURIMetaData("");
        return av;
    }

    @Override
    public boolean OnPrevious(AVTransportInfo mediaInfo) {
        mDmrStatus = MessageCode.DMR_PREVIOUS;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    @Override
    public boolean OnSetAVTransportURI(String szUri) {
        if (mPlayUrls != null) {
            mPlayUrls.clear();
        }

        // mShareUrl must be set before needParserUrl runs, since that method may build the URL
        // list from it.
        mShareUrl = szUri;
        if (needParserUrl()) {
            String baseUrl = szUri.substring(0, szUri.lastIndexOf("/") + 1);
            for (int i = 0; i < mJsonUrls.length(); i++) {
                try {
                    String urlStr = mJsonUrls.getString(i);
                    urlStr = baseUrl + urlStr;
                    mPlayUrls.add(urlStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (int i = 0; i < mJsonUrls.length(); i++) {
                try {
                    String urlStr = mJsonUrls.getString(i);
                    mPlayUrls.add(urlStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    @Override
    public boolean OnSetPlayMode(String szMode) {
        return false;
    }

    @Override
    public boolean OnSetVolume(int value) {
        return false;
    }

    @Override
    public boolean OnStop() {
        // Listeners are told to stop first, then the position goes to 0 and the state to DMR_STOP.
        stop();
        mDlnaRender.setTimePosition(0);
        mDmrStatus = MessageCode.DMR_STOP;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    public void setDmrStatus(MessageCode dmrStatus) {
        mDmrStatus = dmrStatus;
        mDlnaRender.setPlayerState(mDmrStatus);
    }

    private boolean needParserUrl() {
        // Without a list from setUrls the shared URI alone becomes the list, and it stays stored
        // until setUrls replaces it.
        if (mJsonUrls == null) {
            mJsonUrls = new JSONArray();
            mJsonUrls.put(mShareUrl);
        }
        // Only the first entry decides: absolute http or https means no parsing, and an empty list
        // also means none.
        if (mJsonUrls.length() == 0) {
            return false;
        } else {
            try {
                if (mJsonUrls.getString(0).startsWith("http://")
                        || mJsonUrls.getString(0).startsWith("https://")) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public void start(String uri) {
        try {
            // beginBroadcast is inside the try here; once it has returned, finishBroadcast after
            // the catch still runs. A RemoteException skips the remaining callbacks.
            int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).start();
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public void pause(){
        try {
            int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).pause();
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public void seekTo(int msec){
        try {
            int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).seekTo(msec);
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public void stop() {
        try {
            int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).stop();
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public boolean isPlaying(){
        boolean isPlaying = false;
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                // Catches any Exception, not only RemoteException, and logs it; callbacks after a
                // failing one are not asked.
                isPlaying |= mCallbacks.getBroadcastItem(i).isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCallbacks.finishBroadcast();

        return isPlaying;
    }

    public void dmrOnStart() {
    }

    public void dmrPause(boolean pause) {
        XLog.d("dmrPause/playing");
        if (pause) {
            mDmrStatus = MessageCode.DMR_PAUSE;
            mDlnaRender.setPlayerState(mDmrStatus);
        } else {
            mDmrStatus = MessageCode.DMR_PLAING;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
    }

    @Override
    public void dmrStop(boolean isExceptionExit) {
        // Writes the UpnpController stop constant as the position, separating an abnormal exit
        // from a normal stop, and sets DMR_STOP.
        if (mDlnaRender != null) {
            if(isExceptionExit) {
                setTimePosition(UpnpController.DMR_STOP_EXCEPTION, MessageCode.DMR_STOP);
            } else {
                setTimePosition(UpnpController.DMR_STOP, MessageCode.DMR_STOP);
            }
        }
    }

    public void dmrSeekTo(int time) {
        // Seek reports are ignored while idle.
        if (mDlnaRender != null && mDmrStatus != MessageCode.DMR_IDEL) {
            setTimePosition(time, null);
        }
    }

    @Override
    public void dmrOnUpdatePosition(int time) {
        setTimePosition(time, null);
    }

    /**
     * Durations are not forwarded to the DlnaRender for pictures.
     */
    @Override
    public void dmrOnUpdateDuration(int duration) {
    }

    /**
     * With a null code only the position changes and the status is kept; each call is logged.
     */
    public void setTimePosition(int time, MessageCode code) {
        mDlnaRender.setTimePosition(time);
        if (code != null) {
            mDmrStatus = code;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
        XLog.d("Code:" + code + "--Position:" + time);
    }
}
