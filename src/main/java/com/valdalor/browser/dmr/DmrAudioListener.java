/*
 * Plays DLNA-pushed audio on the local device and keeps a DlnaRender informed of the player state.
 * Controller actions arrive through the On* methods, which update the volatile mDmrStatus, mirror
 * it with setPlayerState and forward pause, seek or stop to every IDmrCallback registered with the
 * DmrService. The local player reports back through the dmr* methods, which push positions and
 * durations into the DlnaRender. OnSetAVTransportURI must come before OnPlay, because it sets
 * mShareUrl and fills mPlayUrls from the JSON URL list. OnPlay waits briefly for DMR_IDEL, which
 * OnMessage with DMR_RESET_POSITION or setDmrStatus provides.
 */
package com.valdalor.browser.dmr;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.video.ui.MediaPlayerFactory;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.controller.UpnpController;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dmr监听用户Action后的回调接口
 */
public class DmrAudioListener extends DmrListener {
    /**
     * Taken from the DmrService rather than created here; every pass over it must pair
     * beginBroadcast with finishBroadcast.
     */
    private RemoteCallbackList<IDmrCallback> mCallbacks;
    private DlnaRender mDlnaRender;

    private int mSeekTime;
    /**
     * Volatile because OnPlay polls it in a sleeping loop while other calls change it; every write
     * is followed by setPlayerState so the renderer stays in step.
     */
    private volatile MessageCode mDmrStatus;
    /**
     * Stays -1 until updateAudioDuration reads a positive duration from a callback.
     */
    private int mDuration = -1;

    /**
     * Publishes the initial DMR_IDEL state and registers this object with the service through
     * setDmrListener; seektime is only stored for getSeekTimeInitValue.
     */
    public DmrAudioListener(DmrService context, DlnaRender upnpRender, int seektime) {
        mContext = context;
        mDlnaRender = upnpRender;
        mPlayUrls = new ArrayList<String>();

        mSeekTime = seektime;
        mDmrStatus = MessageCode.DMR_IDEL;
        mDlnaRender.setPlayerState(mDmrStatus);
        mCallbacks = context.getCallBacks();
        mContext.setDmrListener(this);
    }

    @Override
    public boolean OnSeek(int position) {
        // Seeks after a stop or to negative positions are ignored, yet true is still returned.
        if (mDmrStatus != MessageCode.DMR_STOP && position >= 0) {
            seekTo(position);
        }
        return true;
    }

    @Override
    public boolean OnMessage(List<String> buffer) {
        // The first entry must be a decimal integer; an empty list or a non-numeric entry makes
        // this throw.
        int msg  = Integer.valueOf(buffer.get(0));
        if (msg == DMR_RESET_POSITION) {
            mDmrStatus = MessageCode.DMR_IDEL;
            mDlnaRender.setPlayerState(mDmrStatus);
            // Resets the reported position to 0 and the state to idle, which ends the wait in
            // OnPlay.
            setTimePosition(0, MessageCode.DMR_IDEL);
        }
        return true;
    }

    @Override
    public boolean OnKey(int keyValue) {
        return true;
    }

