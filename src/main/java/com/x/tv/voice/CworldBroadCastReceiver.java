/*
 * Handles the voice broadcasts that drive the browser's voice control. A
 * "com.x.tv.voice.result.handle" intent carries a command string, which handlerVoiceOrder
 * dispatches into CworldController's static state and which is then logged. Any other action
 * counts as a voice-key press: if voice is enabled, this app's activity is on top and the
 * controller is ready, listening starts in phone mode or remote mode. Otherwise, when only the
 * package is on top, a warning toast is shown and voice-off is broadcast.
 */
package com.x.tv.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.x.tv.R;
import com.x.tv.acquisition.BrowserDataAcquisition;
import com.x.tv.xmpp.MsgConstant;

import cworld.webkit.WebView;

import java.util.ArrayList;

public class CworldBroadCastReceiver extends BroadcastReceiver {

	private static String LOGTAG = "CworldBroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The result action is handled whatever the isOpenVoice flag says; handlerVoiceOrder
		// checks that flag itself for each kind of command.
		if (intent.getAction().equals("com.x.tv.voice.result.handle")) {
			String mVoiceString = intent.getStringExtra("VoiceOrderString");
			handlerVoiceOrder(mVoiceString);
			BrowserDataAcquisition mBrowserDataAcquisition = new BrowserDataAcquisition(context);
			mBrowserDataAcquisition.onVoiceControlLogUp(mVoiceString, false);
		} else if (MsgConstant.isOpenVoice && CworldController.isTopActivity(context, true)
				&& CworldController.CWORLDREADYRESPONEVOICEKEY) {
			// The "isPhone" extra defaults to false, so a key intent without it takes the
			// remote-control branch below.
			boolean ispphone = intent.getBooleanExtra("isPhone", false);
			if (ispphone) {
				CworldController.getInstance().startChiqVoiceListening();
			} else {
				CworldController.PHONEVOICECONTROL = false;
				CworldController.getInstance().sendBroadcastMicControlOn();
				WebView mWebView = CworldController.getController().getCurrentWebView();
				// Real-time painting and auto-scroll are stopped before listening begins, so the
				// page is not moving under the number tags.
				CworldController.setAllRealTimePaintFalse();
				if (mWebView != null) {
					mWebView.stopScrollToBottom();
				}

				if (CworldController.mVoiceHelpHint != null) {
					CworldController.mVoiceHelpHint.setMicroTextId(R.string.cworld_help_hint_micro);
					CworldController.mVoiceHelpHint.setRobotTextId(R.string.cworld_robot_speak);
				}

				// Resets the error counter that shouldCloseMicroPhone in the recognition listener
				// compares against 6, so each key press starts a new count.
				CworldController.mVoiceErrorNum = 0;
				CworldController.mControllerType = CworldController.CONTROLLER_TYPE.REMOTE_CONTROL;

				CworldController.responseVoiceOnkey(context);
			}
		} else if (CworldController.isTopPackage(context)) {
			HintToast.showHintToast(context, context.getResources().getString(R.string.cworld_voice_not_use), CommonConstantDefine.HINTTOAST_WARNING);
			CworldController.getInstance().sendBroadcastVoiceOff();
		}

	}

	/**
	 * Matches on substrings, not whole strings. Anything containing "cworld_ready" posts message
	 * 101 to mPhoneVoiceHandler, or shows a toast if voice is off. Anything containing
	 * "cworld_end" hides the tags. Any other string is treated as a recognition result.
	 */
	private void handlerVoiceOrder(String voiceInfo) {
		if (voiceInfo != null && CworldController.getInstance() != null) {
			if (voiceInfo.contains("cworld_ready")) {
				if (!MsgConstant.isOpenVoice && CworldController.getCurrentContext() != null) {
					HintToast.showHintToast(CworldController.getCurrentContext(), CworldController.getCurrentContext().getResources()
							.getString(R.string.cworld_voice_not_use), CommonConstantDefine.HINTTOAST_WARNING);
				} else {
					Message msg = new Message();
					msg.what = 101;
					CworldController.mPhoneVoiceHandler.sendMessage(msg);
				}
			} else {
				// Every command except a ready command clears phone voice mode.
				CworldController.PHONEVOICECONTROL = false;

				if (voiceInfo.contains("cworld_end")) {
					CworldController.VOICEUIISSHOWING = false;
					CworldController.getInstance().hideNumberTagRightNow();
				} else {
					if (MsgConstant.isOpenVoice && CworldController.VOICEUIISSHOWING) {
						// Splits the result on ':' into the list form that handlerVoiceResult
						// takes; for example "open:news" becomes ["open", "news"]. This only
						// happens while voice is enabled and the voice UI is showing.
						String[] voiceCmdObj = voiceInfo.split(":");
						ArrayList<String> arr = new ArrayList<String>();
						for (int i = 0; i < voiceCmdObj.length; i++) {
							arr.add(voiceCmdObj[i]);
						}
						// cworld voice接受来的语音数据
						CworldController.getInstance().handlerVoiceResult(arr);
					}
				}
			}
		}
	}

}
