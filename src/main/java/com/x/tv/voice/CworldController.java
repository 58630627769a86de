package com.x.tv.voice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.x.tv.Controller;
import com.x.tv.R;

import cworld.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice control of the browser: holds the voice state shared by the listeners, views and
 * receivers, and turns recognised text into browser commands. One instance lives with the
 * browser activity.
 */
public class CworldController {

    private static final String TVTOUSB = "com.syvovio.dmt.itv.voicedetect.tvtousb";

    public enum CONTROLLER_TYPE {
        REMOTE_CONTROL,
        MICROPHONE_ARRAY
    }

    public static CONTROLLER_TYPE mControllerType = CONTROLLER_TYPE.REMOTE_CONTROL;

    public static boolean VOICEUIISSHOWING = false;
    public static boolean PHONEVOICECONTROL = false;
    public static boolean CWORLDGOOGLEVOICEISOK = true;
    public static boolean CWORLDREADYRESPONEVOICEKEY = false;
    public static boolean mFullHTML5VideoFlag = false;
    public static boolean isENG = false;

    /** What the top of the screen shows; 300 is a web page. */
    public static int topShowFlag = 300;
    public static int mVoiceErrorNum = 0;

    /** The keyword or site that isSearchOrders / isOpenWebPageOrders took from the order. */
    public static String mMateString = "";
    /** The spoken candidate that matched a system order. */
    public static String voiceHitString = "";

    public static VoiceHelpHint mVoiceHelpHint = null;

    /**
     * The recogniser's listener. Until one is chosen it is the base class, which does nothing.
     */
    public static CworldRecognitionListener cworldRecognitionListener = new CworldRecognitionListener();

    /**
     * On the UI thread. 101: a phone voice session starts; 103: obj is the ArrayList<String> of
     * recognised candidates; 104: obj is an error text to show.
     */
    public static final Handler mPhoneVoiceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    throw new UnsupportedOperationException();
                case 103:
                    if (getInstance() != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<String> results = (ArrayList<String>) msg.obj;
                        getInstance().handlerVoiceResult(results);
                    }
                    break;
                case 104:
                    if (getCurrentContext() != null) {
                        QuavaDorRecognitionListener.VoiceToast((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static CworldController mCworldController = null;
    private static Activity mActivity = null;
    private static SpeechRecognizer mSpeechRecognizer = null;
    private static TextToSpeech mTextToSpeech = null;
    /** Text waiting for the speech engine to be ready; null once stopped. */
    private static String mTextPlayString = null;

    /**
     * Made by the browser activity; getInstance() returns it from then on.
     */
    public CworldController(Activity activity) {
        mActivity = activity;
        mCworldController = this;
    }

    public static CworldController getInstance() {
        return mCworldController;
    }

    public static Controller getController() {
        return Controller.getBrowserController();
    }

    /**
     * The current tab's WebView, or null when there is no controller or tab.
     */
    public static WebView getCurrentWebView() {
        Controller controller = getController();
        if (controller == null) {
            return null;
        }
        return controller.getCurrentWebView();
    }

    /**
     * The browser activity.
     */
    public static Context getCurrentContext() {
        return mActivity;
    }

    public static boolean isTopActivity(Context context, boolean flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * True when the top task's top activity belongs to this application.
     */
    public static boolean isTopPackage(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0 && tasksInfo.get(0).topActivity != null) {
            return context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }

    public static void responseVoiceOnkey(Context context) {
        throw new UnsupportedOperationException();
    }

    public static SpeechRecognizer getSpeechRecognizer() {
        return mSpeechRecognizer;
    }

    public static void setSpeechRecognizer(SpeechRecognizer speechRecognizer) {
        mSpeechRecognizer = speechRecognizer;
    }

    /**
     * Plays the short sound that tells the user to speak.
     */
    public static void playVoiceNotice() {
        Context context = getCurrentContext();
        if (context == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, R.raw.cworld_voice);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public static void initVoiceHelpHint(Context context) {
        throw new UnsupportedOperationException();
    }

    public static void drawTagOnly() {
        throw new UnsupportedOperationException();
    }

    public static void stopVoiceListener() {
        throw new UnsupportedOperationException();
    }

    public static void startListenTimer() {
        throw new UnsupportedOperationException();
    }

    public static void stopListenTimer() {
        throw new UnsupportedOperationException();
    }

    public static void setAllRealTimePaintFalse() {
        throw new UnsupportedOperationException();
    }

    public static boolean isSearchOrders(String str) {
        throw new UnsupportedOperationException();
    }

    public static boolean isOpenWebPageOrders(String str) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the text aloud, replacing what is being read.
     */
    public static void wholeTextPlay(String text) {
        Context context = getCurrentContext();
        if (context == null || text == null) {
            return;
        }
        mTextPlayString = text;
        if (mTextToSpeech == null) {
            // The engine starts asynchronously; the text is read once it is ready.
            mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS && mTextToSpeech != null
                            && mTextPlayString != null) {
                        mTextToSpeech.speak(mTextPlayString, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });
        } else {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Stops reading aloud, including text still waiting for the engine.
     */
    public static void stopTextPlay() {
        mTextPlayString = null;
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
    }

    public static void VoiceToast(String voiceText, boolean ok, boolean flag) {
        throw new UnsupportedOperationException();
    }

    public void handlerVoiceResult(ArrayList<String> results) {
        throw new UnsupportedOperationException();
    }

    public void showVoiceUI(ArrayList<Integer> locationX, ArrayList<Integer> locationY) {
        throw new UnsupportedOperationException();
    }

    public void hideNumberTag() {
        throw new UnsupportedOperationException();
    }

    public void hideNumberTagRightNow() {
        throw new UnsupportedOperationException();
    }

    public void sendBroadcastMicControlOn() {
        throw new UnsupportedOperationException();
    }

    public void sendBroadcastMicControlOff() {
        throw new UnsupportedOperationException();
    }

    /**
     * Tells the voice device that listening is over, with the same action and extras the
     * recognition listeners send.
     */
    public void sendBroadcastVoiceOff() {
        Intent it = new Intent();
        it.setAction(TVTOUSB);
        it.putExtra("bit", 1);
        it.putExtra("data", 2);
        Context context = getCurrentContext();
        if (context != null) {
            context.sendBroadcast(it);
        }
    }

    public void startChiqVoiceListening() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return 6 when no local media plays, 2 for pictures, 3 for music
     */
    public int isLocalMediaActive() {
        throw new UnsupportedOperationException();
    }

    public boolean instructionMatchingSecond() {
        throw new UnsupportedOperationException();
    }

    public boolean instructionMatchingThird() {
        throw new UnsupportedOperationException();
    }

    public boolean instructionMatchingFourth() {
        throw new UnsupportedOperationException();
    }
}
