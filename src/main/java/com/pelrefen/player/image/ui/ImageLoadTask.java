/*
 * Background task with two modes, set by the constructor used. With a ProgressBar and Handler it
 * downloads the URL given as the first parameter through Net into the picture directory, unless
 * that file already exists, then sends MSG_PIC_UPDATE_ADAPTER. With a GalleryAdapter and position
 * it decodes the local pictures at pos+1 to +3 and pos-1 to -3 into the adapter's memory cache.
 * The bar is shown in onPreExecute and hidden in onPostExecute. setCancelFlags stops further
 * preloads, suppresses the update message and makes the task drop its local list at the end.
 */
package com.pelrefen.player.image.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.video.ui.MediaPlayerFactory;

import java.io.File;
import java.util.List;

public class ImageLoadTask extends AsyncTask<String, Void, Void> {
	
	private Context mContext;
	private Handler sliderHandler;
	private ProgressBar progressBar;
	private List<String> localPicList;
	private GalleryAdapter mGalleryAdapter;
	private int pos;
	private String picPath;
	private int screenWidth, screenHeight;
	/**
	 * Set by setCancelFlags, apart from AsyncTask cancellation; doInBackground checks both.
	 */
	private boolean toCancel = false;

	public ImageLoadTask(Context context, Handler handler, ProgressBar progressBar) {
		this.mContext = context;
		this.sliderHandler = handler;
		this.progressBar = progressBar;

		init();
	}

	public ImageLoadTask(Context context, GalleryAdapter adapter, int position) {
		this.mContext = context;
		this.mGalleryAdapter = adapter;
		this.pos = position;

		init();
	}

