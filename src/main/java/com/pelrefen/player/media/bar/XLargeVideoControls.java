/*
 * Builds the full-screen video control overlay out of several popup windows: a bottom control bar
 * with a seek bar and a time label, a title strip, a volume slider, a pause-state window, a
 * three-field hour/minute/second entry window, and an exit dialog. Key, touch, hover and seek-bar
 * callbacks edit that on-screen state, and then call seekTo, start, pause or stop. One Handler
 * carries the self-rescheduling refresh of the seek bar and time text and the delayed auto-hide of
 * the bar. Most user actions cancel that hide message and post it again with a 5000 delay. The
 * fields mCurrentTime, mDuration, mDirection, isInTouchMode and countDown decide when a periodic
 * refresh may overwrite the bar, so that a user's scrub is not undone by the next refresh.
 */
package com.pelrefen.player.media.bar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.x.tv.R;

/**
 * Extends VideoControls and overrides its show, dismiss, progress and key handling, reusing the
 * base class's popup windows and views and its player calls (getCurrentPosition, seekTo, start,
 * pause, stop).
 */
public class XLargeVideoControls extends VideoControls {
    /**
     * Created lazily on the first showPinPointWin and then reused, so the ten view fields below
     * stay bound to one inflated layout.
     */
    private PopupWindow mPinpointWin;
    /**
     * The three fields hold two-digit text that seekToInputTime turns into a time as (hour * 60 +
     * min) * 60 + sec.
     */
    private TextView inputHour, inputMin, inputSec; //Input Time Atom
    private ImageView inputHourUpArrow, inputHourDownArrow;
    private ImageView inputMinUpArrow, inputMinDownArrow;
    private ImageView inputSecUpArrow, inputSecDownArrow;
    /**
     * Formatted duration, rebuilt only when the reported duration changes. It falls back to
     * "00:00:00" when the formatter gives null or empty text.
     */
    private String mDurationStr;

    /**
     * Counts DPAD_LEFT/RIGHT key-downs since the last key-up. A value of 1 at key-up means a
     * single press, which takes a fixed jump. Anything higher means the key was held and the bar
     * was stepped.
     */
    private int countDown = 0;

    /**
     * Rebuilt on every BACK press that finds no popup open, and dismissed by a second BACK press,
     * by dismiss() or by either of its buttons.
     */
    private Dialog mExitDialog;

    /**
     * Every volume read and write in this class goes through this one stream, so the slider and
     * the system volume stay in step.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds this object. Posting a message here therefore moves UI work onto that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaBarConstantDefine.MSG_HIDE_CONTROLBAR:
                    dismiss();
                    break;
                case MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME:
                    // setProgress returns 0 whenever it skips an update. The delay below then
                    // becomes a full 1000.
                    int pos = setProgress();
                    mHandler.removeMessages(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
                    // The refresh only reschedules itself while no drag or held-key scrub is in
                    // progress and playback is running. Otherwise the chain stops until show() or
                    // refreshSeekBarAndTime posts it again.
                    if (!isInTouchMode) {
                        if (isPlaying()) {
                            //@define the min time update interval
                            final int minInterval = 1000;
                            // Aligns the next tick to the next multiple of 1000 of the position.
                            // For example, a position of 2300 gives 2300 % 1000 = 300, so the next
                            // refresh comes after 700.
                            mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME, (minInterval - (pos % minInterval)));
                        }
                    }
                    break;
                case MediaBarConstantDefine.MSG_SHOW_PAUSE_STATE:
                    showPauseStateWin();
                    break;
                case MediaBarConstantDefine.MSG_HIDE_PAUSE_STATE:
                    dismissPauseStateWin();
                    break;
                default:
                    break;
            }
        }
    };

    public XLargeVideoControls(Context context, View view) {
        super(context, view);
    }


    /**
     * Forces the seek bar to the fixed step count. All the progress/time conversions in this class
     * scale by getMax(), so every conversion uses the same range.
     */
    protected void init() {
        super.init();
        if (mSeekBar != null) {
            if (mSeekBar.getMax() != MediaBarConstantDefine.XLARGEVIDEO_SEEKBAR_MAXSTEP) {
                mSeekBar.setMax(MediaBarConstantDefine.XLARGEVIDEO_SEEKBAR_MAXSTEP);
            }
        }
        FrameLayout mParentLayout = (FrameLayout) mBottomControlBarView.findViewById(R.id.xLargeMediaControlBarLayout);
        // Fades only the bar's background drawable and leaves the child views opaque.
        mParentLayout.getBackground().setAlpha(MediaBarConstantDefine.XLARGEVIDEO_CONTROLBAR_BACKALPHA);
    }

    /**
     * A timeout of 0 shows the bar without starting the refresh loop or the auto-hide timer. Any
     * other value starts both.
     */
    public void show(int timeout_ms) {

        if (mParentView != null) {
            // Takes a fresh position first, so the jump filter in setProgress compares against the
            // current value and not a stale one.
            mCurrentTime = getCurrentPosition();
            setProgress();

            if (mBottomControlBarWin != null) {
                mBottomControlBarWin.setContentView(mBottomControlBarView);
            } else {
                mBottomControlBarWin = new PopupWindow(mBottomControlBarView);
            }
            // The cast uses the context from before the reassignment below, so mContext must be an
            // Activity when this runs.
            Activity activity = (Activity) mContext;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // From here on, mContext is the context of the parent view that the popups anchor to.
            mContext = mParentView.getContext();

            mBottomControlBarWin.setWidth(dm.widthPixels);
            // The bar height scales with the screen at 105 px per 720 px of height. On a 1080 px
            // tall display it is 105 * 1080 / 720 = 157.
            int popHeight = (105 * dm.heightPixels) / 720;
            mBottomControlBarWin.setHeight(popHeight);
            mBottomControlBarWin.setOutsideTouchable(false);
            try {
                mBottomControlBarWin.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing the old hide message before posting a new one keeps exactly one pending, so
            // repeated show() calls push the deadline back instead of stacking hides.
            if (mHandler != null) {
                if (timeout_ms != 0) {
                    mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
                    mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                    mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, timeout_ms);
                }
            }
            //Show VideoTitle
            showVideoTitleWin();
        }
    }

