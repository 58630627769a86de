/*
 * Handles DLNA renderer actions for video and reports player events back to the renderer. Renderer
 * actions such as play, pause, seek and stop arrive as On* calls and are broadcast to the player
 * callbacks in the service's RemoteCallbackList. The dmr* calls coming from the player push state,
 * position and duration into the DlnaRender. The volatile mDmrStatus is the shared playback state,
 * and each assignment to it is followed by setPlayerState so the renderer reports the same value.
 * OnSetAVTransportURI has to run before OnPlay, because OnPlay launches the local player with the
 * URL it stored.
 */
package com.valdalor.browser.dmr;

import static com.valdalor.browser.dmr.MessageCode.DMR_IDEL;
import static com.valdalor.browser.dmr.MessageCode.DMR_NEXT;
import static com.valdalor.browser.dmr.MessageCode.DMR_PAUSE;
import static com.valdalor.browser.dmr.MessageCode.DMR_PLAING;
import static com.valdalor.browser.dmr.MessageCode.DMR_PREVIOUS;
import static com.valdalor.browser.dmr.MessageCode.DMR_STOP;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.utils.XLog;

import java.util.List;

import org.cybergarage.upnp.std.av.controller.UpnpController;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;

/**
 * 全局dmr监听器
 *
 */
public class DmrVideoListener extends DmrListener {
    private final String TAG = "DmrVideoListener";

    public static final String GET_VIDEO_POSITION = "get_video_position";
    public static final String GET_VIDEO_DURATION = "get_video_duration";
    public static final String SET_VIDEO_DURATION_DESTROY = "set_video_duration_destroy";
    public static final String SET_VIDEO_PLAYER_INFO = "set_video_player_info";
    public static final String GET_VIDEO_DATA_ACTION = "com.valdalor.browser.video.getdata.action";

    public static final int SET_VIDEO_DURATION = 201;
    public static final int VIDEO_PLAYER_DESTORY =  202;
    public static final int SET_VIDEO_POSITION = 205;

    /**
     * Every broadcast method below brackets its access with beginBroadcast and finishBroadcast,
     * which RemoteCallbackList requires. A second beginBroadcast before the matching finish throws
     * IllegalStateException.
     */
    private RemoteCallbackList<IDmrCallback> mCallbacks;
    private String mVideoName;
    private DlnaRender mDlnaRender = null;
    /**
     * Because it is volatile, a write made on another thread by setDmrStatus or OnMessage is seen
     * by the polling loop in OnPlay.
     */
    private volatile MessageCode mDmrStatus;
    /**
     * Stays -1 until a callback reports a positive duration. updateVideoDuration divides it by
     * 1000 before giving it to the renderer.
     */
    private int mVideoDuration = -1;

    /**
     * Starts in DMR_IDEL and publishes that to the renderer first. It then takes the service's
     * callback list and registers itself as the service's listener, so that player events are
     * routed to this instance.
     */
    public DmrVideoListener(DmrService context,  DlnaRender dlnaRender,int positon, String vname,boolean isLocal){
        mContext = context;
        mVideoName = vname;
        mDlnaRender = dlnaRender;
        mDmrStatus = DMR_IDEL;
        mDlnaRender.setPlayerState(mDmrStatus);
        mCallbacks = context.getCallBacks();
        mContext.setDmrListener(this);
    }


