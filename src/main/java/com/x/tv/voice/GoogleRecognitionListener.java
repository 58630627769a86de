/*
 * Turns Android SpeechRecognizer callbacks into the browser's voice UI, sharing state through
 * CworldController's static fields. onReadyForSpeech resets the session flags, and the speech
 * begin and end callbacks update the microphone status. Each session then ends in either onResults
 * or onError, and both destroy and clear the controller's shared recognizer and switch mic control
 * off. Results are filtered or lowercased, then passed to handlerVoiceResult and logged; errors
 * become a toast. A static timer and handler redraw the number tags after a delay, and a key
 * listener lets Back cancel listening.
 */
package com.x.tv.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.x.tv.R;
import com.x.tv.acquisition.BrowserDataAcquisition;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleRecognitionListener extends CworldRecognitionListener implements RecognitionListener {

    private final static String LOGTAG = "CworldRecognitionListener";
    private String errorMessage = "";
    /**
     * onReadyForSpeech sets this false and onResults sets it true; onError shows its toast only
     * while it is false, so an error that follows results in the same session stays silent.
     */
    private boolean responseSuccess = false;
    private boolean userStartSpeak = false;
    /**
     * Cached in onReadyForSpeech; sendBroadcastVoiceOff falls back to the controller's current
     * context while this is still null.
     */
    private Context currentContext;

    private Animation operatingAnim;
    private static int waveLeft = 0;
    /**
     * Static, so it is shared by all instances; startTask cancels any pending timer, which leaves
     * at most one tag redraw scheduled at a time.
     */
    private static Timer redrawTagTimer;
    private static final String TVTOUSB = "com.syvovio.dmt.itv.voicedetect.tvtousb";

    /**
     * 计时器到期后取消计时器并重绘数字标签
     **/
    static final Handler redrawTagHandler = new Handler() {
        // Timer threads post here, so drawTagOnly runs on this Handler's looper thread rather than
        // on the timer thread. The timer is cleared first, so a later startTask does not cancel a
        // timer that has already fired.
        @Override
        public void handleMessage(Message msg) {
            if (redrawTagTimer != null) {
                redrawTagTimer.cancel();
                redrawTagTimer = null;
            }
            CworldController.drawTagOnly();
        }
    };

    @Override
    public void onBeginningOfSpeech() {
        Log.d(LOGTAG, "onBeginningOfSpeech");
        userStartSpeak = true;
        if (CworldController.mVoiceHelpHint != null) {
            /** 设置麦克风变化状态 **/
            CworldController.mVoiceHelpHint.setVoiceStatus(401);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        Log.d(LOGTAG, "onEndOfSpeech");
        if (CworldController.mVoiceHelpHint != null) {
            /** 设置麦克风变化状态 **/
            CworldController.mVoiceHelpHint.setVoiceStatus(402);
        }
        // Voice-off is broadcast as soon as speech ends, before onResults or onError arrives.
        this.sendBroadcastVoiceOff();
    }

    @Override
    public void onError(int error) {
        Log.d(LOGTAG, "onError:" + String.valueOf(error));
        if (CworldController.mVoiceHelpHint != null) {
            /** 设置麦克风变化状态 **/
            CworldController.mVoiceHelpHint.setVoiceStatus(403);
        }
        errorMessage = "";
        // Error codes not listed here leave errorMessage empty, so the toast then shows only the
        // ERROR_AGAIN text appended below.
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_AUDIO);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_CLIENT);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_INSUFFICIENT_PERMISSIONS);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_NETWORK);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_NETWORK_TIMEOUT);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_NO_MATCH);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_RECOGNIZER_BUSY);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_SERVER);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = CworldController.getCurrentContext().getResources().getString(R.string.ERROR_SPEECH_TIMEOUT);
                break;
        }

        // destroy is wrapped in try so a failure there cannot skip the cleanup below; the
        // recognizer reference is cleared in either case.
        try {
            if (CworldController.getSpeechRecognizer() != null)
                CworldController.getSpeechRecognizer().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CworldController.setSpeechRecognizer(null);
        errorMessage += CworldController.getCurrentContext().getResources().getString(R.string.ERROR_AGAIN);
        sendBroadcastVoiceOff();
        // Uses exitVoiceView, which calls hideNumberTag, while onResults uses
        // hideNumberTagRightNow.
        exitVoiceView();
        CworldController.getInstance().sendBroadcastMicControlOff();
        if (!responseSuccess) {
            VoiceToast(errorMessage);
        }

    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d(LOGTAG, "onEvent");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.d(LOGTAG, "onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.d(LOGTAG, "onReadyForSpeech");
        CworldController.playVoiceNotice();
        if (CworldController.mVoiceHelpHint != null) {
            // 显示导航文字
            CworldController.mVoiceHelpHint.setRobotTextId(R.string.cworld_robot_speak);
            // 设置麦克风变化状态
            CworldController.mVoiceHelpHint.setVoiceStatus(403);
        }
        // These per-session flags are reset here because the same listener instance can serve
        // several sessions.
        responseSuccess = false;
        userStartSpeak = false;
        currentContext = CworldController.getCurrentContext();
        // While the full-screen HTML5 video flag is set, the hint view is rebuilt against the
        // current context.
        if (CworldController.mFullHTML5VideoFlag) {
            // 初始化语音viewHelpHint
            CworldController.initVoiceHelpHint(currentContext);
        }
        CworldController.CWORLDGOOGLEVOICEISOK = true;
    }

    @Override
    public void onResults(Bundle results) {
        Log.d(LOGTAG, "onResults");
        boolean error = false;
        responseSuccess = true;
        String text = new String();

        ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // In non-English mode, candidates containing "sina" are removed, and i-- re-checks the
        // slot that the removal shifted down. For example, ["a sina", "b"] removes index 0, i goes
        // to -1 and then to 0, and "b" is checked. In English mode each candidate is lowercased in
        // place.
        if (!CworldController.isENG) {
            for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).contains("sina")){
                    data.remove(i);
                    i--;
                }
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                String tempString = data.get(i);
                    data.set(i, tempString.toLowerCase());
            }
        }

        // The tag UI is hidden immediately, before the result is dispatched.
        exitVoiceViewRightNow();
        CworldController.getInstance().sendBroadcastMicControlOff();
        try {
            if (CworldController.getSpeechRecognizer() != null)
                CworldController.getSpeechRecognizer().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CworldController.setSpeechRecognizer(null);
        if (!error) {
            CworldController.getInstance().handlerVoiceResult(data);
        }

        // The list is logged with the flag true; the broadcast receiver logs its single command
        // string with false.
        BrowserDataAcquisition mBrowserDataAcquisition = new BrowserDataAcquisition(CworldController.getCurrentContext());
        mBrowserDataAcquisition.onVoiceControlLogUp(data, true);
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    /**
     * The action is TVTOUSB with extras bit=1 and data=2; if neither the cached context nor the
     * controller context is available, nothing is sent.
     */
    @Override
    public void sendBroadcastVoiceOff() {
        Intent it = new Intent();
        it.setAction(TVTOUSB);
        it.putExtra("bit", 1);
        it.putExtra("data", 2);
        if (currentContext == null)
            currentContext = CworldController.getCurrentContext();
        if (currentContext != null) {
            currentContext.sendBroadcast(it);
        }
    }

    @Override
    public void exitVoiceViewRightNow() {
        // The VOICEUIISSHOWING guard makes repeated calls no-ops until the UI is shown again.
        if (CworldController.VOICEUIISSHOWING) {
            CworldController.VOICEUIISSHOWING = false;
            CworldController.getInstance().hideNumberTagRightNow();
        }
    }

    /**
     * A static variant that hides the tags through hideNumberTag instead of the immediate version.
     */
    public static void exitVoiceView() {
        if (CworldController.VOICEUIISSHOWING) {

            CworldController.VOICEUIISSHOWING = false;
            CworldController.getInstance().hideNumberTag();
        }
    }

    /**
     * 语音错误提示
     */
    public void VoiceToast(String errorString) {
        // 显示导航文字
        if (CworldController.mVoiceHelpHint != null) {
            CworldController.mVoiceHelpHint.setRobotTextString(errorString);
        }
        // The current context is cast to Activity to inflate toast_layout; only textView1 receives
        // the message, and toastView gets the warning drawable.
        Context con = CworldController.getCurrentContext();
        LayoutInflater inflater = ((Activity) con).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) ((Activity) con).findViewById(R.id.toast_layout_root));
        TextView text1 = (TextView) layout.findViewById(R.id.textView1);
        TextView view = (TextView) layout.findViewById(R.id.textView2);
        TextView view1 = (TextView) layout.findViewById(R.id.textView3);
        text1.setText(errorString);
        ImageView toastView = (ImageView) layout.findViewById(R.id.toastView);
        toastView.setBackgroundResource(R.drawable.warning);
        // A custom-view Toast, so the inflated layout replaces the default text toast for
        // LENGTH_LONG.
        Toast toast = new Toast(con);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 为语音页面设置key监听事件
     *
     * @param voiceHintView
     */
    @Override
    public void setVoiceHintKeyEvent(View voiceHintView) {
        // Only a Back key-up is handled and consumed by returning true. Back key-down and all
        // other keys return false and pass through. The teardown broadcasts voice-off, stops the
        // listener, resets the error count and mode, then turns mic control and real-time painting
        // off.
        voiceHintView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isResult = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            sendBroadcastVoiceOff();
                            CworldController.stopVoiceListener();
                            CworldController.mVoiceErrorNum = 0;// 将错误次数清零
                            CworldController.mControllerType = CworldController.CONTROLLER_TYPE.REMOTE_CONTROL;
                            CworldController.getInstance().sendBroadcastMicControlOff();
                            CworldController.getInstance().setAllRealTimePaintFalse();
                            isResult = true;
                        }
                        break;
                }
                return isResult;
            }
        });
    }

    @Override
    public void closeMicroPhone() {
        // Full teardown: it stops the listen timer, resets the error count, returns to
        // remote-control mode, marks Google voice as ready, turns mic control off and stops the
        // listener.
        CworldController.stopListenTimer();
        CworldController.mVoiceErrorNum = 0;// 将错误次数清零
        CworldController.mControllerType = CworldController.CONTROLLER_TYPE.REMOTE_CONTROL;
        CworldController.CWORLDGOOGLEVOICEISOK = true;
        CworldController.getInstance().sendBroadcastMicControlOff();
        CworldController.stopVoiceListener();
        CworldController.setAllRealTimePaintFalse();
    }

    @Override
    public void hideVoiceHelpHint() {
        if (CworldController.VOICEUIISSHOWING) {

            CworldController.VOICEUIISSHOWING = false;
            CworldController.getInstance().hideNumberTagRightNow();
        }
    }

    /**
     * The threshold is 6: with mVoiceErrorNum at 6 the microphone is closed and true is returned,
     * and at 5 nothing happens.
     */
    private boolean shouldCloseMicroPhone() {
        if (CworldController.mVoiceErrorNum >= 6) {
            closeMicroPhone();
            return true;
        }
        return false;
    }

    /**
     * Cancels any pending timer first, so only the latest wait counts: startTask(1500) followed by
     * startTask(500) within that time gives one redraw after 500 ms. The task only posts an empty
     * message, so the redraw itself happens in redrawTagHandler.
     */
    static void startTask(int wait) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                redrawTagHandler.sendMessage(message);
            }
        };
        if (redrawTagTimer != null) {
            redrawTagTimer.cancel();
            redrawTagTimer = null;
        }
        // A daemon timer, so a pending redraw does not keep the process's timer thread alive on
        // its own.
        redrawTagTimer = new Timer(true);
        redrawTagTimer.schedule(task, wait);
    }

    public static void stopTask() {
        if (redrawTagTimer != null) {
            redrawTagTimer.cancel();
            redrawTagTimer = null;
        }
    }

    @Override
    public void showVoiceHelpHintAndTag() {
        // The default tag redraw delay is 1500 ms.
        startTask(1500);
    }

    @Override
    public void showVoiceHelpHintAndTag(int wait) {
        startTask(wait);
    }
}
