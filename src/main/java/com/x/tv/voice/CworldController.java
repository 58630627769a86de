/*
 * Runs the browser's voice control. A voice key or a phone session shows the hint, asks the page
 * for tag positions and starts a recogniser. Results from Android's recogniser, the cloud one or
 * the system voice service all reach handlerVoiceResult, either directly or as message 103 on the
 * main-thread handler. handlerVoiceResult tries, in order: video orders, tag numbers, list and
 * scroll orders, system orders, and last a link-text search on the page. State lives in statics
 * shared with the listeners and views: the browser activity, the activity in front, the hint and
 * tag views, the last matched keyword and URL, and flags for what is on screen.
 */
package com.x.tv.voice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrefen.player.audio.ui.CustomAudioPlayerActivity;
import com.pelrefen.player.image.ui.CustomPicturePlayerActivity;
import com.syvovio.system.voice.cloud.IVoiceCallback;
import com.syvovio.system.voice.cloud.VoiceBinderService;
import com.x.tv.BrowserBookmarksAdapterItem;
import com.x.tv.BrowserSettings;
import com.x.tv.BrowserStore;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.ui.BookmarkActivity;
import com.x.tv.ui.HistoryActivity;

import cworld.webkit.WebView;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.XVideoVoiceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voice control of the browser: holds the voice state shared by the listeners, views and
 * receivers, and turns recognised text into browser commands. One instance lives with the
 * browser activity.
 */
public class CworldController {

    /**
     * Action of the broadcasts to the voice device; the extras bit and data say what is asked.
     */
    private static final String TVTOUSB = "com.syvovio.dmt.itv.voicedetect.tvtousb";

    public enum CONTROLLER_TYPE {
        REMOTE_CONTROL,
        MICROPHONE_ARRAY
    }

    /**
     * Only in MICROPHONE_ARRAY mode does listening restart by itself after LISTEN_AGAIN_DELAY; a
     * phone session sets REMOTE_CONTROL.
     */
    public static CONTROLLER_TYPE mControllerType = CONTROLLER_TYPE.REMOTE_CONTROL;

    /**
     * True while the hint and tags are meant to show; drawTagOnly and showVoiceUI draw nothing
     * while it is false.
     */
    public static boolean VOICEUIISSHOWING = false;
    public static boolean PHONEVOICECONTROL = false;
    public static boolean CWORLDGOOGLEVOICEISOK = true;
    public static boolean CWORLDREADYRESPONEVOICEKEY = false;
    /**
     * True while an HTML5 video plays full screen; handlerVoiceResult then sends orders to
     * videoVoiceOperate, and drawTagOnly asks for no tags.
     */
    public static boolean mFullHTML5VideoFlag = false;
    public static boolean isENG = false;

    /** What the top of the screen shows; 300 is a web page. */
    public static int topShowFlag = 300;
    /**
     * Reset to 0 whenever a phone session starts.
     */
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
                    // The phone listens: the hint and the tags show, and the hint asks for the phone.
                    PHONEVOICECONTROL = true;
                    mControllerType = CONTROLLER_TYPE.REMOTE_CONTROL;
                    mVoiceErrorNum = 0;
                    // The phone texts are set only when the hint could be shown; showHintAndTags
                    // returns false while no controller exists.
                    if (showHintAndTags(getCurrentContext()) && mVoiceHelpHint != null) {
                        mVoiceHelpHint.setMicroTextId(R.string.cworld_help_hint_phone);
                        mVoiceHelpHint.setRobotTextId(R.string.cworld_robot_speak_phone);
                    }
                    break;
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

    /** How long the tags stay after the hint goes, so that a chosen one shows selected. */
    private static final int TAG_HIDE_DELAY = 500;
    /** In microphone-array mode, the pause before listening again. */
    private static final int LISTEN_AGAIN_DELAY = 1000;