    /**
     * The base dismissal runs first. The volume window and the exit dialog, which this subclass
     * owns, are then closed so that none of them stays on screen without the bar.
     */
    public void dismiss() {
        super.dismiss();
        //Dismiss Volume Adjust SeekBar
        if (mVolumeAdjustWin != null && mVolumeAdjustWin.isShowing()) {
            mVolumeAdjustWin.dismiss();
        }
        // dismiss() is also triggered by the auto-hide message, so an open exit dialog closes when
        // the bar times out.
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
    }

    /**
     * Closes only the time-entry window. The bar and its timers are left untouched.
     */
    public void dismissPinPointWin() {
        if (mPinpointWin != null) {
            if (mPinpointWin != null && mPinpointWin.isShowing()) {
                mPinpointWin.dismiss();
            }
        }
    }

    /**
     * Null-safe, so callers can ask before the pause window has ever been created.
     */
    public boolean stateWinIsShowing() {
        return mPauseStateWin == null ? false : mPauseStateWin.isShowing();
    }

    public boolean pinpointWinIsShowing() {
        return mPinpointWin == null ? false : mPinpointWin.isShowing();
    }

    /**
     * Derives the label from where the seek bar thumb sits, not from the player. This lets a drag
     * show its target before the seek completes.
     */
    private void setCurTimeInTouchMode() {
        String curTimeStr;
        int currentTime = 0;
        if (mSeekBar != null) {
            if (mSeekBar.getMax() > 0) {
                // The conversion is duration * progress / max. With a duration of 3600, progress
                // 250 and max 1000, it gives 900.
                currentTime = (mDuration * mSeekBar.getProgress()) / mSeekBar.getMax();
            }
        }
        curTimeStr = stringForTime(currentTime);
        textPlayTime.setText(curTimeStr + "/" + mDurationStr);
    }

    /**
     * Reads the player, pushes position and duration to mPlayerUi, and moves the bar and time
     * label unless a scrub or a recent seek says not to. It returns the accepted position, or 0
     * when nothing was applied.
     */
    public int setProgress() {

        int position = getCurrentPosition();
        // Position updates go to mPlayerUi only during playback.
        if (isPlaying()) {
            mPlayerUi.onUpdatePosition(position);
        }
        int duration = getDuration();
        String curTimeStr;
        // A negative duration or a missing seek bar leaves the cached duration and its text as
        // they were.
        if (mSeekBar != null && duration >= 0) {
            if (mDuration != duration) {
                mDuration = duration;
                mDurationStr = stringForTime(mDuration);
                if (mDurationStr == null || mDurationStr.length() <= 0) {
                    mDurationStr = "00:00:00";
                }
                // The duration callback fires only on a change to a positive value.
                if (mDuration > 0) {
                    mPlayerUi.onUpdateDuration(duration);
                }
            }
        }
        // A drag or held-key scrub sets isInTouchMode, and then the bar keeps the user's position
        // instead of the player's.
        if (!isInTouchMode && (position >= 0)) {
            int barTime = (mDuration * mSeekBar.getProgress()) / mSeekBar.getMax();
            // After a left/right seek, mDirection stays non-normal, and updates are skipped while
            // the bar's time is at or ahead of the reported position. This keeps the thumb from
            // jumping back before playback reaches the seek target.
            if (mDirection != MediaBarConstantDefine.DIRECTION_NORMAL) {
                if (barTime >= position) {
                    return 0;
                }
            }
            mDirection = MediaBarConstantDefine.DIRECTION_NORMAL;
            // A reading 30 or more away from the last accepted one is dropped while mCurrentTime
            // is below a positive duration, and mCurrentTime keeps its old value.
            if ((Math.abs(position - mCurrentTime) >= 30) && (mCurrentTime < mDuration) && (mDuration > 0)) {
                return 0;
            }
            // Becomes the reference for the next jump check and for the time-entry window's
            // initial values.
            mCurrentTime = position;
            int progress = 0;
            if (mDuration > 0) {
                // This is the inverse of the bar-to-time mapping. With a max of 1000, a position
                // of 900 and a duration of 3600, it gives 250.
                progress = (mSeekBar.getMax() * position) / mDuration;
            }
            mSeekBar.setProgress(progress);
            curTimeStr = stringForTime(position);
            if (mDurationStr == null || mDurationStr.length() <= 0) {
                mDurationStr = "00:00:00";
            }
            textPlayTime.setText(curTimeStr + "/" + mDurationStr);
            return mCurrentTime;
        }
        // Reached in touch mode or on a negative position, and the bar and label are left as they
        // were.
        return 0;

    }