    @Override
    public boolean OnMessage(List<String> msg) {
        // The first element is parsed as an integer, so an empty list or a non-numeric first
        // element throws. Any other code leaves the state untouched but is still reported as
        // handled.
        if (Integer.valueOf(msg.get(0)) == DMR_RESET_POSITION) {
            mDmrStatus = DMR_IDEL;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
        return true;
    }

    @Override
    public boolean OnKey(int keyCode) {
        return false;
    }

    @Override
    public boolean OnNext(AVTransportInfo mediainfo) {
        // Only the state is recorded here; nothing is broadcast to the player callbacks.
        mDmrStatus = DMR_NEXT;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    @Override
    public boolean OnPause() {
        // Toggles the state: playing becomes paused and paused becomes playing, while any other
        // state is left as it is. pause() is broadcast in every case, so for example a stopped
        // player still receives pause.
        if (mDmrStatus == DMR_PLAING) {
            mDmrStatus = DMR_PAUSE;
            mDlnaRender.setPlayerState(mDmrStatus);
        }else if (mDmrStatus == DMR_PAUSE) {
            mDmrStatus = DMR_PLAING;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
        pause();
        return true;
    }

    @Override
    public boolean OnSeek(int position) {
        // A seek is dropped while stopped, and a negative position is dropped too. Both cases
        // still report success to the renderer.
        if (mDmrStatus == DMR_STOP) {
            return true;
        }
        if (position >= 0) {
            seekTo(position);
        }
        return true;
    }

    /**
     * This blocks the calling thread in 500 ms steps, for at most 2 s, until OnMessage(211) or
     * setDmrStatus sets idle. An interrupt is swallowed and the loop keeps waiting.
     */
    @Override
    public AVTransportInfo OnPlay() {
        // wait up to 2 s for the previous playback to return to idle
        int num = 0;
        // After the fourth sleep the loop gives up, and playback goes ahead even if the status is
        // still not idle.
        while(mDmrStatus != DMR_IDEL && num++ < 4) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "videoplayer start...");
        // The local player is launched only when isFenvidexDmc is false and a URL has been stored.
        // Otherwise the status below still becomes playing.
        if (!isFenvidexDmc && mShareUrl != null && !mShareUrl.isEmpty()) {

            MediaPlayerFactory.startLocalVideoPlayer(mContext, "",mShareUrl, 0);

        }

        mDmrStatus = DMR_PLAING;
        mDlnaRender.setPlayerState(mDmrStatus);
        // The reply describes instance 0 playing the stored URL, with empty metadata.
        AVTransportInfo mediaInfo = new AVTransportInfo();
        mediaInfo.setInstanceID(0);
        mediaInfo.setURI(mShareUrl);
        mediaInfo.setURIMetaData("");
        return mediaInfo;
    }

    @Override
    public boolean OnPrevious(AVTransportInfo mediainfo) {
        mDmrStatus = DMR_PREVIOUS;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    @Override
    public boolean OnSetAVTransportURI(String uri) {
        // The URL is kept for the next OnPlay. The renderer's position is reset to 0 only when
        // DlnaRender.mNetStatus is true.
        mShareUrl = uri;

        if (DlnaRender.mNetStatus) {
            mDlnaRender.setTimePosition(0);
        }

        return true;
    }

    @Override
    public boolean OnSetPlayMode(String playmode) {
        // Play modes and volume are not handled, so both calls report false.
        return false;
    }

    @Override
    public boolean OnSetVolume(int volume) {
        return false;
    }

    @Override
    public boolean OnStop() {
        // Player callbacks are told to stop before the renderer is given position 0 and the stop
        // state.
        stop();
        mDlnaRender.setTimePosition(0);
        mDmrStatus = DMR_STOP;
        mDlnaRender.setPlayerState(mDmrStatus);
        return true;
    }

    public int getDuration(){
        return mVideoDuration;
    }

    /**
     * Lets outside code set the state directly. Setting DMR_IDEL this way releases a waiting
     * OnPlay early.
     */
    public void  setDmrStatus(MessageCode dmrStatus){
        mDmrStatus = dmrStatus;
        mDlnaRender.setPlayerState(mDmrStatus);
    }

    public void setVideoParam(int position, String vname) {
        mVideoName = vname;
    }

    public void start(String url){
        // finishBroadcast sits after the catch, so the begin/finish pair is still closed when a
        // callback throws RemoteException.
        int num = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < num; i++) {
                mCallbacks.getBroadcastItem(i).start();
            }
        } catch (RemoteException e) {
            // a failed callback ends the broadcast
        }
        mCallbacks.finishBroadcast();
    }

    public void pause(){
        int num = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < num; i++) {
                mCallbacks.getBroadcastItem(i).pause();
            }
        } catch (RemoteException e) {
            // a failed callback ends the broadcast
        }

