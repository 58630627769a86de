/*
 * Control runs through mHandler on the main thread. A selection change in the Gallery calls
 * onPictureSelected, which starts an ImageLoadTask for a network picture; the task posts
 * MSG_PIC_UPDATE_ADAPTER so the adapter redraws. Local pictures shown by GalleryAdapter post
 * MSG_PIC_ASYNC_LOAD so their neighbours get preloaded. The slideshow is a PIC_SLIDE message that
 * re-posts itself while mPlaying is set. Gallery positions are large numbers that map to picture
 * indexes modulo mCount. Once stop() sets mStopped, start, downloads, preloads and redraws are all
 * refused, and nothing clears mStopped again.
 */
package com.pelrefen.player.image.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.video.ui.IBasePlayerUiCallBack;

import java.io.File;
import java.util.List;

/**
 * Picture player view: a Gallery over the pictures of one source type (31 local, 32 and 35 space,
 * 33 DLNA) with a slideshow every Constant.DURTIME ms, and rotation, zoom and move of the shown
 * picture. Network pictures are downloaded into the "picture" folder of the app's data directory
 * and shown from there; local ones are decoded directly, with their neighbours preloaded.
 */
@SuppressWarnings("deprecation")
public class NormalPicturePlayerUi extends FrameLayout implements IPicturePlayerUi {
	protected Context mContext;
	protected Gallery mGallery;
	private GalleryAdapter mAdapter;
	private LruCache<String, Bitmap> mMemoryCache;
	private ProgressBar mProgressBar;
	private ImageLoadTask mDownloadTask;
	private ImageLoadTask mPreloadTask;
	private String mPicPath;
	private int mSourceType;
	private int mCount;
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mPlaying = false;
	private boolean mStopped = false;