    /**
     * Inflates a new slider view and popup on each call. mVolSeekBar and mVolumeAdjustWin then
     * refer to the newest one.
     */
    private void showVolumeAdjustWin() {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The slider range is set to the stream's own scale, so progress equals the volume index
        // with no conversion.
        int curVol = mAudioManager.getStreamVolume(mStreamType);
        int maxVol = mAudioManager.getStreamMaxVolume(mStreamType);

        int progress = curVol;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mVolumeAdjustView = inflater.inflate(R.layout.xlargemedia_volume_seekbar, null);
        mVolSeekBar = (VerticalSeekBar) mVolumeAdjustView.findViewById(R.id.volSeekBar);
        if (mVolSeekBar.getMax() != maxVol) {
            mVolSeekBar.setMax(maxVol);
        }
        mVolSeekBar.setProgress(progress);   //set selected volume
        Activity activity = (Activity) mContext;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The size comes from dimension resources, unlike the bar and title, which scale from the
        // display metrics.
        int width = (int) mContext.getResources().getDimension(R.dimen.xlargemedia_volume_seekbar_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.xlargemedia_volume_seekbar_height);
        mVolumeAdjustWin = new PopupWindow(mVolumeAdjustView);
        mVolumeAdjustWin.setWidth(width);
        mVolumeAdjustWin.setHeight(height);
        mVolumeAdjustWin.setOutsideTouchable(false);

        int popOffY = 0;

        // Places the slider 12 px above the bar's top edge, using the same 105/720 height formula
        // as show(). On a 1080 px display that is 157 + 12 = 169 from the bottom.
        popOffY = ((105 * dm.heightPixels) / 720) + 12;
        // The right-edge offset scales at 80 px per 1280 px of width. On a 1920 px display it is
        // 120.
        mVolumeAdjustWin.showAtLocation(mParentView, Gravity.RIGHT | Gravity.BOTTOM, (80 * dm.widthPixels) / 1280, popOffY);

        // Opening the slider restarts the 5000 auto-hide countdown, and that hide also closes the
        // slider through dismiss().
        if (mHandler != null) {
            mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
            mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
        }
    }