	private void init() {
		
		
		picPath = mContext.getFilesDir().getParent() + File.separator + "picture";
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Same 85% height target as GalleryAdapter, so preloaded bitmaps match what getView would
		// decode.
		screenHeight = (int) (dm.heightPixels * 0.85);
		// Only the preload mode loads the local list; the download mode leaves it null.
		if (mGalleryAdapter != null) {
			if(localPicList == null){
				localPicList = ImageUrl.getInstance(mContext,true).getLocalImageUrlArray();
			}else{
				localPicList.clear();
				localPicList.addAll(ImageUrl.getInstance(mContext,true).getLocalImageUrlArray());
			}
		}
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (progressBar != null) {
			if(MediaPlayerFactory.isMainThread()){
				progressBar.setVisibility(View.GONE);
			}else{
				// Off the main thread the change is posted to sliderHandler; the constructor that
				// sets progressBar also sets that handler.
				sliderHandler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	public void setCancelFlags(){
		this.toCancel = true;
	}
	
	public void cancelProgress(){
		if (progressBar != null) {
			if(MediaPlayerFactory.isMainThread()){
				this.progressBar.setVisibility(View.GONE);
			}else{
				sliderHandler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	@Override
	protected void onPreExecute() {

		if (progressBar != null) {
			if(MediaPlayerFactory.isMainThread()){
				progressBar.setVisibility(View.VISIBLE);
			}else{
				sliderHandler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
	    // A task cancelled before it starts skips all work.
	    if(!isCancelled()){
		if(progressBar != null){
			try {
				String url = params[0];
				boolean isExists = Files.compare(picPath, url);
				// An existing file skips both the download and the update message.
				if (!isExists) {
					if (!url.equals("")) {
						Net net = new Net();
						byte[] data = net.downloadResource(mContext, url);
						// The file is saved before the message is sent, so the adapter's
						// Files.compare finds it when it rebuilds.
						Files.saveImage(picPath, url, data);

						if (!toCancel) {
							Message m = new Message();
							m.what = MediaBarConstantDefine.MSG_PIC_UPDATE_ADAPTER;
							sliderHandler.sendMessage(m);
						}
					}else{
						// An empty URL downloads nothing and just hides the progress bar.
						cancelProgress();
					}
				}

			} catch (Exception e) {
				// Failures are only printed; onPostExecute still hides the bar.
				e.printStackTrace();
			}
		}
		// 预加载前后几张本地图片到缓存
		if (mGalleryAdapter != null && localPicList != null && !localPicList.isEmpty()) {
			Bitmap nextImage;
		    // Each preload step rechecks both cancel flags, so a cancel takes effect between
		    // decodes.
		    if( !isCancelled() && !toCancel) {
		        // Forward indexes wrap: pos 9 with 10 pictures preloads indexes 0, 1 and 2.
		        if( mGalleryAdapter.getBitmapFromMemoryCache(localPicList.get((pos + 1) % localPicList.size())) == null) {
		        	nextImage = ImageUtils.buildImage(Uri.parse(localPicList.get((pos + 1) % localPicList.size())).toString(), screenWidth, screenHeight);
		        	if (nextImage != null) {
		        		mGalleryAdapter.addBitmapToMemoryCache(localPicList.get((pos + 1) % localPicList.size()), nextImage);
		        	}
		        }
		    }

		    if( !isCancelled() && !toCancel) {
		        if( mGalleryAdapter.getBitmapFromMemoryCache(localPicList.get((pos + 2) % localPicList.size())) == null) {
		        	nextImage = ImageUtils.buildImage(Uri.parse(localPicList.get((pos + 2) % localPicList.size())).toString(), screenWidth, screenHeight);
		        	if (nextImage != null) {
		        		mGalleryAdapter.addBitmapToMemoryCache(localPicList.get((pos + 2) % localPicList.size()), nextImage);
		        	}
		        }
		    }

		    if( !isCancelled() && !toCancel) {
		        if( mGalleryAdapter.getBitmapFromMemoryCache(localPicList.get((pos + 3) % localPicList.size())) == null) {
		        	nextImage = ImageUtils.buildImage(Uri.parse(localPicList.get((pos + 3) % localPicList.size())).toString(), screenWidth, screenHeight);
		        	if (nextImage != null) {
		        		mGalleryAdapter.addBitmapToMemoryCache(localPicList.get((pos + 3) % localPicList.size()), nextImage);
		        	}
		        }
		    }
		    
		    // Backward steps run only while the index stays at or above 0, e.g. pos 1 preloads
		    // index 0 alone.
		    if( !isCancelled() && !toCancel && pos > 0) {
		        if( mGalleryAdapter.getBitmapFromMemoryCache(localPicList.get((pos - 1) % localPicList.size())) == null) {
		        	nextImage = ImageUtils.buildImage(Uri.parse(localPicList.get((pos - 1) % localPicList.size())).toString(), screenWidth, screenHeight);
		        	if (nextImage != null) {
		        		mGalleryAdapter.addBitmapToMemoryCache(localPicList.get((pos - 1) % localPicList.size()), nextImage);
		        	}
		        }
		    }

		if( pos > 1 && !isCancelled() && !toCancel && pos > 0) {
		    if( mGalleryAdapter.getBitmapFromMemoryCache(localPicList.get((pos - 2) % localPicList.size())) == null) {
		    	nextImage = ImageUtils.buildImage(Uri.parse(localPicList.get((pos - 2) % localPicList.size())).toString(), screenWidth, screenHeight);
		    	if (nextImage != null) {
		    		mGalleryAdapter.addBitmapToMemoryCache(localPicList.get((pos - 2) % localPicList.size()), nextImage);
		    	}
		    }
		}
		
		if( pos > 2 && !isCancelled() && !toCancel && pos > 0) {
		    if( mGalleryAdapter.getBitmapFromMemoryCache(localPicList.get((pos - 3) % localPicList.size())) == null) {
		    	nextImage = ImageUtils.buildImage(Uri.parse(localPicList.get((pos - 3) % localPicList.size())).toString(), screenWidth, screenHeight);
		    	if (nextImage != null) {
		    		mGalleryAdapter.addBitmapToMemoryCache(localPicList.get((pos - 3) % localPicList.size()), nextImage);
		    	}
		    }
		}
	}
	
	// After a cancel request the local list is emptied and dropped.
	if (toCancel && localPicList != null) {
		localPicList.clear();
		localPicList = null;
	}
    }
    // Void result; onPostExecute only uses the call to hide the bar.
    return null;

}
}