        mCallbacks.finishBroadcast();
    }


    public void seekTo(int time){
        int num = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < num; i++) {
                mCallbacks.getBroadcastItem(i).seekTo(time);
            }
        } catch (RemoteException e) {
            // a failed callback ends the broadcast
        }
        mCallbacks.finishBroadcast();
    }

    public void stop(){
        int num = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < num; i++) {
                mCallbacks.getBroadcastItem(i).stop();
            }
        } catch (RemoteException e) {
            // a failed callback ends the broadcast
        }
        mCallbacks.finishBroadcast();
    }

    public boolean isPlaying(){
        // The results are ORed together, so with callbacks reporting false, true, false the answer
        // is true. With no callbacks it is false.
        int num = mCallbacks.beginBroadcast();
        boolean isPlaying = false;
        try {
            for (int i = 0; i < num; i++) {
                isPlaying |= mCallbacks.getBroadcastItem(i).isPlaying();
            }
        } catch (RemoteException e) {
            // a failed callback ends the broadcast
        }
        mCallbacks.finishBroadcast();
        return isPlaying;
    }

    public String getVideoName(){
        return mVideoName;
    }

    /**
     * Keeps the last positive duration from the callbacks and pushes it to the renderer once per
     * callback. For example, 125500 becomes 125. While nothing positive has arrived, -1/1000
     * truncates to 0, so 0 is sent.
     */
    public void updateVideoDuration(){
        int num = mCallbacks.beginBroadcast();
        try {
            for (int i=0; i<num; i++) {
                if (mCallbacks.getBroadcastItem(i).getDuration() > 0) {
                    mVideoDuration = mCallbacks.getBroadcastItem(i).getDuration();
                }
                mDlnaRender.setMediaDuration(mVideoDuration/1000);
            }
        } catch (Exception e) {
            // a failed callback ends the broadcast
        }
        mCallbacks.finishBroadcast();
    }

    @Override
    public void dmrPause(boolean isPause) {
        // Mirrors a pause or resume started on the player side into the renderer state.
        if (isPause) {
            mDmrStatus = MessageCode.DMR_PAUSE;
            mDlnaRender.setPlayerState(mDmrStatus);
        }else {
            mDmrStatus = MessageCode.DMR_PLAING;
            mDlnaRender.setPlayerState(mDmrStatus);
        }
    }

    @Override
    public void dmrSeekTo(int time) {
        // The player's position is forwarded to the renderer unchanged.
        if (mDlnaRender != null) {
            mDlnaRender.setTimePosition(time);
        }
    }

    @Override
    public void dmrStop(boolean abnormalExit) {

        // The renderer receives negative markers instead of a position: -3 when abnormalExit is
        // true, -2 otherwise.
        mDmrStatus = MessageCode.DMR_STOP;
        mDlnaRender.setPlayerState(mDmrStatus);
        if (mDlnaRender != null) {
            if (abnormalExit) {
                mDlnaRender.setTimePosition(UpnpController.DMR_STOP_EXCEPTION);

            }else {
                mDlnaRender.setTimePosition(UpnpController.DMR_STOP);
            }

        }
    }
    @Override
    public void dmrOnStart() {
        if (mDlnaRender != null) {
            // The renderer receives -4 instead of a position, a marker of the same kind as the
            // stop values in dmrStop, signalling that the player has started.
            mDlnaRender.setTimePosition(-4);
        }
        XLog.i("dmr video palyer start success notify dmc ...");
    }

    @Override
    public void dmrOnUpdatePosition(int position) {
        if (mDlnaRender != null) {
            mDlnaRender.setTimePosition(position);
        }
    }
    @Override
    public void dmrOnUpdateDuration(int duration) {
        // The duration is passed through unscaled, unlike updateVideoDuration, which divides by 1000.
        setMediaDuration(duration);
    }

    /**
     * Passes the value straight to the renderer with no scaling.
     */
    public void setMediaDuration(int duration) {
        mDlnaRender.setMediaDuration(duration);
    }
}