    /**
     * Does nothing without a context. Otherwise it builds the title popup once and shows it across
     * the top of the activity's decor view with the current media name.
     */
    public void showVideoTitleWin() {
        if (mContext == null) return;

        // Closes a title popup that is already up before showing it again at the top-left origin.
        try {
            if (mMediaTitleWin != null && mMediaTitleWin.isShowing()) {
                mMediaTitleWin.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Activity activity = (Activity) mContext;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        View parentView = activity.getWindow().getDecorView();
        // The layout margins, text size, colour and window size are set only on first creation.
        // Later calls reuse them even if the display metrics change.
        if (mMediaTitleWin == null) {
            mMediaTitleView = LayoutInflater.from(mContext).inflate(R.layout.xlargevideo_titlebar, null);
            TextView titleText = (TextView) mMediaTitleView.findViewById(R.id.mediaName);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            // Converts 20 dp to pixels with rounding. At a density of 1.5 this gives (int)(30 +
            // 0.5) = 30.
            lp.leftMargin = (int) (20 * dm.density + 0.5);
            lp.rightMargin = lp.leftMargin;
            titleText.setLayoutParams(lp);
            // The integer division happens before the float conversion. A 720 px tall display
            // gives 720 * 60 / 1080 = 40 px text.
            float textsize = (dm.heightPixels * 60) / 1080;
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            mMediaTitleView.setBackgroundColor(activity.getResources().getColor(
                    R.color.xlargevideo_title_background));
            // Full width, and 50 px of height per 720 px of display height, which is 75 px on a
            // 1080 px display.
            mMediaTitleWin = new PopupWindow(mMediaTitleView, dm.widthPixels, (dm.heightPixels * 50) / 720);
            mMediaTitleWin.setOutsideTouchable(false);
        }
        TextView titleText = (TextView) mMediaTitleView.findViewById(R.id.mediaName);
        // An empty name leaves whatever title was shown before.
        if (textMediaName.length() > 0) {
            titleText.setText(textMediaName);
        }
        mMediaTitleWin.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, 0);

    }

    /** 函数名    : showPinPointWin
     * 返回类型  : void
     */
    public void showPinPointWin() {
        // Works only when the entry window is not already up. Each opening reseeds the fields from
        // mCurrentTime and puts the minutes field in focus, whatever was edited last time.
        if (mPinpointWin == null || !mPinpointWin.isShowing()) {
            View mPinPointView;
            if (mPinpointWin == null) {
                mPinPointView = LayoutInflater.from(mContext).inflate(R.layout.xlargevideo_pinpoint, null);
                Activity activity = (Activity) mContext;
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                // The popup is sized in dp, 540 by 214. At a density of 2 this is 1080 by 428 px.
                int width = (int) (540 * density + 0.5f);
                int height = (int) (214 * density + 0.5f);
                mPinpointWin = new PopupWindow(mPinPointView);
                mPinpointWin.setWidth(width);
                mPinpointWin.setHeight(height);
                mPinpointWin.setOutsideTouchable(false);
                inputHour = (TextView) mPinpointWin.getContentView().findViewById(R.id.inputHour);
                inputMin = (TextView) mPinpointWin.getContentView().findViewById(R.id.inputMin);
                inputSec = (TextView) mPinpointWin.getContentView().findViewById(R.id.inputSec);

                inputHourUpArrow = (ImageView) mPinpointWin.getContentView().findViewById(R.id.inputHourUpArrow);
                inputHourDownArrow = (ImageView) mPinpointWin.getContentView().findViewById(R.id.inputHourDownArrow);
                inputMinUpArrow = (ImageView) mPinpointWin.getContentView().findViewById(R.id.inputMinUpArrow);
                inputMinDownArrow = (ImageView) mPinpointWin.getContentView().findViewById(R.id.inputMinDownArrow);
                inputSecUpArrow = (ImageView) mPinpointWin.getContentView().findViewById(R.id.inputSecUpArrow);
                inputSecDownArrow = (ImageView) mPinpointWin.getContentView().findViewById(R.id.inputSecDownArrow);

                // The container and all nine fields and arrows share one listener, which tells
                // them apart by view identity.
                mPinpointWin.getContentView().setOnTouchListener(mPinPointOnTouchListener);
                mPinpointWin.getContentView().setOnGenericMotionListener(this);

                inputHour.setOnTouchListener(mPinPointOnTouchListener);
                inputMin.setOnTouchListener(mPinPointOnTouchListener);
                inputSec.setOnTouchListener(mPinPointOnTouchListener);

                inputHourUpArrow.setOnTouchListener(mPinPointOnTouchListener);
                inputMinUpArrow.setOnTouchListener(mPinPointOnTouchListener);
                inputSecUpArrow.setOnTouchListener(mPinPointOnTouchListener);

                inputHourDownArrow.setOnTouchListener(mPinPointOnTouchListener);
                inputMinDownArrow.setOnTouchListener(mPinPointOnTouchListener);
                inputSecDownArrow.setOnTouchListener(mPinPointOnTouchListener);

            }

            // Only the active field shows its arrows. The touch listener and adjustInputTime treat
            // a visible down arrow as the mark of the active field.
            inputHourUpArrow.setVisibility(View.GONE);
            inputHourDownArrow.setVisibility(View.GONE);
            inputMinUpArrow.setVisibility(View.VISIBLE);
            inputMinDownArrow.setVisibility(View.VISIBLE);
            inputSecUpArrow.setVisibility(View.GONE);
            inputSecDownArrow.setVisibility(View.GONE);

            // Splits mCurrentTime into three parts. For 3725: min = 62, totalhour = 1, sec = 5,
            // and min becomes 2, which is shown as "01", "02", "05". seekToInputTime rebuilds 3725
            // from these.
            int hour = mCurrentTime;
            int min = hour / 60;
            int totalhour = min / 60;
            int sec = hour % 60;
            min = min % 60;
            String hourStr = String.valueOf(totalhour);
            String minStr = String.valueOf(min);
            String secStr = String.valueOf(sec);
            // The hours are zero-padded like the other two fields. Values of 100 or more show as
            // three digits.
            if (totalhour < 10) {
                hourStr = "0" + hourStr;
            }
            inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
            inputHour.setText(hourStr);
            inputHour.clearFocus();

            if (min < 10) {
                minStr = "0" + minStr;
            }
            inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
            inputMin.setText(minStr);
            inputMin.requestFocus();

            if (sec < 10) {
                secStr = "0" + secStr;
            }
            inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
            inputSec.setText(secStr);
            inputSec.clearFocus();

            mPinpointWin.showAtLocation(mParentView, Gravity.CENTER, 0, 0);

            // Opens the bar if it exists but is hidden. If it is already up, only the auto-hide is
            // pushed back 5000.
            if (mBottomControlBarWin != null && !mBottomControlBarWin.isShowing()) {
                show();
            } else {
                if (mBottomControlBarWin != null && mHandler != null) {
                    mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                    mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
                }
            }
        }
    }

    /**
     * Consumes every touch on the entry window. A press cancels auto-hide. A release restarts it,
     * then either steps the tapped field's value (if that field is active) or moves the active
     * mark to it.
     */
    private View.OnTouchListener mPinPointOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Holding a finger on the window keeps the bar from hiding until the finger lifts.
            if (action == MotionEvent.ACTION_DOWN) {
                if (v == mPinpointWin.getContentView() ||
                        v == inputHour || v == inputHourDownArrow || v == inputHourUpArrow ||
                        v == inputMin || v == inputMinDownArrow || v == inputMinUpArrow ||
                        v == inputSec || v == inputSecDownArrow || v == inputSecUpArrow) {
                    mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Every release, on any of these views, restarts the 5000 hide countdown.
                if (mHandler != null) {
                    mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                    mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
                }
                // Tapping the hour text or either hour arrow behaves the same way. An arrow only
                // changes the value once the hour field is already active.
                if (v == inputHour || v == inputHourDownArrow || v == inputHourUpArrow) {
                    // The hour down arrow is visible only when hour is active, so this branch
                    // steps the value.
                    if (inputHourDownArrow.getVisibility() == View.VISIBLE) {
                        if (v == inputHourDownArrow) {
                            adjustInputTime(KeyEvent.KEYCODE_DPAD_DOWN);
                        } else if (v == inputHourUpArrow) {
                            adjustInputTime(KeyEvent.KEYCODE_DPAD_UP);
                        }
                    } else {
                        // Only one field is active at a time, so if minutes is not active, seconds
                        // is the one that loses the mark.
                        if (inputMinDownArrow.getVisibility() == View.VISIBLE) {
                            inputMin.clearFocus();
                            inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                            inputMinUpArrow.setVisibility(View.GONE);
                            inputMinDownArrow.setVisibility(View.GONE);
                        } else {
                            inputSec.clearFocus();
                            inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                            inputSecUpArrow.setVisibility(View.GONE);
                            inputSecDownArrow.setVisibility(View.GONE);
                        }
                        inputHour.requestFocus();
                        inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                        inputHourUpArrow.setVisibility(View.VISIBLE);
                        inputHourDownArrow.setVisibility(View.VISIBLE);
                    }
                } else if (v == inputMin || v == inputMinDownArrow || v == inputMinUpArrow) {
                    if (inputMinDownArrow.getVisibility() == View.VISIBLE) {
                        if (v == inputMinDownArrow) {
                            adjustInputTime(KeyEvent.KEYCODE_DPAD_DOWN);
                        } else if (v == inputMinUpArrow) {
                            adjustInputTime(KeyEvent.KEYCODE_DPAD_UP);
                        }
                    } else {
                        if (inputHourDownArrow.getVisibility() == View.VISIBLE) {
                            inputHour.clearFocus();
                            inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                            inputHourUpArrow.setVisibility(View.GONE);
                            inputHourDownArrow.setVisibility(View.GONE);
                        } else {
                            inputSec.clearFocus();
                            inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                            inputSecUpArrow.setVisibility(View.GONE);
                            inputSecDownArrow.setVisibility(View.GONE);
                        }
                        inputMin.requestFocus();
                        inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                        inputMinUpArrow.setVisibility(View.VISIBLE);
                        inputMinDownArrow.setVisibility(View.VISIBLE);
                    }
                } else if (v == inputSec || v == inputSecDownArrow || v == inputSecUpArrow) {
                    if (inputSecDownArrow.getVisibility() == View.VISIBLE) {
                        if (v == inputSecDownArrow) {
                            adjustInputTime(KeyEvent.KEYCODE_DPAD_DOWN);
                        } else if (v == inputSecUpArrow) {
                            adjustInputTime(KeyEvent.KEYCODE_DPAD_UP);
                        }
                    } else {
                        if (inputMinDownArrow.getVisibility() == View.VISIBLE) {
                            inputMin.clearFocus();
                            inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                            inputMinUpArrow.setVisibility(View.GONE);
                            inputMinDownArrow.setVisibility(View.GONE);
                        } else {
                            inputHour.clearFocus();
                            inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                            inputHourUpArrow.setVisibility(View.GONE);
                            inputHourDownArrow.setVisibility(View.GONE);
                        }
                        inputSec.requestFocus();
                        inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                        inputSecUpArrow.setVisibility(View.VISIBLE);
                        inputSecDownArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Returns true for every action, so the touch never reaches views beneath the popup.
            return true;
        }
    };

    /**
     * Always returns true. The key handling below runs for BACK, ENTER, DPAD_CENTER, UP and DOWN,
     * and for any key while the bar or the entry window is showing.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        // The && binds before the ||, so this reads as "bar showing" OR one of the listed keys OR
        // "entry window showing".
        if (mBottomControlBarWin != null && mBottomControlBarWin.isShowing() || (keyCode == KeyEvent.KEYCODE_BACK) ||
                (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || pinpointWinIsShowing()) {
            int action = event.getAction();
            // Key-downs do the repeating work (stepping the bar, time or volume). Committing
            // actions wait for the key-up in the else branch.
            if (action == KeyEvent.ACTION_DOWN) {
                // BACK is left out so that an exit dialog opened with the bar hidden does not
                // disturb the timer. Every other key cancels auto-hide while held.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                }
                // Each repeated key-down steps the bar through
                // refreshSeekBarAndCurTimeOnLongPress. The actual seek happens on key-up.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (mPinpointWin == null || !mPinpointWin.isShowing()) {
                        refreshSeekBarAndCurTimeOnLongPress(keyCode);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // UP/DOWN edits the active time field while the entry window is open, and
                    // otherwise changes the volume.
                    if (mPinpointWin != null && mPinpointWin.isShowing()) {
                        adjustInputTime(keyCode);
                    } else {
                        adjustVolSeekBar(keyCode);
                    }
                }
            } else {
                // Every key-up while the bar is showing restarts the 5000 hide countdown.
                if (mBottomControlBarWin != null && mBottomControlBarWin.isShowing()) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                        mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
                    }
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // BACK closes one layer per press, in this order: the entry window, then
                        // the bar, then the exit dialog is toggled.
                        if (mPinpointWin != null && mPinpointWin.isShowing()) {
                            dismissPinPointWin();
                        } else if (mBottomControlBarWin != null && mBottomControlBarWin.isShowing()) {
                            dismiss();
                        } else {
                            //Display The Exit Dialog
                            if (mExitDialog != null && mExitDialog.isShowing()) {
                                mExitDialog.dismiss();
                            } else {
                                // The dialog is built anew each time it opens, so button listeners
                                // never carry over from an earlier instance.
                                mExitDialog = new Dialog(mContext, R.style.ExitDialogTheme);
                                mExitDialog.setContentView(R.layout.xlargevideo_exit_dialog);
                                final Button btnOK = (Button) mExitDialog.findViewById(R.id.btnOK);
                                final Button btnCancel = (Button) mExitDialog.findViewById(R.id.btnCancel);
                                btnOK.requestFocus();
                                // Confirming closes the dialog and the pause window before stop(),
                                // so no overlay stays behind.
                                btnOK.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if (v == btnOK) {
                                            mExitDialog.dismiss();
                                            dismissPauseStateWin();
                                            stop();
                                        }
                                    }
                                });
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if (v == btnCancel) {
                                            mExitDialog.dismiss();
                                        }
                                    }
                                });
                                // The dialog window is sized from dimension resources before
                                // show().
                                WindowManager.LayoutParams params = mExitDialog.getWindow().getAttributes();
                                int width = (int) mContext.getResources().getDimension(R.dimen.xlargevideo_exit_dialog_width);
                                int height = (int) mContext.getResources().getDimension(R.dimen.xlargevideo_exit_dialog_height);
                                params.width = width;
                                params.height = height;
                                mExitDialog.getWindow().setAttributes(params);
                                mExitDialog.show();
                            }
                        }
                        break;
                    // ENTER and DPAD_CENTER first make sure the bar is visible. They then commit a
                    // typed time if the entry window is open, and otherwise toggle between play
                    // and pause.
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (!isControlBarShowing()) {
                            show();
                        }

                        // A typed time is committed the same way whether the player is paused or
                        // playing. Only the plain toggle depends on the play state.
                        if (!isPlaying()) {
                            if (mPinpointWin != null && mPinpointWin.isShowing()) {
                                mPinpointWin.dismiss();
                                seekToInputTime();
                            } else {
                                start();
                                updatePausePlay();
                            }
                        } else {
                            if (mPinpointWin != null && mPinpointWin.isShowing()) {
                                mPinpointWin.dismiss();
                                seekToInputTime();
                            } else {
                                pause();
                                updatePausePlay();
                            }
                        }
                        break;
                    // MENU opens the type-in time window; the players keep its key-down.
                    case KeyEvent.KEYCODE_MENU:
                        showPinPointWin();
                        break;
                    // UP/DOWN did their work on key-down, so their key-up only refreshes the hide
                    // timer above.
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // While the entry window is open, LEFT/RIGHT move between fields instead
                        // of seeking.
                        if (mPinpointWin != null && mPinpointWin.isShowing()) {
                            changeInputFocus(keyCode);
                        } else {
                            // Start from the thumb's position, which a held key may already have
                            // moved away from the playback position.
                            int pos = mSeekBar.getProgress();
                            // An out-of-range thumb or an unknown duration cancels the seek. A
                            // warning toast is shown, direction and touch mode are reset, a
                            // refresh is requested, and the thumb is put back at mCurrentTime.
                            if (pos < 0 || pos > mSeekBar.getMax() || mDuration <= 0) {
                                HintToast.showHintToast(mContext, getResources().getString(R.string.xlargemedia_inputtime_too_long), CommonConstantDefine.HINTTOAST_WARNING);
                                mDirection = 0;
                                isInTouchMode = false;
                                mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
                                if ((mDuration > 0) && (mCurrentTime <= mDuration)) {
                                    pos = (mCurrentTime * mSeekBar.getMax()) / mDuration;
                                    mSeekBar.setProgress(pos);
                                }
                                return true;
                            }
                            String curTimeStr;
                            // The default target is the thumb's time, which the held-key branch
                            // below recomputes anyway.
                            int seektime = (mDuration * pos) / mSeekBar.getMax();
                            // Exactly one key-down before this key-up means a tap, so the time
                            // takes a fixed jump from mCurrentTime instead of following the thumb.
                            if (countDown == 1) {
                                // Media of 600 or more jumps by 30 per tap, and shorter media by
                                // 5.
                                if (mDuration >= 600) {
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                        seektime = mCurrentTime - 30;
                                    } else {
                                        seektime = mCurrentTime + 30;
                                    }
                                    // The target is kept at least 3 below the duration and never
                                    // below 0. With a duration of 1000 and a current time of 980,
                                    // a right tap gives 1010, which is clamped to 997.
                                    if (seektime >= mDuration - 2) {
                                        seektime = mDuration - 3;
                                    } else if (seektime < 0) {
                                        seektime = 0;
                                    }

                                    curTimeStr = stringForTime(seektime);
                                } else {
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                        seektime = mCurrentTime - 5;
                                    } else {
                                        seektime = mCurrentTime + 5;
                                    }
                                    if (seektime >= mDuration - 2) {
                                        seektime = mDuration - 3;
                                    } else if (seektime < 0) {
                                        seektime = 0;
                                    }
                                    curTimeStr = stringForTime(seektime);
                                }
                                // The thumb is set from the clamped time, so the bar matches the
                                // seek target. With a max of 1000, 997 of 1000 gives 997.
                                pos = (mSeekBar.getMax() * seektime) / mDuration;
                                if (pos < 0) {
                                    pos = 0;
                                } else if (pos > mSeekBar.getMax()) {
                                    pos = mSeekBar.getMax();
                                }
                                mSeekBar.setProgress(pos);
                                textPlayTime.setText(curTimeStr + "/" + mDurationStr);
                            } else {
                                // This call takes countDown past 1 again and makes one more step
                                // before the thumb's time is read back and clamped the same way.
                                refreshSeekBarAndCurTimeOnLongPress(keyCode);
                                seektime = (mDuration * mSeekBar.getProgress()) / mSeekBar.getMax();
                                if (seektime >= mDuration - 2) {
                                    seektime = mDuration - 3;
                                } else if (seektime < 0) {
                                    seektime = 0;
                                }
                            }
                            // Resetting countDown here makes the next press start a fresh count,
                            // as a tap or a hold.
                            countDown = 0;
                            seekTo(seektime);

                            // A non-normal direction makes setProgress leave the bar alone until
                            // playback catches up with the thumb, so it does not snap back while
                            // the seek is in flight.
                            mDirection = MediaBarConstantDefine.DIRECTION_FORWARD;
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                mDirection = MediaBarConstantDefine.DIRECTION_BACKWARD;
                            }

                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Registered on the entry window's content view. Hovering into it cancels auto-hide, and
     * moving or leaving restarts the 5000 countdown. Always consumed.
     */
    public boolean onGenericMotion(View arg0, MotionEvent mevent) {
        int action = mevent.getAction();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
        } else if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_HOVER_EXIT) {
            if (mHandler != null) {
                mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
            }
        }
        return true;
    }

    /**
     * Opens the slider if needed, moves the stream volume one step, and sets the slider from the
     * volume the system then reports.
     */
    public void adjustVolSeekBar(int keyCode) {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVol = mAudioManager.getStreamMaxVolume(mStreamType);
        int curVol = mAudioManager.getStreamVolume(mStreamType);

        // A closed slider is rebuilt and shown before it is adjusted, which also restarts the hide
        // timer.
        if (mVolumeAdjustWin == null || !mVolumeAdjustWin.isShowing()) {
            showVolumeAdjustWin();
        }

        // Read from the newest inflated slider view, so it is the one that is actually on screen.
        VerticalSeekBar mVolSeekBar = (VerticalSeekBar) mVolumeAdjustView.findViewById(R.id.volSeekBar);

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Large scales move 1% of the maximum per press, and small scales move one index. A
            // maximum of 15 gives ±1, and 200 gives ±2.
            if (maxVol >= 100) {
                curVol -= maxVol / 100;
            } else {
                curVol--;
            }
        } else {
            if (maxVol >= 100) {
                curVol += maxVol / 100;
            } else {
                curVol++;
            }
        }
        // The new value is clamped to the range 0 to maxVol before it is written.
        if (curVol > maxVol) {
            curVol = maxVol;
        } else if (curVol < 0) {
            curVol = 0;
        }
        // A flags value of 0 changes the volume without any system volume UI or sound.
        mAudioManager.setStreamVolume(mStreamType, curVol, 0);
        // Reads the volume back so the slider shows what the system actually applied.
        curVol = mAudioManager.getStreamVolume(mStreamType);
        int progress = curVol;
        mVolSeekBar.setProgress(progress);
    }

