/*
 * Builds a full-size loading panel: a vertical, centered layout holding a large progress spinner
 * and a text line under it. Padding is 20dp converted with the display density, and the text size
 * scales with screen height. After construction, setSpeedText shows a download speed with a unit
 * suffix chosen by type, and switch2LoadingText swaps in plain text.
 */
package com.x.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.x.tv.R;

public class ProgressView extends LinearLayout {
    private TextView mTextView;
    private ProgressBar mProgressBar;

    /**
     * Unit codes for setSpeedText; these are mutable statics, so a change anywhere alters the
     * comparison for every instance.
     */
    protected static int SPEED_MBS = 0;
    protected static int SPEED_KBS = 1;
    protected static int SPEED_BS = 2;

    /**
     *
     * <b>Function:</b> ProgressView 构造函数 <br/>
     */
    public ProgressView(Context context, AttributeSet attrs) {
        // This constructor adds no children and leaves mTextView null, so setSpeedText and
        // switch2LoadingText do nothing on a view built this way.
        super(context, attrs);
    }

    /**
     * <b>Function:</b> ProgressView 构造函数 <br/>
     */
    public ProgressView(Context context, String videoLoadingText) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(getResources().getColor(R.color.xlargevideo_progress_backgroundcolor));

        // Metrics come from the default display, so density and height reflect the whole screen,
        // not this view's size.
        WindowManager mWm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(dm);

        // 根据当前Density设置适当的内边距
        float density = dm.density;
        // 20dp 换算为 px
        int px = (int)(20*density + 0.5);
        // 将padding设置适当的px值
        setPadding(getPaddingLeft() + px,
                getPaddingTop() + px,
                getPaddingRight() + px,
                getPaddingBottom() + px);
        // Fills the parent in both directions so the background colour covers the whole video
        // area.
        LinearLayout.LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(vlp);

        // The layout is inflated into this view first, so its children sit above the spinner and
        // text added below.
        LayoutInflater.from(context).inflate(R.layout.html5_player, this);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mTextView = new TextView(context);
        int heightPixels = dm.heightPixels;
        // 文字大小按屏幕高度缩放（以1080高度下60px为基准）
        float textSizePx = heightPixels * 60/1080;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        mTextView.setText(videoLoadingText);
        mTextView.setGravity(Gravity.CENTER);
        addView(mProgressBar);
        addView(mTextView);
    }

    /**
     * Builds prefix + speed + suffix from string resources; any type other than SPEED_KBS or
     * SPEED_BS, including SPEED_MBS, falls to the MB/s suffix.
     */
    public void setSpeedText(String speed, int type) {
        if (mTextView != null){
            if (type == SPEED_KBS){
                mTextView.setText(getContext().getResources().getString(R.string.loading_video_speed_prefix) + speed + getContext().getResources().getString(R.string.loading_video_speed_kbs_suffix));
            }else if (type == SPEED_BS){
                mTextView.setText(getContext().getResources().getString(R.string.loading_video_speed_prefix) + speed + getContext().getResources().getString(R.string.loading_video_speed_bs_suffix));
            }else {
                mTextView.setText(getContext().getResources().getString(R.string.loading_video_speed_prefix) + speed + getContext().getResources().getString(R.string.loading_video_speed_mbs_suffix));
            }

            // Requests a redraw so the new text shows without waiting for another layout pass.
            mTextView.invalidate();
        }
    }

    public void switch2LoadingText(String loadingText) {
        if (mTextView != null) {
            mTextView.setText(loadingText);
        }
    }
}