    private static CworldController mCworldController = null;
    /**
     * The browser activity. The matchers read their resources through it, so they need a
     * controller built first.
     */
    private static Activity mActivity = null;
    /** The app's resumed activity, or null while none is. */
    private static Activity mTopActivity = null;
    private static Application.ActivityLifecycleCallbacks mTopTracker = null;
    private static SpeechRecognizer mSpeechRecognizer = null;
    private static TextToSpeech mTextToSpeech = null;
    /** Text waiting for the speech engine to be ready; null once stopped. */
    private static String mTextPlayString = null;
    private static VoiceSurfaceView mVoiceSurfaceView = null;
    /** The page that isSearchOrders / isOpenWebPageOrders matched. */
    private static String mMateUrl = "";
    private static XVideoVoiceProxy mVideoVoiceProxy = null;
    /**
     * Hands the system voice service's result on as what=103, an error as what=104, as the cloud
     * engine's are.
     */
    private static final IVoiceCallback mVoiceCallback = new IVoiceCallback.Stub() {
        @Override
        public void getresult(String result) {
            // getresult runs as a binder callback; the message moves the work to the main thread,
            // where the views are touched.
            Message msg = new Message();
            if (QuavaDorRecognitionListener.isResult(result)) {
                msg.what = 103;
                msg.obj = QuavaDorRecognitionListener.parseResult(result);
            } else {
                msg.what = 104;
                // parseError gives the text that case 104 shows in a toast.
                msg.obj = QuavaDorRecognitionListener.parseError(result);
            }
            mPhoneVoiceHandler.sendMessage(msg);
        }
    };
    /** The candidates of the order being handled. */
    private ArrayList<String> mResults = new ArrayList<String>();

    private static final Runnable mListenAgain = new Runnable() {
        @Override
        public void run() {
            // The mode is checked again when the runnable runs, so a switch to REMOTE_CONTROL
            // during the wait cancels the restart.
            if (mControllerType == CONTROLLER_TYPE.MICROPHONE_ARRAY && getCurrentContext() != null) {
                responseVoiceOnkey(getCurrentContext());
            }
        }
    };

