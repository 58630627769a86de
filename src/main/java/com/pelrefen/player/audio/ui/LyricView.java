/*
 * Draws synced lyrics as a scrolling list centred on the sentence now playing, and lets the user
 * drag through sentences to seek. The constructor scales font size and line spacing from the
 * screen height, hands four listeners to the player and lyrics manager, and builds the paints.
 * When lyrics load, the sentences are copied. A refresh runnable then polls the playback position
 * every 1000 ms to move curIdx and redraw, and a one-off runnable fills LinesList with each
 * sentence's wrapped line count. Drag events move middleYShift and mTouchIdx through
 * getLinesAndIdx, and releasing on another sentence calls seekTo. Drawing follows mTouchIdx until
 * the seek-complete callback sets seekDone again.
 */
package com.pelrefen.player.audio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdalor.browser.player.AudioPlayerImpl.OnLyricsLoadedListener;
import com.valdalor.browser.player.AudioPlayerImpl.OnLyricsScrollListener;
import com.valdalor.browser.player.AudioPlayerImpl.OnLyricsSeekCompleteListener;
import com.valdalor.browser.player.AudioPlayerImpl.OnLyricsSwitchListener;
import com.valdalor.browser.player.IAudioPlayer;
import com.pelrefen.common.StringTimeFormatter;
import com.pelrefen.player.audio.lyrics.ILyrics;
import com.pelrefen.player.audio.lyrics.Sentence;
import com.x.tv.R;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends TextView {
    /**
     * Static, so every constructor call overwrites it for all instances. Field initializers such
     * as minFlipDistance first see the starting value 25.
     */
    private static int FONTSIZE_NORMAL = 25;
    private int normalColor;

    private static final int CENTER_LINE = R.drawable.lyric_center_line;

    private List<Sentence> mSentencesList;
    /**
     * Index of the sentence being played, set only by mRefreshRunnable or reset by OnSwitch;
     * onDraw centres on it unless a drag or seek is pending.
     */
    private int curIdx = 0;
    private Bitmap bmpCenterLine = null;

    /**
     * middleX and middleY are the view centre from onSizeChanged; middleYShift is the baseline of
     * the highlighted sentence's first line while dragging.
     */
    private float middleX, middleY, middleYShift;
    /**
     * Shift at the last completed flip step; touchMove measures each new shift from it rather than
     * from the centre.
     */
    private float oldMiddleYShift;
    private boolean isInAutoScrollMode = true;
    private int totalWidth, totalHeight;

    private Paint lyricsPaint;
    private Paint imgPaint;

    private int LINE_SPACE = 25;
    /**
     * Wrapped line count of the sentence last drawn as highlighted; it is used to lift the block
     * so its last line sits on middleY.
     */
    private float curLines = 1.0f;
    private static final float FLIP_SENSITIVITY = 1f;

    private IAudioPlayer mAudioPlayer;
    private ILyrics mLyricsManager;

    private float pressMoved = 0f;
    /**
     * Threshold for upward drags; downward drags use LINE_SPACE / 2. On a 720 px tall screen: 30 +
     * 32 / 2 = 46 px up versus 16 px down.
     */
    private float minFlipDistance = FONTSIZE_NORMAL + LINE_SPACE * FLIP_SENSITIVITY / 2;
    private boolean flipEnabled = false;
    /**
     * False between releasing on a new sentence and OnSeekComplete; during that gap onDraw keeps
     * showing mTouchIdx.
     */
    private boolean seekDone = true;
    private boolean isInTouch = false;
    private boolean paused = false;

    private int mTouchIdx; //用于翻页
    /**
     * Wrapped line count per sentence, parallel to mSentencesList, read by getLinesAndIdx to turn
     * a drag distance into a sentence step.
     */
    private List<Integer> LinesList = new ArrayList<Integer>();

    /**
     * Picks the empty-state hint: no lyrics once a load was accepted, otherwise still searching.
     */
    private boolean loadSuccess = false;

    private Handler mHandler = new Handler();
    
    protected IAudioPlayerUi mPlayerUi;

	private OnLyricsLoadedListener			mOnLyricsLoadedListener				= null;
	private OnLyricsScrollListener			mOnLyricsScrollListener				= null;
	private OnLyricsSeekCompleteListener	mOnLyricsSeekCompleteListener	= null;
	private OnLyricsSwitchListener			mOnLyricsSwitchListener			= null;

	// 按播放进度更新curIdx，播放过程中随着歌词播放到不同部分而自动刷新
	private Runnable						mRefreshRunnable					= null;
	private Runnable						mLinesComputeRunnable				= null;

	public LyricView(Context context, IAudioPlayer mAudioPlayer, View mAudioPlayerUi) {
        super(context);
        
        this.mAudioPlayer = mAudioPlayer;
        this.mPlayerUi = (IAudioPlayerUi) mAudioPlayerUi;
        WindowManager mWm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics(); 
        mWm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Integer scaling from a 720 px reference: 720 gives 30 and 32, 1080 gives 45 and 48.
        FONTSIZE_NORMAL = height * 30 / 720;
        LINE_SPACE = height * 32 / 720;
        normalColor = context.getResources().getColor(R.color.xlargeaudio_lyrics_normal);
        
        // Recomputed because the field initializer ran with the default sizes before they were
        // scaled.
        minFlipDistance = FONTSIZE_NORMAL + LINE_SPACE * FLIP_SENSITIVITY / 2;
        init();
	}

	private void init() {
		// Listeners are created inside registerListeners before they are handed to the player, so
		// none of the registered fields are null.
		registerListeners();
		initContentView();
	}

	private void initContentView() {
		lyricsPaint = new Paint();
		lyricsPaint.setAntiAlias(true);
		lyricsPaint.setStyle(Style.FILL_AND_STROKE);
		lyricsPaint.setDither(true);
		lyricsPaint.setStrokeJoin(Paint.Join.ROUND);
		lyricsPaint.setStrokeCap(Paint.Cap.ROUND);
		lyricsPaint.setTypeface(Typeface.DEFAULT);
		lyricsPaint.setTextAlign(Align.CENTER);

		imgPaint = new Paint();
		imgPaint.setAntiAlias(true);
		imgPaint.setAlpha(255);
		imgPaint.setStyle(Style.FILL_AND_STROKE);
		imgPaint.setDither(true);
		imgPaint.setStrokeJoin(Paint.Join.ROUND);
		imgPaint.setStrokeCap(Paint.Cap.ROUND);
		bmpCenterLine = BitmapFactory.decodeResource(getResources(), CENTER_LINE);
	}

	private void registerListeners() {
		initListenersAndThreads();

		if (mAudioPlayer != null) {
			mLyricsManager = mAudioPlayer.getLyricsManager();
			if (mLyricsManager != null) {
				mLyricsManager.setOnLyricsLoadedListener(mOnLyricsLoadedListener);
			}

			mAudioPlayer.setOnLyricsScrollListener(mOnLyricsScrollListener);
			mAudioPlayer.setOnLyricsSeekCompleteListener(mOnLyricsSeekCompleteListener);
			mAudioPlayer.setOnLyricsSwitchListener(mOnLyricsSwitchListener);

			if (mAudioPlayer.isPlaying())
				isInAutoScrollMode = true;
		}
	}

	private void initListenersAndThreads() {
		mOnLyricsLoadedListener = new OnLyricsLoadedListener() {
			@Override
			public void onLoaded(boolean isLoaded, String url, ILyrics lyrics) {
				// A load is accepted when the URL is null, there is no player, or it matches the
				// current audio URL; anything else clears both lists so stale lyrics are not
				// drawn.
				if (mLyricsManager != null) {
					if (url == null || mAudioPlayer == null || url.equals(mAudioPlayer.getAudioUrl())) { // 本地url名称可能为空
						loadSuccess = true;
						if (mSentencesList != null) {
							// List equals compares contents, so reloading identical sentences
							// returns before the lists are reset or another refresh chain is
							// posted.
							if (mSentencesList.equals(mLyricsManager.getAllSentences())) {// 避免同一URL的lyricsManager被加载两次
								return;
							} else {
								mSentencesList.clear();
							}
						}

						if (LinesList != null) {
							LinesList.clear();
						}

						// Copied into a new ArrayList so later clears here do not touch the
						// manager's list.
						mSentencesList = new ArrayList<Sentence>(mLyricsManager.getAllSentences());
						mHandler.post(mRefreshRunnable);
						// The line counts depend on totalWidth and the paint's text size at the
						// moment this runs.
						mHandler.post(mLinesComputeRunnable);
					} else {
						if (mSentencesList != null) {
							mSentencesList.clear();
						}

						if (LinesList != null) {
							LinesList.clear();
						}
					}
				}
			}
		};

		mOnLyricsScrollListener = new OnLyricsScrollListener() {
			@Override
			public void OnLyricsScroll(boolean toScrollLyrics, boolean callPause) {
				if (mAudioPlayer != null) {
					isInAutoScrollMode = toScrollLyrics;
					// Stored so that a later seek completion does not switch auto scroll back on
					// while playback is paused.
					paused = callPause;
					if (toScrollLyrics) {
						// Replaces a pending refresh, so one refresh chain runs.
						mHandler.removeCallbacks(mRefreshRunnable);
						if (mSentencesList != null && !mSentencesList.isEmpty())
							mHandler.post(mRefreshRunnable);
					}
				}
			}
		};

		mOnLyricsSeekCompleteListener = new OnLyricsSeekCompleteListener() {
			@Override
			public void OnSeekComplete() {
				seekDone = true;
				// Puts the drag shift back at the centre so the next touch starts from the resting
				// layout.
				middleYShift = middleY;
				if (!paused) {
					isInAutoScrollMode = true;
				}

			}
		};

		mOnLyricsSwitchListener = new OnLyricsSwitchListener() {
			@Override
			public void OnSwitch() {
				if (mSentencesList != null) {
					mSentencesList.clear();
				}

				if (mSentencesList == null || mSentencesList.isEmpty()) {
					curIdx = 0;
					middleYShift = middleY;
				}

				invalidate();
			}
		};

		mRefreshRunnable = new Runnable() {
			@Override
			public void run() {
			    try {
    				if (mAudioPlayer != null) {
    					int curTime = mAudioPlayer.getCurrentPosition();
    
    					int index = mLyricsManager.getCurrSentenceIndex(curTime);
    
    					// An out-of-range index, such as one before the first sentence, keeps the
    					// previous curIdx.
    					if (index >= 0 && index < mSentencesList.size()) {
    						curIdx = index;
    					}
    
    					// Only redraws while auto scrolling, so polling does not repaint during a
    					// drag.
    					if (isInAutoScrollMode && curIdx >= 0 && curIdx < mSentencesList.size())
    						invalidate();
    					// Reposting keeps the chain alive only while sentences exist. An exception
    					// skips the repost and ends the chain.
    					if (mSentencesList != null && !mSentencesList.isEmpty())
    						mHandler.postDelayed(mRefreshRunnable, 1000);
    				}
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			}
		};

		mLinesComputeRunnable = new Runnable() {
			@Override
			public void run() {
				if (mSentencesList != null && !mSentencesList.isEmpty()) {
					for (Sentence mSentence : mSentencesList) {
						// Uses the same width budget as onDraw, so each count matches the number
						// of lines actually drawn for that sentence.
						String[] cuttedLines = splitSentenceOnMeasure(mSentence.getContent(), true, totalWidth - FONTSIZE_NORMAL - LINE_SPACE, null, lyricsPaint);
						LinesList.add(cuttedLines.length);
					}
				}
			}
		};

	}

	public void recycleBitmap() {
		if (bmpCenterLine != null && !bmpCenterLine.isRecycled()) {
			bmpCenterLine.recycle();
			bmpCenterLine = null;
		}
	}

	/**
	 * Detaches the scroll, seek-complete and loaded listeners and drops the player, the paints and
	 * both lists.
	 */
	public void destroy() {
		recycleBitmap();
		if (mAudioPlayer != null) {
			mAudioPlayer.setOnLyricsScrollListener(null);
			mAudioPlayer.setOnLyricsSeekCompleteListener(null);
			mAudioPlayer = null;
		}

		if (mLyricsManager != null) {
			mLyricsManager.setOnLyricsLoadedListener(null);
			mLyricsManager = null;
		}

		lyricsPaint = null;
		imgPaint = null;
		if (mSentencesList != null) {
			mSentencesList.clear();
		}
		if (LinesList != null) {
			LinesList.clear();
		}
		LinesList = null;
		mSentencesList = null;
		mPlayerUi = null;
	}

	
	/**
	 * One Rect reused across frames instead of being allocated in each onDraw.
	 */
	private Rect rectCanvas = new Rect(0, 0, 0, 0);
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
		    rectCanvas.set(0, 0, totalWidth, totalHeight);
			if (mSentencesList != null && !mSentencesList.isEmpty()) {
				// The playing sentence normally; the dragged-to sentence while a finger is down or
				// a seek is still pending.
				int idx = curIdx;
				boolean inTouch = false;
				if (isInTouch || !seekDone) { // isInTouch 和 seekDone至少有一个成立
					idx = mTouchIdx;
					inTouch = true;
				}

				if (idx >= 0 && idx < mSentencesList.size()) {

					lyricsPaint.setColor(Color.WHITE);
					lyricsPaint.setTextSize(FONTSIZE_NORMAL);
					String sentence = mSentencesList.get(idx).getContent();
					String[] cuttedLines = splitSentenceOnMeasure(sentence, true, totalWidth - FONTSIZE_NORMAL - LINE_SPACE, null, lyricsPaint);
					int n = cuttedLines.length;
					curLines = n;

					// At rest, the block is raised by (curLines - 1) rows so its last line lands
					// on middleY. With 3 lines, font 30, space 32 and middleY 360, the baselines
					// are 236, 298 and 360.
					float linePos = inTouch ? middleYShift : middleY - (curLines - 1) * (FONTSIZE_NORMAL + LINE_SPACE);
					int i = 0;
					if (!isInTouch) {
					    rectCanvas.set(0, (int) (linePos + 1), totalWidth, (int) (linePos + (curLines - 1) * (FONTSIZE_NORMAL + LINE_SPACE)));
					}
					if (isInTouch) {
						// Touch mode draws the centre-line bitmap just above middleY and, at its
						// left, the selected sentence's start time in half-size text.
						rectCanvas.set(0, (int) (middleY - bmpCenterLine.getHeight()), totalWidth, (int) (middleY));
						canvas.drawBitmap(bmpCenterLine, null, rectCanvas, imgPaint);
						// The start time is divided by 1000 before formatting, the same value that
						// is passed to seekTo on release.
						String startTime = StringTimeFormatter.stringForAudioTime((int) (mSentencesList.get(idx).getStartTime() / 1000));
						lyricsPaint.setTextSize(FONTSIZE_NORMAL / 2);
						canvas.drawText(startTime, rectCanvas.left + FONTSIZE_NORMAL, rectCanvas.top - 3,
								lyricsPaint);
					}

					lyricsPaint.setTextSize(FONTSIZE_NORMAL);
					while (i < curLines) {
						canvas.drawText(cuttedLines[i], middleX, linePos, lyricsPaint);
						linePos += FONTSIZE_NORMAL + LINE_SPACE;
						i++;
					}

					lyricsPaint.setColor(normalColor);
					i = idx + 1;

					// Draws the following sentences downward until a baseline passes 3/4 of a font
					// height from the bottom; the labelled break also stops midway through a
					// wrapped sentence.
					below:
					while (i < mSentencesList.size()) {
						if (linePos > totalHeight - FONTSIZE_NORMAL * 3.0f / 4.0f)
							break;
						sentence = mSentencesList.get(i).getContent();
						cuttedLines = splitSentenceOnMeasure(sentence, true, totalWidth - FONTSIZE_NORMAL - LINE_SPACE, null, lyricsPaint);
						n = cuttedLines.length;
						for (int j = 0; j < n; j++) {
							canvas.drawText(cuttedLines[j], middleX, linePos, lyricsPaint);
							linePos += FONTSIZE_NORMAL + LINE_SPACE;
							if (linePos > totalHeight - FONTSIZE_NORMAL * 3.0f / 4.0f) {
								break below;
							}

						}

						i++;
					}

					// Restarts at the highlighted block's first baseline and walks upward, drawing
					// each earlier sentence's lines from last to first.
					i = idx - 1;
					linePos = inTouch ? middleYShift : middleY - (curLines - 1) * (FONTSIZE_NORMAL + LINE_SPACE);

					above:
					while (i >= 0) {
						// Integer arithmetic: a font of 30 gives a top margin of 22 px.
						if (linePos < 3 * FONTSIZE_NORMAL / 4)
							break;
						sentence = mSentencesList.get(i).getContent();
						cuttedLines = splitSentenceOnMeasure(sentence, true, totalWidth - FONTSIZE_NORMAL - LINE_SPACE, null, lyricsPaint);
						n = cuttedLines.length;
						for (int j = n - 1; j >= 0; j--) {
							linePos -= (FONTSIZE_NORMAL + LINE_SPACE);
							if (linePos < 3 * FONTSIZE_NORMAL / 4) {
								break above;
							}
							canvas.drawText(cuttedLines[j], middleX, linePos, lyricsPaint);

						}

						i--;
					}

				}
			} else {
				curLines = 1;
				float linePos = middleY + (FONTSIZE_NORMAL + LINE_SPACE) / 2;//因为本方法是以baseline为基础,暂时的将文字居中.

				lyricsPaint.setColor(normalColor);
				lyricsPaint.setTextSize(FONTSIZE_NORMAL);
				String hintStr;
				if (loadSuccess) {
					hintStr = getContext().getResources().getString(R.string.no_lyrics);
				} else {
					hintStr = getContext().getResources().getString(R.string.lyrics_searching);
				}
				canvas.drawText(hintStr, middleX, linePos, lyricsPaint);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Wraps greedily with Paint.breakText: each pass takes as many characters of the remaining
	 * text as fit in maxWidth and stops once the rest fits. For example, 25 characters with 10
	 * fitting per line gives 10, 10 and 5. Null or empty text returns a single-element array
	 * holding it.
	 */
	private String[] splitSentenceOnMeasure(String text, boolean measureForwards, float maxWidth, float[] measuredWidth, Paint paint) {
		if (text == null || text.length() <= 0) {
			return new String[] { text };
		}

		String[] resultStrs;
		int totalStringCnt = text.length();
		int n = 0;
		String subStr = text;
		// At most one pass per character, so the text length bounds the number of cut positions.
		int[] linesCutPos = new int[totalStringCnt];

		for (int i = 0; i < totalStringCnt; i++) {
			n++;
			linesCutPos[i] = paint.breakText(subStr, measureForwards, maxWidth, measuredWidth);
			if (linesCutPos[i] >= subStr.length()) {
				break;
			}
			subStr = subStr.substring(linesCutPos[i]);
		}
		subStr = text;
		resultStrs = new String[n];

		for (int i = 0; i < n; i++) {
			resultStrs[i] = subStr.substring(0, linesCutPos[i]);
			subStr = subStr.substring(linesCutPos[i]);
		}

		return resultStrs;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		totalWidth = w;
		totalHeight = h;
		middleX = w * 0.5f;
		middleY = h * 0.5f;
		// A resize also moves the drag shift back to the new centre.
		middleYShift = middleY;

	}

	/**
	 * Walks away from mTouchIdx (toward earlier sentences when isDown) and subtracts each
	 * sentence's LinesList count until scrollLines is used up; that sentence becomes mTouchIdx.
	 * For example, isDown with mTouchIdx 5, scrollLines 3, counts 2 at index 4 and 1 at index 3
	 * gives mTouchIdx 3 and returns 3. Walking upward, the last step adds curLines instead.
	 */
	private int getLinesAndIdx(boolean isDown, int scrollLines) {// 返回需要滑动的行数并更新mTouchIdx，越界时返回-1
		int lines = 0;
		if (scrollLines > 0) {
			int initIdx = mTouchIdx;// 从mTouchIdx行开始计算
			int j = mTouchIdx;
			while (j < mSentencesList.size() && j >= 0) {
				if (isDown && j == initIdx) {
					j = initIdx - 1;// 这时j可能是负值，下面会检查
				} else if (!isDown && j == initIdx)
					j = initIdx + 1;// 发生上划，从后一行重新开始计数
				if (j >= mSentencesList.size() || j < 0) {
					lines = -1;
					break;
				}
				scrollLines -= LinesList.get(j);
				if (scrollLines > 0) {
					if (isDown) {
						lines += LinesList.get(j);
					} else {
						lines += LinesList.get(j);// 每句最后一行当做新的一句的第一行，否则会使这种情况下的滑动无效
					}

					if (isDown) {
						j -= 1;
					} else {
						j += 1;
					}
				} else {
					mTouchIdx = j;
					if (isDown) {
						lines += LinesList.get(j);
					} else {
						lines += curLines;
					}
					break;
				}
			}
		} else {
			lines = 0;
		}
		return lines;
	}

	private void touchMove(MotionEvent event) {
		isInAutoScrollMode = false;

		// touchOldy resets after each flip step, so this is the finger travel since the last step;
		// a positive value means the finger moved down.
		pressMoved = (event.getY() - touchOldy) / FLIP_SENSITIVITY;

		boolean isDown = false;
		if (pressMoved > 0)
			isDown = true;
		float pressMovedAbs = Math.abs(pressMoved);
		if (!flipEnabled) { // 默认：未翻页状态
			// Small drags only slide the highlighted block and do not change the sentence.
			if ((isDown && pressMovedAbs <= LINE_SPACE * FLIP_SENSITIVITY / 2) || (!isDown && pressMovedAbs <= minFlipDistance)) {
				middleYShift = middleY + pressMoved; // 将middleY-->middleyShift是为了始终在touchShift以middleY为基准。
			} else {// 超过滑动阈值就先翻页
				flipEnabled = true;
				// Counts whole rows moved and carries the rest as phase; a phase past the
				// threshold adds one more row. With 62 px rows, a 140 px downward drag has phase
				// 16, which is not above 16, so it scrolls 2 rows; 150 px gives phase 26 and 3
				// rows.
				int intlinesNum = (int) Math.floor(pressMovedAbs / (FONTSIZE_NORMAL + LINE_SPACE));
				float phase = Math.abs(pressMovedAbs - (FONTSIZE_NORMAL + LINE_SPACE) * intlinesNum);

				int scrollLines;
				if ((isDown && phase > LINE_SPACE * FLIP_SENSITIVITY / 2) || (!isDown && phase > minFlipDistance))
					scrollLines = intlinesNum + 1;
				else
					scrollLines = intlinesNum;
				int lines = getLinesAndIdx(isDown, scrollLines);// lines和mTouchIdx在这里确定
				// A walk past either end leaves the shift and index unchanged for this event,
				// although flipEnabled is already set.
				if (lines < 0) {
					return;
				}

				if (isDown) {
					middleYShift = oldMiddleYShift - (FONTSIZE_NORMAL + LINE_SPACE) * lines + pressMoved;// 当scrollDistance太小时会出现负值
				} else {
					middleYShift = oldMiddleYShift + (FONTSIZE_NORMAL + LINE_SPACE) * lines + pressMoved;
				}

				// Keeps the highlighted baseline between the top and 3/4 of a font height above
				// the bottom.
				if (middleYShift < 0) {
					middleYShift = 0;
				} else if (middleYShift > totalHeight - FONTSIZE_NORMAL * FLIP_SENSITIVITY * 3 / 4) {
					middleYShift = totalHeight - FONTSIZE_NORMAL * FLIP_SENSITIVITY * 3 / 4;
				}

				oldMiddleYShift = middleYShift;
				touchOldy = event.getY(); // 每一次搜索之后更新本次触摸的参考位置
				if (mTouchIdx < 0) {
					mTouchIdx = 0;
				} else if (mTouchIdx >= mSentencesList.size()) {
					mTouchIdx = mSentencesList.size() - 1;
				}

			}
		} else {// 都已经在翻页状态中了,通过计算行间偏移量算一下有没有偏到新的一行了
			int intlinesNum = (int) Math.floor(pressMovedAbs / (FONTSIZE_NORMAL + LINE_SPACE));
			float phase = Math.abs(pressMovedAbs - (FONTSIZE_NORMAL + LINE_SPACE) * intlinesNum);
			// Already flipping: only the sub-row phase is applied to the last shift. A target that
			// is too far from middleY snaps one row back toward it, and the truncated row
			// difference becomes the sentence step.
			float dstY = isDown ? oldMiddleYShift + phase : oldMiddleYShift - phase;// 注意是oldyshift+phase
			float spacefromCurIdx = Math.abs(dstY - middleY);
			float dstmiddleYShift;
			if (spacefromCurIdx != 0) {
				if ((dstY > middleY && spacefromCurIdx < LINE_SPACE * FLIP_SENSITIVITY / 2) || (dstY < middleY && spacefromCurIdx < minFlipDistance)) {
					dstmiddleYShift = dstY;
				} else if (dstY < middleY) {// 向上划，需要在curidx的顶部
					dstmiddleYShift = FONTSIZE_NORMAL + dstY + LINE_SPACE;
				} else {// 向下划，需要在curidx的底部
					dstmiddleYShift = dstY - FONTSIZE_NORMAL - LINE_SPACE;
				}
			} else {
				dstmiddleYShift = middleY;
			}
			int lines;
			if (isDown) {
				lines = (int) ((oldMiddleYShift + pressMoved - dstmiddleYShift) / (FONTSIZE_NORMAL + LINE_SPACE));
			} else {
				lines = (int) ((dstmiddleYShift - oldMiddleYShift - pressMoved) / (FONTSIZE_NORMAL + LINE_SPACE));
			}

			if (getLinesAndIdx(isDown, lines) < 0)
				return;
			middleYShift = dstmiddleYShift;
			if (middleYShift < 0) {
				middleYShift = 0;
			} else if (middleYShift > totalHeight - FONTSIZE_NORMAL * FLIP_SENSITIVITY * 3 / 4) {
				middleYShift = totalHeight - FONTSIZE_NORMAL * FLIP_SENSITIVITY * 3 / 4;
			}
			oldMiddleYShift = middleYShift;
			touchOldy = event.getY(); // 每一次搜索之后更新本次触摸的参考位置
			if (mTouchIdx < 0) {
				mTouchIdx = 0;
			} else if (mTouchIdx >= mSentencesList.size()) {
				mTouchIdx = mSentencesList.size() - 1;
			}
		}

		invalidate();
	}

	private float touchDownY = 0f;
	private float touchOldy = 0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // On release, a tap with no lyrics or one that ends on the playing sentence toggles pause
	    // or play. This check runs before the branch below that would seek instead.
	    if (mPlayerUi!=null
	            &&event.getAction() == MotionEvent.ACTION_UP
	            &&(mSentencesList == null || mSentencesList.isEmpty() || mTouchIdx == curIdx)) {
	    	
	        mPlayerUi.onMousePauseOrPlay();
	    }
	    
		if (mSentencesList != null && !mSentencesList.isEmpty()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownY = event.getY();
				touchOldy = touchDownY;

				// The drag starts at the playing sentence, with the shift set to the resting
				// layout's first baseline so the first move does not jump.
				mTouchIdx = curIdx;

				middleYShift = middleY - (curLines - 1) * (FONTSIZE_NORMAL + LINE_SPACE);// DOWN时就调整到正确位置
				oldMiddleYShift = middleYShift;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pressMoved = 0;
				isInTouch = false;
				// Seeks to the selected sentence's start; auto scroll stays off until
				// OnSeekComplete turns it back on, unless playback is paused.
				if (mTouchIdx >= 0 && mTouchIdx < mSentencesList.size() && mTouchIdx != curIdx) {
					int seekTime = (int) mSentencesList.get(mTouchIdx).getStartTime();
					seekDone = false;
					if (mAudioPlayer != null) {
						mAudioPlayer.seekTo(seekTime);

					}
				} else {
					seekDone = true;
					isInAutoScrollMode = true;
				}
				if (flipEnabled)
					flipEnabled = false;

				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				pressMoved = 0;
				seekDone = true;
				isInTouch = false;
				flipEnabled = false;
				isInAutoScrollMode = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isInTouch = true;
				touchMove(event);
				// 重画的工作已经在touchMove里了
			}
		}
		// Always consumes the event so later MOVE and UP events keep arriving here.
		return true;
	}
}
