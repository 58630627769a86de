/*
 * Feeds a Gallery with picture views for an endless, looping slideshow. init picks the list of
 * full-size URLs from ImageUrl by source type, getCount reports Integer.MAX_VALUE, and each
 * position is wrapped by the list size. getView looks in the LruCache first: local pictures are
 * decoded from their path, other sources are read from the picture directory written through
 * Files, or, for sources other than device, downloaded from a small-image URL through Net. A
 * picture that cannot be produced is replaced by pic_default. ImageLoadTask fills the same cache
 * through this adapter.
 */
package com.pelrefen.player.image.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.x.tv.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Keys are a local path, a Files download path or a small-image URL, depending on where the
	 * picture came from.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private List<String> bigPicUrls = null;
	private List<String> smarPicUrls = null;
	/**
	 * While true, the next local getView sends no async-load message; reset by
	 * notifyDataSetChanged.
	 */
	private boolean firstShow = true;
	/**
	 * Stays 0 when no full-size URLs are found, which makes getView return null for that source.
	 */
	private int count = 0;
	private int screenWidth, screenHeight;
	private Handler slideHandler;
	private int sourceType = 0;
	private String picPath;
	/**
	 * Rotation angles used by makeImage for device pictures, picked by position.
	 */
	private ArrayList<Integer> rotateList ;
	
	public GalleryAdapter(Context mContext,LruCache<String, Bitmap> cache, Handler slideHandler, int type) {
		this.mContext = mContext;
		this.mMemoryCache =  cache;
		this.slideHandler = slideHandler;
		this.sourceType = type;
		this.rotateList=ImageUrl.getInstance(mContext,true).getDlanImageRotate();
		
		init();
	}

	private void init() {
		
		picPath = mContext.getFilesDir().getParent() + File.separator +
	                "picture";
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Decode target height is 85% of the screen, e.g. 1080 pixels gives 918.
		screenHeight = (int) (dm.heightPixels * 0.85);
		
		if (MediaBarConstantDefine.SOURCETYPE_SPACE == sourceType || MediaBarConstantDefine.SOURCETYPE_MSG == sourceType) {
			bigPicUrls = ImageUrl.getInstance(mContext,true).getSpaceImageBigUrls();
			smarPicUrls = ImageUrl.getInstance(mContext,true).getSpaceSmarMobleImageUrls();
		} else if(MediaBarConstantDefine.SOURCETYPE_DEVICE == sourceType){
			// Device lists are copied into new lists; a null or empty list from ImageUrl leaves
			// the field null.
			if(ImageUrl.getInstance(mContext,true).getDlanBigUrl() != null && !ImageUrl.getInstance(mContext,true).getDlanBigUrl().isEmpty()){
				if(bigPicUrls != null ){
					bigPicUrls.clear();
					bigPicUrls.addAll(ImageUrl.getInstance(mContext,true).getDlanBigUrl());
				}else{
					bigPicUrls = new ArrayList<String>(ImageUrl.getInstance(mContext,true).getDlanBigUrl());
				}
			}
			if(ImageUrl.getInstance(mContext,true).getDlanSmarUrl() != null && !ImageUrl.getInstance(mContext,true).getDlanSmarUrl().isEmpty()){
				if(smarPicUrls != null ){
					smarPicUrls.clear();
					smarPicUrls.addAll(ImageUrl.getInstance(mContext,true).getDlanSmarUrl());
				}else{
					smarPicUrls = new ArrayList<String>(ImageUrl.getInstance(mContext,true).getDlanSmarUrl());
				}
			}
		} else{
			// Every source type other than space, message and device is read as a local list.
			bigPicUrls = ImageUrl.getInstance(mContext,true).getLocalImageUrlArray();
		}
		if (bigPicUrls != null && !bigPicUrls.isEmpty()) {
			count = bigPicUrls.size();
		}
	}
	@Override
	public int getCount() {
		// Reporting the maximum int lets the Gallery scroll without end; positions are wrapped
		// when used.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 5 pictures, position 7 maps to item 2; with count 0 the position is returned
		// unchanged.
		return (position >= count && count > 0) ? position % count : position;
	}

	@Override
	public long getItemId(int position) {
		return (position >= count && count > 0) ? position % count : position;
	}

	/**
	 * 从缓存中取出需要的图片对象
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapFromMemoryCache(String url) {
		return mMemoryCache.get(url);
	}
	
	public int getBitmapCountInMemoryCache(){
		return mMemoryCache.size();
	}

	/**
	 * 将图片对象data存入缓存中
	 * 
	 * @param url
	 * @param data
	 */
	public void addBitmapToMemoryCache(String url, Bitmap data) {
		// An existing entry is kept, not replaced, so the first bitmap stored for a key wins.
		if (getBitmapFromMemoryCache(url) == null) {
			mMemoryCache.put(url, data);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		firstShow = true;
		super.notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap image = null;
		Log.i("picture", "position"+"为"+position);
		try {
			if (MediaBarConstantDefine.SOURCETYPE_LOCAL == sourceType) {
				if (bigPicUrls.isEmpty() || count <= 0) {
					return null;
				}
				// Position 12 with 5 URLs uses index 2 as both list index and cache key.
				image = getBitmapFromMemoryCache(bigPicUrls.get(position % count));
				if (image == null) {
					image = ImageUtils.buildImage(Uri.parse(bigPicUrls.get(position % count)).toString(), screenWidth, screenHeight);
					if (image != null)
						addBitmapToMemoryCache(bigPicUrls.get(position % count), image);
				}
				
					// Every local view after the first sends MSG_PIC_ASYNC_LOAD to slideHandler.
					if (!firstShow) {
						Message msg = new Message();
						msg.what = MediaBarConstantDefine.MSG_PIC_ASYNC_LOAD;
						slideHandler.sendMessage(msg);
					}
					firstShow = false;
				
			} else {
				if (bigPicUrls == null || bigPicUrls.isEmpty()) {
					return null;
				}
				// Only a file already saved under the hashed big URL is used here; its full path
				// is the cache key.
				boolean isExists = Files.compare(picPath, bigPicUrls.get(position % count));
				if (isExists) {
					image = getBitmapFromMemoryCache(Files.getDownloadFile(picPath,bigPicUrls.get(position % count)));
					if (image == null) {
						byte[] data = Files.readImage(picPath, bigPicUrls.get(position % count));
						image = makeImage(data, position);
						if (image != null)
							addBitmapToMemoryCache(Files.getDownloadFile(picPath,bigPicUrls.get(position % count)), image);
					}
				} else if ((MediaBarConstantDefine.SOURCETYPE_DEVICE != sourceType) &&smarPicUrls != null && !smarPicUrls.isEmpty() &&  position % count < smarPicUrls.size()) {
					int smallCount = smarPicUrls.size();
					Net net = new Net();
					try {
						String url = smarPicUrls.get(position % smallCount);
						// An empty small URL loads nothing and ends with the default picture.
						if(!url.equals("")){
							image =getBitmapFromMemoryCache(url);
							if (image == null) {
								byte[] data = net.downloadResource(mContext, url);
								image = makeImage(data, position);
								if (image != null){
									addBitmapToMemoryCache(url, image);
								}
								
							}
						}
						
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if (MediaBarConstantDefine.SOURCETYPE_DEVICE == sourceType) {
					// A device picture not yet downloaded shows the default picture.
					image= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_default);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any failure, including exceptions caught above, so a view is always built
		// from some bitmap.
		if (image == null) {
			image= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_default);
		}
		new BitmapDrawable(image);
		CustomImageView view = new CustomImageView(mContext,image.getWidth(),image.getHeight(), sourceType);
		// -1 is MATCH_PARENT, so each view fills the Gallery in both directions.
		view.setLayoutParams(new Gallery.LayoutParams(-1,-1));
		view.setImageBitmap(image);
		return view;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, then the bitmap is sampled down by
	 * ImageUtils.calculateInSampleSize to fit the screen size. Null data throws, and getView's
	 * outer catch turns that into the default picture.
	 */
	private Bitmap makeImage(byte[] data,int position) {
		Bitmap image;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, screenWidth, screenHeight);
		options.inJustDecodeBounds = false;
		image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
		//判断是否是从dlna进来,并且有旋转数据,执行图片旋转
		if(MediaBarConstantDefine.SOURCETYPE_DEVICE == sourceType && rotateList != null && !rotateList.isEmpty()&& position>=0 ){
			try {
				// The angle is picked by wrapped position, e.g. position 6 with 4 angles uses
				// entry 2; only angles above 0 rotate.
				int rotate = rotateList.get(position % rotateList.size());
				if(rotate > 0){
					Matrix matrix = new Matrix();   
					matrix.setRotate(rotate);   
					Bitmap rotateBitmap = Bitmap.createBitmap(image, 0, 0,image.getWidth(), image.getHeight(), matrix, true); 
					if(rotateBitmap != null){
						// The unrotated bitmap is recycled only once a rotated copy exists, and
						// that copy takes its place.
						image.recycle();
						image = rotateBitmap;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
}
