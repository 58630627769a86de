/*
 * Actions a media renderer hands to its listener, which UpnpRenderer keeps in mActionCallback.
 * Most return a boolean. OnPlay instead returns an AVTransportInfo, and OnNext and OnPrevious
 * receive one.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.List;

public interface IRendererActionListener {
	
	public AVTransportInfo OnPlay();
	public boolean OnPause();
	public boolean OnStop();
	public boolean OnSeek(int wantSeek);
	public boolean OnNext(AVTransportInfo avTransPortInfo);
	public boolean OnPrevious(AVTransportInfo avTransPortInfo);
	public boolean OnMouse();
	public boolean OnKey(int keyOrd);
	public boolean OnMessage(List<String> strMessage);

    //接收Cp端下发的AvTransPortUri
    public boolean OnSetAVTransportURI( String mAVTransportURI );
    //设置音量
    public boolean OnSetVolume(int vlaue);
    //设置静音
    public boolean OnMute(boolean muteState);
    //设置播放模式
    public boolean OnSetPlayMode(String strMode);
}