    @Override
    public boolean OnNext(AVTransportInfo mediaInfo) {
        mDmrStatus = MessageCode.DMR_NEXT;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    @Override
    public boolean OnPause() {
        // Toggles playing to paused and paused to playing, leaving any other state as it is; the
        // pause broadcast below is sent in every case and false is returned.
        if (mDmrStatus == MessageCode.DMR_PLAING) {
            mDmrStatus = MessageCode.DMR_PAUSE;
            mDlnaRender.setPlayerState(mDmrStatus);
        } else if (mDmrStatus == MessageCode.DMR_PAUSE) {
            mDmrStatus = MessageCode.DMR_PLAING;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
        pause();
        return false;
    }

    @Override
    public AVTransportInfo OnPlay() {
        // wait up to 2 s for the previous playback to return to idle
        int num = 0;
        // After four sleeps the loop gives up and carries on even if the status never became idle;
        // an interrupt is only logged and the waiting continues.
        while (mDmrStatus != MessageCode.DMR_IDEL && num++ < 4) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The local player is started only when the controller is not a Fenvidex DMC and a URI has
        // been set; either way the state is then reported as playing.
        if (!isFenvidexDmc && mShareUrl != null && !mShareUrl.isEmpty()) {
            ArrayList<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
            MusicInfo musicInfo = new MusicInfo(mShareUrl);
            musicInfoList.add(musicInfo);
            MediaPlayerFactory.startLocalAudioPlayer(mContext, musicInfoList, 0, 0);
        }

        mDmrStatus = MessageCode.DMR_PLAING;
        mDlnaRender.setPlayerState(mDmrStatus);

        // Instance 0 with empty metadata; the URI is whatever OnSetAVTransportURI stored, which
        // may be null.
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
        mShareUrl = szUri;
        // Old entries are dropped so the list holds only the URLs for this URI.
        if (mPlayUrls != null) {
            mPlayUrls.clear();
        }
        // Relative names in mJsonUrls get the directory of szUri as a prefix in parseUrl; absolute
        // http or https entries are copied unchanged.
        if (needParserUrl()) {
            parseUrl();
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
        return true;
    }

    @Override
    public boolean OnSetVolume(int value) {
        return true;
    }

    @Override
    public boolean OnStop() {
        // Listeners are told to stop before the position is reset to 0 and the state is set to
        // DMR_STOP.
        stop();
        mDlnaRender.setTimePosition(0);
        mDmrStatus = MessageCode.DMR_STOP;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDmrStatus(MessageCode dmrStatus) {
        mDmrStatus = dmrStatus;
        mDlnaRender.setPlayerState(mDmrStatus);
    }

    public void start(String uri) {
        // beginBroadcast sits outside the try, so finishBroadcast always follows it; a
        // RemoteException from one callback skips the rest. The uri argument is not passed on.
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).start();
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public void pause(){
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).pause();
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public void seekTo(int msec){
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).seekTo(msec);
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
    }

    public void stop() {
        int n = mCallbacks.beginBroadcast();
        try {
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
                // True if any registered callback reports playing; callbacks after one that throws
                // are not asked.
                isPlaying |= mCallbacks.getBroadcastItem(i).isPlaying();
            }
        } catch (RemoteException e) {

        }
        mCallbacks.finishBroadcast();
        return isPlaying;
    }

    public void updateAudioDuration(){
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                // getDuration is called twice per callback and the last positive value wins; any
                // exception ends the pass silently and leaves mDuration as it was.
                if(mCallbacks.getBroadcastItem(i).getDuration() > 0){
                    mDuration = mCallbacks.getBroadcastItem(i).getDuration();
                }
            }
        } catch (Exception e) {
        }
        mCallbacks.finishBroadcast();
    }

    public void dmrPause(boolean pause) {
        if (pause) {
            mDmrStatus = MessageCode.DMR_PAUSE;
            mDlnaRender.setPlayerState(mDmrStatus);
        } else {
            mDmrStatus = MessageCode.DMR_PLAING;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
    }

    /**
     * Writes the UpnpController stop constant as the time position, telling a normal stop from an
     * abnormal exit, and sets the state to DMR_STOP.
     */
    public void dmrStop(boolean isExceptionExit) {
        if (mDlnaRender != null) {
            if (isExceptionExit) {
                setTimePosition(UpnpController.DMR_STOP_EXCEPTION, MessageCode.DMR_STOP);
            } else {
                setTimePosition(UpnpController.DMR_STOP, MessageCode.DMR_STOP);
            }
        }
    }

    public void dmrOnStart() {
    }

    public void dmrSeekTo(int time) {
        // Position reports are dropped while idle, so a late seek cannot move the position after a
        // reset.
        if (mDlnaRender != null && mDmrStatus != MessageCode.DMR_IDEL) {
            setTimePosition(time, null);
        }
    }

    @Override
    public void dmrOnUpdatePosition(int position) {
        setTimePosition(position, null);
    }

    @Override
    public void dmrOnUpdateDuration(int duration) {
        setMediaDuration(duration);
    }

    private boolean needParserUrl() {
        // With no list from setUrls, the single shared URI becomes the list; the new array stays
        // in mJsonUrls for later calls until setUrls replaces it.
        if (mJsonUrls == null) {
            mJsonUrls = new JSONArray();
            mJsonUrls.put(mShareUrl);
        }
        // An empty list needs no parsing. Otherwise only the first entry decides: an absolute http
        // or https URL means no parsing, and anything else, or a read error, means parsing.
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

    private void parseUrl() {
        int end = mShareUrl.lastIndexOf("/");
        String urlRemovePath = mShareUrl.substring(0, end + 1);
        for (int i = 0; i < mJsonUrls.length(); i++) {
            try {
                String urlStr = mJsonUrls.getString(i);
                urlStr = urlRemovePath + urlStr;
                mPlayUrls.add(urlStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param seekTime 音频时间指
     */
    private void setTimePosition(int seekTime, MessageCode code) {
        // With a null code only the position changes and the status is kept.
        mDlnaRender.setTimePosition(seekTime);
        if (code != null) {
            mDmrStatus = code;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
    }

    /**
     * @param duration 音频时长
     */
    public void setMediaDuration(int duration) {
        mDlnaRender.setMediaDuration(duration);
    }

    public int getSeekTimeInitValue() {
        return mSeekTime;
    }

    public void SetSeekTimeInitValue(int seekTime) {
        mSeekTime = seekTime;
    }
}
