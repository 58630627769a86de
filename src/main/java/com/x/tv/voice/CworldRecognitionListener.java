/*
 * Base for the voice engine and hint-UI hooks; every method is an empty no-op, so callers can
 * invoke any of them on any listener, and subclasses such as GoogleRecognitionListener override
 * only the ones they need.
 */
package com.x.tv.voice;

import android.view.View;

public class CworldRecognitionListener {

    public void VoiceEngineInit(){

    }

    public void closeMicroPhone() {

    }

    public void VoiceEngineStart() {

    }

    public void exitVoiceViewRightNow() {

    }

    public void VoiceEngineStop() {

    }

    public void VoiceEngineRelease() {

    }

    public void VoiceEngineCancel() {

    }

    public void showVoiceHelpHintAndTag() {
    }

    public void  hideVoiceHelpHint() {

    }

    public void sendBroadcastVoiceOff() {

    }

    public void showVoiceHelpHintAndTag(int wait){

    }

	public void setVoiceHintKeyEvent(View mVoiceHelpHint) {

	}
}