	/**
	 * Bound to the main looper, so tasks and the subclass's binder callbacks can post here and all
	 * player state is touched on one thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// sent by GalleryAdapter after a local picture was shown: preload its neighbours
			case MediaBarConstantDefine.MSG_PIC_ASYNC_LOAD:
				preload();
				break;
			// sent by ImageLoadTask once a picture is saved: show it
			case MediaBarConstantDefine.MSG_PIC_UPDATE_ADAPTER:
				if (mAdapter != null && !mStopped) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Constant.PIC_SLIDE:
				// Re-posts itself only while mPlaying is set, so clearing mPlaying and removing
				// PIC_SLIDE messages ends the chain.
				if (mPlaying) {
					next();
					mHandler.sendEmptyMessageDelayed(Constant.PIC_SLIDE, Constant.DURTIME);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * context must be an Activity that implements IBasePlayerUiCallBack. pos is the index of the
	 * first picture to show.
	 */
	public NormalPicturePlayerUi(Context context, int pos, int type) {
		super(context);
		mContext = context;
		mSourceType = type;
		setBackgroundColor(Color.BLACK);

		// The folder sits beside the files directory inside the app's data directory; downloads
		// and Files.compare both work on mPicPath.
		mPicPath = context.getFilesDir().getParent() + File.separator + "picture";
		Files.mkdir(mPicPath);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		// an eighth of the heap, counted in KiB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// sizeOf and cacheSize are both in KiB. For example, a 256 MiB heap gives 32768 KiB, so
		// about 32 MiB of bitmaps are kept before the least recently used ones are evicted.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};

		// Read once; later changes to ImageUrl's lists do not change mCount, which bounds seekTo
		// and the modulo on positions.
		mCount = getBigUrls().size();
		mGallery = new Gallery(context);
		mGallery.setSpacing(0);
		mGallery.setUnselectedAlpha(1.0f);
		// Keys go to this view, which hands them to the controls.
		mGallery.setFocusable(false);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onPictureSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView(mGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		// GalleryAdapter has no view for an empty list, so the Gallery stays empty then.
		if (mCount > 0) {
			mAdapter = new GalleryAdapter(context, mMemoryCache, mHandler, type);
			mGallery.setAdapter(mAdapter);
			// The adapter repeats the list endlessly. Starting far from 0 lets previous() go back
			// past the first picture; positions map to pictures modulo mCount.
			int first = Math.max(0, pos) % mCount;
			// Example: mCount 10 and pos 3 give 1073741823 / 10 * 10 + 3 = 1073741823, which
			// modulo 10 is 3.
			mGallery.setSelection((Integer.MAX_VALUE / 2) / mCount * mCount + first);
		}

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** The big picture URLs or paths of this source type, as GalleryAdapter chooses them. */
	private List<String> getBigUrls() {
		ImageUrl imageUrl = ImageUrl.getInstance(mContext, true);
		if (MediaBarConstantDefine.SOURCETYPE_SPACE == mSourceType || MediaBarConstantDefine.SOURCETYPE_MSG == mSourceType) {
			return imageUrl.getSpaceImageBigUrls();
		} else if (MediaBarConstantDefine.SOURCETYPE_DEVICE == mSourceType) {
			return imageUrl.getDlanBigUrl();
		}
		return imageUrl.getLocalImageUrlArray();
	}

	/**
	 * Called on the main thread when the Gallery shows another picture. Network pictures that are
	 * not on disk yet are downloaded.
	 */
	protected void onPictureSelected(int position) {
		// Local pictures are decoded by the adapter, so nothing is downloaded for them.
		if (MediaBarConstantDefine.SOURCETYPE_LOCAL == mSourceType || mStopped) {
			return;
		}
		List<String> urls = getBigUrls();
		if (urls.isEmpty()) {
			return;
		}
		// Positions lie far beyond the list size, hence the modulo.
		String url = urls.get(position % urls.size());
		if (url == null || url.isEmpty() || Files.compare(mPicPath, url)) {
			return;
		}
		// Only the newest selection keeps a live download; the previous task gets setCancelFlags
		// before its replacement starts.
		if (mDownloadTask != null) {
			mDownloadTask.setCancelFlags();
		}
		mDownloadTask = new ImageLoadTask(mContext, mHandler, mProgressBar);
		mDownloadTask.execute(url);
	}

	private void preload() {
		if (mAdapter == null || mStopped) {
			return;
		}
		if (mPreloadTask != null) {
			mPreloadTask.setCancelFlags();
		}
		// The task gets the adapter and the current position; any previous preload is flagged
		// first, so only the one for the latest picture is left running.
		mPreloadTask = new ImageLoadTask(mContext, mAdapter, getCurrentPosition());
		mPreloadTask.execute();
	}

	private CustomImageView getShownView() {
		View view = mGallery.getSelectedView();
		return (view instanceof CustomImageView) ? (CustomImageView) view : null;
	}

	/**
	 * Starts the slideshow.
	 */
	@Override
	public void start() {
		if (!mPlaying && mCount > 0 && !mStopped) {
			mPlaying = true;
			// Removing first keeps a single PIC_SLIDE chain even if a message was still queued.
			mHandler.removeMessages(Constant.PIC_SLIDE);
			mHandler.sendEmptyMessageDelayed(Constant.PIC_SLIDE, Constant.DURTIME);
		}
	}

	/**
	 * Stops the slideshow on the current picture.
	 */
	@Override
	public void pause() {
		cancelTimerTask();
	}

	@Override
	public boolean isPlaying() {
		return mPlaying;
	}

	/**
	 * The Gallery position of the shown picture; modulo getCount() it is the picture's index.
	 */
	@Override
	public int getCurrentPosition() {
		return mGallery.getSelectedItemPosition();
	}

	/**
	 * Shows the picture with this index (for pictures a position is an index, not a time).
	 */
	@Override
	public void seekTo(int index) {
		if (mCount <= 0 || index < 0 || index >= mCount) {
			return;
		}
		int position = getCurrentPosition();
		// Stays in the current cycle: position 1073741827 with 10 pictures and index 2 gives
		// 1073741827 - 7 + 2 = 1073741822.
		mGallery.setSelection(position - position % mCount + index);
	}

	@Override
	public void next() {
		if (mCount > 0) {
			// No upper bound is needed: the adapter repeats the list, so stepping past the last
			// picture shows the first.
			mGallery.setSelection(getCurrentPosition() + 1);
		}
	}

	@Override
	public void previous() {
		// Because the first position lies near Integer.MAX_VALUE / 2, the > 0 check only stops at
		// a Gallery position of 0.
		if (mCount > 0 && getCurrentPosition() > 0) {
			mGallery.setSelection(getCurrentPosition() - 1);
		}
	}

	/**
	 * Turns the shown picture 90 degrees clockwise and returns its angle, or -1 when no picture is
	 * shown.
	 */
	@Override
	public int rotate() {
		CustomImageView view = getShownView();
		return (view != null) ? view.rotate() : -1;
	}

	@Override
	public void zoom(float scale, float pivotX, float pivotY) {
		CustomImageView view = getShownView();
		if (view != null) {
			view.zoom(scale, pivotX, pivotY);
		}
	}

	@Override
	public void Translate(float x, float y) {
		CustomImageView view = getShownView();
		if (view != null) {
			view.translate(x, y);
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public int getScreenHeight() {
		return mScreenHeight;
	}

	@Override
	public int getScreenWidth() {
		return mScreenWidth;
	}

	@Override
	public int getSourceType() {
		return mSourceType;
	}

	@Override
	protected void onDetachedFromWindow() {
		// no slideshow for a view that is no longer shown
		cancelTimerTask();
		super.onDetachedFromWindow();
	}

	@Override
	public void cancelTimerTask() {
		mPlaying = false;
		mHandler.removeMessages(Constant.PIC_SLIDE);
	}

	/**
	 * Ends the player: the slideshow and loads stop and the host removes this view.
	 */
	@Override
	public void stop() {
		// Makes stop idempotent; destroy and the subclass may both reach it.
		if (mStopped) {
			return;
		}
		mStopped = true;
		cancelTimerTask();
		// Drops already queued preload and redraw requests so none of them run after the player
		// ends.
		mHandler.removeMessages(MediaBarConstantDefine.MSG_PIC_ASYNC_LOAD);
		mHandler.removeMessages(MediaBarConstantDefine.MSG_PIC_UPDATE_ADAPTER);
		if (mDownloadTask != null) {
			mDownloadTask.setCancelFlags();
			mDownloadTask.cancelProgress();
			// cancel(false) does not interrupt a task that is already running; the flag set above
			// is what tells it to stop.
			mDownloadTask.cancel(false);
			mDownloadTask = null;
		}
		if (mPreloadTask != null) {
			mPreloadTask.setCancelFlags();
			mPreloadTask.cancel(false);
			mPreloadTask = null;
		}
		((IBasePlayerUiCallBack) mContext).onHideCustomView();
	}

	/**
	 * Stops the player and drops the cached pictures.
	 */
	@Override
	public void destroy() {
		stop();
		// Emptied only after stop has flagged the loads, releasing the bitmaps the player kept.
		mMemoryCache.evictAll();
	}
}
