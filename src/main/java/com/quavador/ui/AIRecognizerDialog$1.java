package com.quavador.ui;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.AILog;
import com.quavador.common.JSONResultParser;
import com.quavador.speech.SpeechListener;
import com.quavador.speech.SpeechReadyInfo;

final class AIRecognizerDialog$1 implements SpeechListener {
    private AIRecognizerDialog dialog;

    private  AIRecognizerDialog$1(AIRecognizerDialog recognizerDialog) {
        this.dialog = recognizerDialog;
    }

    AIRecognizerDialog$1(AIRecognizerDialog recognizerDialog, byte b) {
        this(recognizerDialog);
    }

    @Override
    public final void onStart() {
        // 不需要反馈该事件
    }

    @Override
    public final void onInit(int status) {
        if (status == 0) {
            AILog.debug(AIRecognizerDialog.TAG, "init ok callback in QuavaDorListenerImpl");
        }else{
            dialog.dialog.showInitError();
        }
        if (dialog.listener != null) {
            dialog.listener.onInit(status);
        }
    }

    @Override
    public final void onError(AIError error) {
        dialog.dialog.showError(error);
        if (dialog.listener != null) {
            dialog.listener.onError(error);
        }
    }

    @Override
    public final void onResult(AIResult result) {
        if (result.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
            if (dialog.listener != null){
                dialog.listener.onResults(result);
            }

            JSONResultParser _jrp_ = new JSONResultParser((String) result.getResultObject());

            if (result.isLast()) {
                if (!TextUtils.isEmpty(_jrp_.getRec())) {
                    dialog.dialog.showResult();
                }else{
                    if (AIRecognizerDialog.params.getRTMode() == 0) {
                        dialog.dialog.showError(new AIError(70904));
                    }else{
                        dialog.dialog.showResult();
                    }
                }
            }
        }
    }

    @Override
    public final void onVolumeChanged(float mFingerVolum) {
        dialog.dialog.updateVolume(mFingerVolum);
    }

    @Override
    public final void onBuffer(byte[] dataArray, long dataLen) {
        // 不需要反馈该事件
    }

    @Override
    public final void onSpeechEnd() {
        dialog.dialog.showSpeechEnd();
    }

    @Override
    public final void onReady(SpeechReadyInfo object) {
        synchronized (dialog.lock) {
            dialog.dialog.showReady();
        }
    }
}
