/*
 * Acts as a renderer listener for web links. OnSetAVTransportURI only records the URI. OnPlay
 * passes it to MediaPlayerFactory.openAnchorInNewPage when its scheme is http or https, then
 * returns it as the transport info. Every other control action is declined by returning false, and
 * the player-side dmr callbacks do nothing, so no play state is ever published to the DlnaRender.
 */
package com.valdalor.browser.dmr;

import android.content.Context;
import android.net.Uri;

import com.pelrefen.player.video.ui.MediaPlayerFactory;

import java.util.List;

import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;

public class DmrAnchorListener extends DmrListener {
    private DlnaRender mDlnaRender;
    /**
     * Hides the inherited DmrService mContext; the methods of this class use this plain Context
     * instead.
     */
    private Context mContext;

    public DmrAnchorListener(Context context, DlnaRender upnpRender) {
        mContext = context;
        mDlnaRender = upnpRender;
    }

    @Override
    public boolean OnSeek(int time) {
        return false;
    }

    @Override
    public boolean OnMessage(List<String> obj) {
        return true;
    }

    @Override
    public boolean OnKey(int value) {
        return false;
    }

    @Override
    public boolean OnNext(AVTransportInfo mediaInfo) {
        return false;
    }

    @Override
    public boolean OnPause() {
        return false;
    }

    @Override
    public AVTransportInfo OnPlay() {
        // A non-web URI is not opened, but it is still reported as the current transport URI
        // below.
        if (isWebUrl(mShareUrl)) {
            MediaPlayerFactory.openAnchorInNewPage(mContext, mShareUrl);
        }
        AVTransportInfo av = new AVTransportInfo();
        av.setInstanceID(0);
        av.setURI(mShareUrl);
        av.setURIMetaData("");
        return av;
    }

    @Override
    public boolean OnPrevious(AVTransportInfo mediaInfo) {
        return false;
    }

    @Override
    public boolean OnSetAVTransportURI(String szUri) {
        mShareUrl = szUri;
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
        return false;
    }

    @Override
    public void dmrSeekTo(int times) {
    }

    @Override
    public void dmrOnStart() {
    }

    @Override
    public void dmrPause(boolean paused) {
    }

    @Override
    public void dmrStop(boolean abnormalExit) {
    }

    @Override
    public void dmrOnUpdatePosition(int time) {
    }

    @Override
    public void dmrOnUpdateDuration(int duration) {
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