    /** 函数名    : adjustInputTime
     * 功能描述  : adjust the input time
     * 返回类型  : void
     */
    private void adjustInputTime(int keyCode) {
        // The field is picked by focus or by visible arrows, so it works after both keyboard and
        // touch changes of the active field.
        TextView inputTime = null;
        // Stays -1 when the text does not parse, and the guard below then skips any change.
        int time = -1;
        if (mPinpointWin != null && mPinpointWin.isShowing()) {
            // Checked in the order hour, minutes, seconds, and the first match wins.
            if (inputHour.isFocused() || inputHourDownArrow.getVisibility() == View.VISIBLE) {
                inputTime = inputHour;
            } else if (inputMin.isFocused() || inputMinDownArrow.getVisibility() == View.VISIBLE) {
                inputTime = inputMin;
            } else if (inputSec.isFocused() || inputSecDownArrow.getVisibility() == View.VISIBLE) {
                inputTime = inputSec;
            }
            if (inputTime != null) {
                try {
                    // Empty or non-numeric text throws here. The exception is printed and the
                    // field is left unchanged.
                    time = Integer.parseInt(inputTime.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (time >= 0) {
                    // UP wraps from 59 to 0: 59 becomes 60, and 60 % 60 = 0. A value of 60 or more
                    // is not incremented but is reduced mod 60, so 75 becomes 15.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (time >= 0 && time < 60) {
                            time++;
                        }
                        time = time % 60;
                    } else {
                        // DOWN wraps 0 to 59. Values of 60 or more are left as they are and fail
                        // the range check below, so they are not rewritten.
                        if (time > 0 && time < 60) {
                            time--;
                        } else if (time == 0) {
                            time = 59;
                        }
                    }
                    // Only values from 0 to 59 are written back, zero-padded to two digits, so the
                    // field keeps the same format as showPinPointWin.
                    if (time >= 0 && time < 60) {
                        try {
                            String tmpStr = null;
                            if (time < 10) {
                                tmpStr = "0" + String.valueOf(time);
                            } else {
                                tmpStr = String.valueOf(time);
                            }
                            if (tmpStr != null && tmpStr.length() > 0) {
                                inputTime.setText(tmpStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /** 函数名    : changeInputFocus
     * 功能描述  : change the focus of the input time
     * 返回类型  : void
     */
    private void changeInputFocus(int keyCode) {
        // Moves the active mark cyclically using focus. LEFT goes hour to seconds, minutes to
        // hour, seconds to minutes. RIGHT goes hour to minutes, minutes to seconds, seconds to
        // hour.
        if (mPinpointWin != null && mPinpointWin.isShowing()) {
            // Only isFocused() is consulted here. If none of the three fields holds focus, the key
            // does nothing.
            if (inputHour.isFocused()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    inputHour.clearFocus();
                    inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                    inputHourUpArrow.setVisibility(View.GONE);
                    inputHourDownArrow.setVisibility(View.GONE);
                    inputSec.requestFocus();
                    inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                    inputSecUpArrow.setVisibility(View.VISIBLE);
                    inputSecDownArrow.setVisibility(View.VISIBLE);
                } else {
                    inputHour.clearFocus();
                    inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                    inputHourUpArrow.setVisibility(View.GONE);
                    inputHourDownArrow.setVisibility(View.GONE);
                    inputMin.requestFocus();
                    inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                    inputMinUpArrow.setVisibility(View.VISIBLE);
                    inputMinDownArrow.setVisibility(View.VISIBLE);
                }
            } else if (inputMin.isFocused()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    inputMin.clearFocus();
                    inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                    inputMinUpArrow.setVisibility(View.GONE);
                    inputMinDownArrow.setVisibility(View.GONE);
                    inputHour.requestFocus();
                    inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                    inputHourUpArrow.setVisibility(View.VISIBLE);
                    inputHourDownArrow.setVisibility(View.VISIBLE);
                } else {
                    inputMin.clearFocus();
                    inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                    inputMinUpArrow.setVisibility(View.GONE);
                    inputMinDownArrow.setVisibility(View.GONE);
                    inputSec.requestFocus();
                    inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                    inputSecUpArrow.setVisibility(View.VISIBLE);
                    inputSecDownArrow.setVisibility(View.VISIBLE);
                }
            } else if (inputSec.isFocused()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    inputSec.clearFocus();
                    inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                    inputSecUpArrow.setVisibility(View.GONE);
                    inputSecDownArrow.setVisibility(View.GONE);
                    inputMin.requestFocus();
                    inputMin.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                    inputMinUpArrow.setVisibility(View.VISIBLE);
                    inputMinDownArrow.setVisibility(View.VISIBLE);
                } else {
                    inputSec.clearFocus();
                    inputSec.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_unfocused));
                    inputSecUpArrow.setVisibility(View.GONE);
                    inputSecDownArrow.setVisibility(View.GONE);
                    inputHour.requestFocus();
                    inputHour.setTextColor(mContext.getResources().getColor(R.color.xlargevideo_input_time_focused));
                    inputHourUpArrow.setVisibility(View.VISIBLE);
                    inputHourDownArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the pause window whenever playback is not running, so it should be called after
     * start() or pause() takes effect.
     */
    public void updatePausePlay() {
        if (isPlaying()) {
            dismissPauseStateWin();
        } else {
            showPauseStateWin();
        }
    }

    /** 函数名    : refreshSeekBarAndCurTimeOnLongPress
     * 功能描述  : Refresh the SeekBar and the Current Time display when we hold the Left/Right KeyEvent
     * 返回类型  : void
     */
    public void refreshSeekBarAndCurTimeOnLongPress(int keyCode) {
        // Marks a scrub in progress, so the periodic refresh stops moving the bar.
        isInTouchMode = true;
        String curTimeStr;
        // The first key-down only counts, and movement starts with the second. This lets a single
        // tap reach the fixed-jump path in onKey.
        countDown++;
        if (countDown > 1) {
            int pos = mSeekBar.getProgress();
            int barTime;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Each repeat moves 1/200 of the bar. With a max of 1000, that is 5 steps, or 0.5%
                // of the duration.
                pos -= mSeekBar.getMax() / 200;
            } else {
                pos += mSeekBar.getMax() / 200;
            }
            if (pos < 0) {
                pos = 0;
            } else if (pos > mSeekBar.getMax()) {
                pos = mSeekBar.getMax();
            }
            mSeekBar.setProgress(pos);
            // The label follows the thumb, so the user sees the target time before any seek.
            barTime = (mDuration * pos) / mSeekBar.getMax();
            curTimeStr = stringForTime(barTime);
            textPlayTime.setText(curTimeStr + "/" + mDurationStr);
        }
    }

    /** 函数名    : seekToInputTime
     * 功能描述  : seek the play position to the input time
     * 返回类型  : void
     */
    private void seekToInputTime() {
        // Keeps the current time only if parsing fails before the first assignment. An empty hour
        // field starts from 0.
        int seekTime = mCurrentTime;
        // Local lookups shadow the fields but resolve to the same views of the one inflated
        // layout.
        TextView inputHour = (TextView) mPinpointWin.getContentView().findViewById(R.id.inputHour);
        TextView inputMin = (TextView) mPinpointWin.getContentView().findViewById(R.id.inputMin);
        TextView inputSec = (TextView) mPinpointWin.getContentView().findViewById(R.id.inputSec);
        try {
            // Hours × 60 becomes the starting minute count.
            if (inputHour.getText().length() > 0) {
                seekTime = Integer.valueOf(inputHour.getText().toString()) * 60;
            } else {
                seekTime = 0;
            }
            if (inputMin.getText().length() > 0) {
                // Adding the minutes and then multiplying by 60 turns the total into seconds-field
                // units. For 01:02:05, (2 + 60) × 60 = 3720, and adding the seconds gives 3725.
                seekTime = (Integer.valueOf(inputMin.getText().toString()) + seekTime) * 60;
            }
            if (inputSec.getText().length() > 0) {
                seekTime += Integer.valueOf(inputSec.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A target at or past the duration, or negative, is rejected with a warning toast, and so
        // is a target equal to the current time. Neither case seeks.
        if (seekTime >= mDuration || seekTime < 0) {
            HintToast.showHintToast(mContext, getResources().getString(R.string.xlargemedia_inputtime_too_long), CommonConstantDefine.HINTTOAST_WARNING);
        } else if (seekTime == mCurrentTime) {
            HintToast.showHintToast(mContext, getResources().getString(R.string.xlargemedia_inputtime_no_change), CommonConstantDefine.HINTTOAST_WARNING);
        } else {
            // Keeps the target at least 3 below the end, like the key seeks do.
            if (seekTime >= mDuration - 2) {
                seekTime = mDuration - 3;
            }
            // A normal direction lets setProgress follow the player right away after this seek,
            // unlike the left/right seeks.
            mDirection = MediaBarConstantDefine.DIRECTION_NORMAL;
            seekTo(seekTime);
        }
        return;
    }

    /**
     * Removing before sending leaves exactly one refresh pending, which runs next on the handler's
     * queue.
     */
    public void refreshSeekBarAndTime() {
        mHandler.removeMessages(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
        mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
    }

    /**
     * Posts messages instead of calling the pause-window methods directly, so the update runs on
     * the handler's thread even when this is called from elsewhere.
     */
    public void updatePausePlayForDmr() {
        if (isPlaying()) {
            mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_HIDE_PAUSE_STATE);
        } else {
            mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_SHOW_PAUSE_STATE);
        }
    }

    /************************behavior for onMousePauseOrPlay *********************************/
    public void onMousePauseOrPlay() {
        // A mouse play/pause click counts as activity and pushes the bar's auto-hide back.
        if (mBottomControlBarWin != null && mBottomControlBarWin.isShowing()) {
            if (mHandler != null) {
                mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
                mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
            }
        }
        // Unlike ENTER, a click while paused with the entry window open does nothing. While
        // playing, it commits the typed time.
        if (!isPlaying()) {
            if (mPinpointWin == null || !mPinpointWin.isShowing()) {
                start();
                updatePausePlay();
            }
        } else {
            if (mPinpointWin != null && mPinpointWin.isShowing()) {
                mPinpointWin.dismiss();
                seekToInputTime();
            } else {
                pause();
                updatePausePlay();
            }
        }
    }

    /**
     * Progress changes from the user are shown at stop time through setCurTimeInTouchMode, not
     * while dragging.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {

    }

    /**
     * Stops the refresh loop and sets touch mode for the drag, so the periodic update cannot pull
     * the thumb back under the finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        isInTouchMode = true;
        mHandler.removeMessages(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
    }

    /**
     * Seeks to where the drag ended. Touch mode and the refresh loop are not restored here.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mDuration > 0) {
            setCurTimeInTouchMode();
            // Same mapping as setCurTimeInTouchMode. A duration of 3600 with progress 250 of 1000
            // seeks to 900.
            int dstTime = (mDuration * seekBar.getProgress()) / seekBar.getMax();
            seekTo(dstTime);
        }
        // The end of a drag counts as activity and restarts the 5000 hide countdown.
        if (mHandler != null) {
            mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
            mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
        }
    }
}