    /**
     * Made by the browser activity; getInstance() returns it from then on. The recogniser is
     * Android's when the TV has one, else the cloud one.
     */
    public CworldController(Activity activity) {
        mActivity = activity;
        mCworldController = this;
        // Statics outlive the activity, so each new browser activity clears the views, proxy and
        // flags left by the previous one.
        mVoiceHelpHint = null;
        mVoiceSurfaceView = null;
        mVideoVoiceProxy = null;
        VOICEUIISSHOWING = false;
        mFullHTML5VideoFlag = false;
        topShowFlag = 300;
        // Only the language part counts, so en_US and en_GB both set isENG.
        isENG = "en".equals(Locale.getDefault().getLanguage());
        // Chosen once per activity: Android's recogniser when the platform reports one, else the
        // cloud listener.
        cworldRecognitionListener = SpeechRecognizer.isRecognitionAvailable(activity)
                ? new GoogleRecognitionListener() : new QuavaDorRecognitionListener();
        // The old tracker is removed first, so a second activity does not leave two trackers
        // writing mTopActivity.
        if (mTopTracker != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mTopTracker);
        }
        mTopTracker = new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                mTopActivity = a;
            }

            public void onActivityPaused(Activity a) {
                // Only the activity that set mTopActivity clears it, so a pause that arrives after
                // the next activity's resume does not wipe the newer value.
                if (mTopActivity == a) {
                    mTopActivity = null;
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(mTopTracker);
        // Bound now, so that the system voice service has connected by the first phone key.
        VoiceBinderService.getInstance(activity, mVoiceCallback);
        CWORLDREADYRESPONEVOICEKEY = true;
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
        // Controller always has a current tab, so only a missing controller gives null.
        return controller.getCurrentWebView();
    }

    /**
     * The browser activity.
     */
    public static Context getCurrentContext() {
        return mActivity;
    }

    /**
     * True when one of this app's screens is in front; with flag false, only the browser page
     * counts.
     */
    public static boolean isTopActivity(Context context, boolean flag) {
        // context is not read; the answer comes from the lifecycle tracker, e.g. with the bookmark
        // screen in front it is true for flag true and false for flag false.
        return mTopActivity != null && (flag || mTopActivity == mActivity);
    }

    /**
     * True when the top task's top activity belongs to this application.
     */
    public static boolean isTopPackage(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) gives only the front task, and later platform releases limit it to
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0 && tasksInfo.get(0).topActivity != null) {
            return context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * A voice-key press: shows the hint and the page's tags and starts the recogniser.
     */
    public static void responseVoiceOnkey(Context context) {
        if (!showHintAndTags(context)) {
            return;
        }
        // A listener that implements RecognitionListener is fed by a new Android SpeechRecognizer;
        // any other runs its own engine through VoiceEngineInit and VoiceEngineStart.
        if (cworldRecognitionListener instanceof RecognitionListener) {
            if (mSpeechRecognizer != null) {
                // The previous recogniser is destroyed first, so two never listen at once.
                mSpeechRecognizer.destroy();
            }
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            mSpeechRecognizer.setRecognitionListener((RecognitionListener) cworldRecognitionListener);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Up to three candidates come back for the matchers to look through.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
            mSpeechRecognizer.startListening(intent);
        } else {
            cworldRecognitionListener.VoiceEngineInit();
            cworldRecognitionListener.VoiceEngineStart();
        }
    }

    /** Shows the hint and asks for the page's tags; false while there is no browser. */
    private static boolean showHintAndTags(Context context) {
        if (mCworldController == null) {
            return false;
        }
        // Speech still being read and a pending automatic restart are stopped before a new listen.
        stopTextPlay();
        stopListenTimer();
        // A bookmark or history screen in front sets that list's order type; anything else,
        // including no screen of this app in front, counts as the web page, 300.
        topShowFlag = mTopActivity instanceof BookmarkActivity ? VoiceKeyMap.ORDER_BOOKMARK
                : mTopActivity instanceof HistoryActivity ? VoiceKeyMap.ORDER_HISTORY : 300;
        VOICEUIISSHOWING = true;
        initVoiceHelpHint(context);
        drawTagOnly();
        return true;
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
        // MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
        // plays.
        MediaPlayer player = MediaPlayer.create(context, R.raw.cworld_voice);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each play makes its own player and frees it when done, so repeated plays need no
                // shared player.
                mp.release();
            }
        });
        player.start();
    }

    /**
     * Shows the voice hint, unless it shows already.
     */
    public static void initVoiceHelpHint(Context context) {
        if (context == null) {
            return;
        }
        if (mVoiceHelpHint == null) {
            mVoiceHelpHint = new VoiceHelpHint(context);
        }
        if (!mVoiceHelpHint.isShowing()) {
            mVoiceHelpHint.showHelpHint();
        }
    }

    /**
     * Asks the engine for the tags of the page shown; it answers through XVoice.getTagCoords.
     */
    public static void drawTagOnly() {
        WebView webView = getCurrentWebView();
        // Tags are asked for only with the web page in front, the voice UI showing and no
        // full-screen video.
        if (webView != null && VOICEUIISSHOWING && topShowFlag == 300 && !mFullHTML5VideoFlag) {
            webView.getContentViewCore().requestTagCoords();
        }
    }

    /**
     * Stops the recogniser and hides the hint and the tags.
     */
    public static void stopVoiceListener() {
        // The listener is cancelled and the recogniser is destroyed and dropped, so the next voice
        // key builds a fresh one.
        cworldRecognitionListener.VoiceEngineCancel();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        VOICEUIISSHOWING = false;
        if (mCworldController != null) {
            mCworldController.hideNumberTagRightNow();
        }
    }

    public static void startListenTimer() {
        // Removing first keeps at most one restart pending, so a second call restarts the
        // one-second wait instead of queuing two.
        mPhoneVoiceHandler.removeCallbacks(mListenAgain);
        mPhoneVoiceHandler.postDelayed(mListenAgain, LISTEN_AGAIN_DELAY);
    }

    public static void stopListenTimer() {
        mPhoneVoiceHandler.removeCallbacks(mListenAgain);
    }

    /**
     * Cancels the pending tag redraws and ends any draw loop.
     */
    public static void setAllRealTimePaintFalse() {
        // Both listener kinds are stopped, whichever one is in use.
        GoogleRecognitionListener.stopTask();
        QuavaDorRecognitionListener.stopTask();
        VoiceSurfaceView.setLoop(false);
    }

    /**
     * "search X" (cworld_search_web_pattern): mMateString takes X, and the search URL of the
     * engine named first in X, else of the first engine, is kept for the order.
     */
    public static boolean isSearchOrders(String str) {
        // Cleared first, so a failed match leaves an empty keyword rather than the previous one.
        mMateString = "";
        Resources res = mActivity.getResources();
        // The order is lower-cased before matching, so the pattern and the engine names match only
        // in lower case.
        Matcher m = Pattern.compile(res.getString(R.string.cworld_search_web_pattern)).matcher(str.toLowerCase());
        if (!m.find()) {
            return false;
        }
        String keyword = m.group(1);
        String[] names = res.getStringArray(R.array.cworld_search_web_name);
        String[] urls = res.getStringArray(R.array.cworld_search_web_url);
        int engine = 0;
        for (int i = 0; i < names.length; i++) {
            // A name counts only when text follows it; e.g. with names ["web","news"], "newscats"
            // picks engine 1 and leaves "cats", while "news" alone stays as the keyword with
            // engine 0.
            if (keyword.startsWith(names[i]) && keyword.length() > names[i].length()) {
                engine = i;
                keyword = keyword.substring(names[i].length());
                break;
            }
        }
        mMateString = keyword;
        // %s is replaced by the URL-encoded keyword, e.g. "a b" goes in as "a%20b".
        mMateUrl = urls[engine].replace("%s", Uri.encode(keyword));
        return true;
    }

    /**
     * "open <site>" (cworld_systemorder_pattern) for a site of cworld_web_name: mMateString
     * takes its name, and its cworld_web_url is kept for the order.
     */
    public static boolean isOpenWebPageOrders(String str) {
        mMateString = "";
        Matcher m = Pattern.compile(mActivity.getString(R.string.cworld_systemorder_pattern)).matcher(str.toLowerCase());
        // The captured group must equal a site name exactly, after lower-casing.
        return m.find() && matchSite(m.group(1));
    }

    private static boolean matchSite(String site) {
        String[] names = mActivity.getResources().getStringArray(R.array.cworld_web_name);
        for (int i = 0; i < names.length; i++) {
            // cworld_web_name and cworld_web_url are parallel arrays: the name's index picks the
            // URL.
            if (names[i].equals(site)) {
                mMateString = site;
                mMateUrl = mActivity.getResources().getStringArray(R.array.cworld_web_url)[i];
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the text aloud, replacing what is being read.
     */
    public static void wholeTextPlay(String text) {
        Context context = getCurrentContext();
        if (context == null || text == null) {
            return;
        }
        // Stored before the engine check, so the init callback reads the newest text.
        mTextPlayString = text;
        if (mTextToSpeech == null) {
            // The engine starts asynchronously; the text is read once it is ready.
            mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // mTextPlayString is null when stopTextPlay ran before the engine was ready,
                    // and that cancels the pending read.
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

    /**
     * Tells what was heard and whether it was done; flag adds what can be said.
     */
    public static void VoiceToast(String voiceText, boolean ok, boolean flag) {
        Context context = getCurrentContext();
        if (context == null) {
            return;
        }
        // Inflated with no parent, since a toast view has none.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ((TextView) layout.findViewById(R.id.textView1)).setText(voiceText);
        ((TextView) layout.findViewById(R.id.textView2)).setText(ok ? R.string.cworld_robot_handling
                : R.string.cworld_robot_error);
        TextView hint = (TextView) layout.findViewById(R.id.textView3);
        hint.setText(R.string.browser_voice_operation_alert);
        hint.setVisibility(flag ? View.VISIBLE : View.GONE);
        ((ImageView) layout.findViewById(R.id.toastView)).setBackgroundResource(
                ok ? R.drawable.newbackground_selected : R.drawable.warning);
        // A new toast on every call, so a quick second order queues behind the first.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The command dispatcher: video orders in full-screen video; else a tag number, a list or
     * scroll order, a search or site order, and last a link's text.
     */
    public void handlerVoiceResult(ArrayList<String> results) {
        // A null list is treated as empty, which ends in the failure toast below.
        mResults = results != null ? results : new ArrayList<String>();
        String text = mResults.isEmpty() ? "" : mResults.get(0);
        if (mActivity == null) {
            return;
        }
        if (mResults.isEmpty()) {
            VoiceToast(text, false, true);
            return;
        }
        if (mFullHTML5VideoFlag) {
            VoiceToast(text, videoVoiceOperate(), false);
            return;
        }
        WebView webView = getCurrentWebView();
        // page needs both the web page in front and a WebView; tag and link matching use both.
        boolean page = topShowFlag == 300 && webView != null;
        VoiceKeyMap keyMap = new VoiceKeyMap(mActivity);
        // Tag numbers are offset by 101: with a count of 110, cmdObj 3 passes (103 < 110) and
        // opens tag "104"; when the check fails, the later branches are tried.
        if (page && keyMap.parseVoiceID(mResults)
                && keyMap.getCmdObj() + 100 < webView.getXVoice().getUITagsCounts()) {
            ContentViewCore.CoordsParamData point = webView.getXVoice().openUITag(
                    String.valueOf(keyMap.getCmdObj() + 101));
            if (mVoiceSurfaceView != null) {
                mVoiceSurfaceView.drawSelected(keyMap.getCmdObj());
            }
            // The tag's point is clicked as a mouse click would be.
            webView.getContentViewCore().mouseClick(point.x, point.y);
            VoiceToast(text, true, false);
        } else if (keyMap.parseComboKeys(mResults) && comboVoiceOperate(keyMap)) {
            VoiceToast(text, true, false);
        } else if (keyMap.systemVoiceOperate(mResults)) {
            // The return-home order closes whichever other screen of this app is in front, else
            // loads the home page.
            if (keyMap.getVoiceCmdString().equals(mActivity.getString(R.string.voice_system_return_main))) {
                if (mTopActivity != null && mTopActivity != mActivity) {
                    mTopActivity.finish();
                } else if (webView != null) {
                    webView.loadUrl(BrowserSettings.getInstance().getHomePage());
                }
            } else if (webView != null) {
                // mMateUrl holds the URL of the last search or site match.
                webView.loadUrl(mMateUrl);
            }
            // The toast shows voiceHitString, the candidate that matched, which need not be the
            // first.
            VoiceToast(voiceHitString, true, false);
        } else if (page) {
            // Last resort: the page is searched for a link with the first candidate's text.
            webView.getXVoice().setVoiceText(text);
            webView.getContentViewCore().searchAnchorNodes(text);
        } else {
            VoiceToast(text, false, true);
        }
    }

    /**
     * Bookmarks, history, page up and down; the item orders act on the bookmark or history list
     * in front.
     */
    private boolean comboVoiceOperate(VoiceKeyMap keyMap) {
        int type = keyMap.getCmdType();
        WebView webView = getCurrentWebView();
        if (type == VoiceKeyMap.ORDER_BOOKMARK || type == VoiceKeyMap.ORDER_HISTORY) {
            // Request code 1 equals BrowserActivity.REQUEST_PICK_URL, so the browser loads the URL
            // picked there.
            mActivity.startActivityForResult(new Intent(mActivity, type == VoiceKeyMap.ORDER_BOOKMARK
                    ? BookmarkActivity.class : HistoryActivity.class), 1);
            return true;
        }
        if (type == VoiceKeyMap.ORDER_UP || type == VoiceKeyMap.ORDER_DOWN) {
            // Scrolling applies only to the web page in front.
            if (topShowFlag != 300 || webView == null) {
                return false;
            }
            // 0 scrolls up, 1 down.
            webView.scrollWithDirection(type == VoiceKeyMap.ORDER_UP ? 0 : 1);
            return true;
        }
        // The remaining types act on item cmdObj of the list in front; with neither list screen in
        // front, or an index past the end, the order fails.
        boolean bookmarks = mTopActivity instanceof BookmarkActivity;
        ListView list = bookmarks ? (ListView) mTopActivity.findViewById(R.id.bookmarks_list)
                : mTopActivity instanceof HistoryActivity ? (ListView) mTopActivity.findViewById(R.id.list) : null;
        int index = keyMap.getCmdObj();
        if (list == null || index >= list.getCount()) {
            return false;
        }
        BrowserBookmarksAdapterItem item = (BrowserBookmarksAdapterItem) list.getItemAtPosition(index);
        // Types are compared with the context menu item ids, so VoiceKeyMap has to report those
        // ids for these orders.
        if (type == R.id.open_context_menu_id) {
            // performItemClick runs the click listener from showPages, which returns the URL and
            // closes the screen.
            list.performItemClick(null, index, list.getItemIdAtPosition(index));
        } else if (type == R.id.copy_url_context_menu_id) {
            ((ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                    ClipData.newPlainText(item.title, item.url));
        } else if (type == R.id.edit_context_menu_id && bookmarks) {
            // Edit is offered only for bookmarks; on the history screen it falls to the last
            // branch and fails.
            editBookmark(adapter(list), item);
        } else if (type == R.id.homepage_context_menu_id) {
            BrowserSettings.getInstance().setHomePage(item.url);
        } else if (type == R.id.save_to_bookmarks_menu_id) {
            BrowserStore.addBookmark(mActivity, String.valueOf(item.title), item.url);
        } else if (type == R.id.delete_context_menu_id || type == R.id.delete_all_context_menu_id) {
            // bookmarks picks the table, and a null url deletes all its rows.
            BrowserStore.delete(mActivity, bookmarks,
                    type == R.id.delete_context_menu_id ? item.url : null);
            if (type == R.id.delete_context_menu_id) {
                // The adapter is changed too, so the screen matches the database without
                // reloading.
                adapter(list).remove(item);
            } else {
                adapter(list).clear();
            }
        } else {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static ArrayAdapter<BrowserBookmarksAdapterItem> adapter(ListView list) {
        return (ArrayAdapter<BrowserBookmarksAdapterItem>) list.getAdapter();
    }

    /** Asks for the bookmark's new title and keeps it on OK. */
    private void editBookmark(final ArrayAdapter<BrowserBookmarksAdapterItem> adapter,
            final BrowserBookmarksAdapterItem item) {
        // Built on the list screen in front rather than on the browser activity, so the dialog
        // shows over the list.
        final EditText edit = new EditText(mTopActivity);
        edit.setSingleLine(true);
        edit.setText(item.title);
        edit.selectAll();
        new AlertDialog.Builder(mTopActivity)
                .setTitle(item.url)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        item.title = edit.getText().toString();
                        // The url is the key, and the time is left alone, so the row keeps its
                        // place.
                        BrowserStore.setBookmarkTitle(mActivity, item.url, item.title.toString());
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Pause, play, forward / back, go to N minutes and exit, for the full-screen video.
     */
    private boolean videoVoiceOperate() {
        if (mVideoVoiceProxy == null) {
            // The proxy is made on the first video order and kept until a new controller clears
            // it.
            mVideoVoiceProxy = XVideoVoiceProxy.createCworldVideoVoice(mActivity);
        }
        Pattern locate = Pattern.compile(mActivity.getString(R.string.cworld_seek_pattern_first));
        Pattern seek = Pattern.compile(mActivity.getString(R.string.cworld_seek_pattern_second));
        // The first candidate that forms any order wins, and later candidates are not tried.
        for (String result : mResults) {
            // Spaces are removed and the text is lower-cased, so the resource strings match only
            // when written without spaces.
            String order = result.replaceAll(" ", "").toLowerCase();
            Matcher m;
            if (order.equals(mActivity.getString(R.string.videopause).toLowerCase())) {
                mVideoVoiceProxy.pause();
            } else if (order.equals(mActivity.getString(R.string.videoplay).toLowerCase())) {
                mVideoVoiceProxy.start();
            } else if (order.equals(mActivity.getString(R.string.videoexit).toLowerCase())) {
                mVideoVoiceProxy.exitFullScreen();
            } else if ((m = locate.matcher(order)).find()) {
                // Group 1 is taken as minutes, e.g. 5 seeks to 300.
                mVideoVoiceProxy.seekTo(Integer.parseInt(m.group(1)) * 60);
            } else if ((m = seek.matcher(order)).find()) {
                // Anything other than "forward" seeks back.
                if (m.group(1).equals("forward")) {
                    mVideoVoiceProxy.seekForward();
                } else {
                    mVideoVoiceProxy.seekBackward();
                }
            } else {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the numbered tags at the given view points, over the page.
     */
    public void showVoiceUI(ArrayList<Integer> locationX, ArrayList<Integer> locationY) {
        WebView webView = getCurrentWebView();
        if (webView == null || !VOICEUIISSHOWING) {
            return;
        }
        // Copied into arrays, so later changes to the lists do not reach the view.
        Integer[] x = locationX.toArray(new Integer[0]);
        Integer[] y = locationY.toArray(new Integer[0]);
        // A pending removal is cancelled, so tags shown within TAG_HIDE_DELAY of a hide are not
        // wiped.
        mPhoneVoiceHandler.removeCallbacks(mRemoveTags);
        if (mVoiceSurfaceView == null) {
            // Drawn once its surface is created.
            mVoiceSurfaceView = new VoiceSurfaceView(mActivity, webView.getWidth(), webView.getHeight(), true);
            mVoiceSurfaceView.setDrawParams(x, y);
            mActivity.addContentView(mVoiceSurfaceView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mVoiceSurfaceView.setDrawParams(x, y);
            // An existing view redraws at once with the new points.
            mVoiceSurfaceView.run();
        }
    }

    private final Runnable mRemoveTags = new Runnable() {
        @Override
        public void run() {
            if (mVoiceSurfaceView != null) {
                mVoiceSurfaceView.clearDrawRightNow();
                ((ViewGroup) mVoiceSurfaceView.getParent()).removeView(mVoiceSurfaceView);
                mVoiceSurfaceView = null;
            }
        }
    };

    /** Hides the hint with its animation; the tags go a moment later. */
    public void hideNumberTag() {
        if (mVoiceHelpHint != null) {
            mVoiceHelpHint.destoryHelpHint();
        }
        // Two hides in a row queue two removals; the second finds null and does nothing.
        mPhoneVoiceHandler.postDelayed(mRemoveTags, TAG_HIDE_DELAY);
    }

    /** Hides the hint at once; the tags go a moment later. */
    public void hideNumberTagRightNow() {
        if (mVoiceHelpHint != null) {
            mVoiceHelpHint.destroyHelpHintRightNow();
        }
        mPhoneVoiceHandler.postDelayed(mRemoveTags, TAG_HIDE_DELAY);
    }

    /** Tells the voice device to switch its microphone on (data 1) or off (data 0). */
    private void sendMicControl(int data) {
        Intent it = new Intent(TVTOUSB);
        // Here bit 0 carries data 1 or 0, while sendBroadcastVoiceOff sends bit 1 with data 2.
        it.putExtra("bit", 0);
        it.putExtra("data", data);
        if (getCurrentContext() != null) {
            getCurrentContext().sendBroadcast(it);
        }
    }

    public void sendBroadcastMicControlOn() {
        sendMicControl(1);
    }

    public void sendBroadcastMicControlOff() {
        sendMicControl(0);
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

    /** Listens through the system voice service; the result comes to mVoiceCallback. */
    public void startChiqVoiceListening() {
        // Uses the same callback as the constructor, so the answer arrives as message 103 or 104.
        VoiceBinderService.getInstance(mActivity, mVoiceCallback).starvoice();
    }

    /**
     * @return 6 when no local media plays, 2 for pictures, 3 for music
     */
    public int isLocalMediaActive() {
        // Decided from the activity in front; none, or any other, gives 6.
        if (mTopActivity instanceof CustomPicturePlayerActivity) {
            return 2;
        }
        return mTopActivity instanceof CustomAudioPlayerActivity ? 3 : 6;
    }

    /** The first candidate, spaces removed and in lower case. */
    private String heard() {
        // The same normalisation as videoVoiceOperate, so names and titles compare without spaces
        // or case.
        return mResults.isEmpty() ? "" : mResults.get(0).replaceAll(" ", "").toLowerCase();
    }

    /** No link matched: a site's name alone (cworld_web_name) opens it. */
    public boolean instructionMatchingSecond() {
        // The whole first candidate must equal a site name, with no other words around it.
        if (!matchSite(heard()) || getCurrentWebView() == null) {
            return false;
        }
        getCurrentWebView().loadUrl(mMateUrl);
        return true;
    }

    /** No link or site matched: a bookmark's title opens its page. */
    public boolean instructionMatchingThird() {
        // The first bookmark whose title, with spaces removed and lower-cased, equals the heard
        // text wins, in the order bookmarks were added.
        for (BrowserBookmarksAdapterItem item : BrowserStore.getBookmarks(mActivity)) {
            if (String.valueOf(item.title).replaceAll(" ", "").toLowerCase().equals(heard())
                    && getCurrentWebView() != null) {
                getCurrentWebView().loadUrl(item.url);
                return true;
            }
        }
        return false;
    }

    /** Nothing else matched: on a page of the read-aloud list, the page is read aloud. */
    public boolean instructionMatchingFourth() {
        WebView webView = getCurrentWebView();
        if (webView == null || !CworldBlackList.isVoiceReadPageUrl(webView.getUrl())) {
            return false;
        }
        webView.getContentViewCore().requestVoicePlayStrings();
        return true;
    }
}
