package com.pelrefen.player.audioplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelrefen.player.audio.ui.CustomAudioPlayerActivity;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.audioplayer.playlist.PlayListMode;

import java.util.ArrayList;

public class Autils {
	/**
	 * 艺术字
	 */
	public static class Bitmapp {
		/**
		 * Draws the text onto a mutable copy of the resource image and returns that copy. It
		 * returns null when any step throws, for example when the resource does not decode.
		 */
		public static Bitmap drawText2Bitmap(String text, int imgResourceId, Context mContext) {
			try {
				Resources resources = mContext.getResources();
				float scale = resources.getDisplayMetrics().density;
				Bitmap bitmap = BitmapFactory.decodeResource(resources, imgResourceId);
				Bitmap.Config bitmapConfig = bitmap.getConfig();
				// set default bitmap config if none
				if (bitmapConfig == null) {
					bitmapConfig = Bitmap.Config.ARGB_8888;
				}
				// resource bitmaps are imutable,
				// so we need to convert it to mutable one
				bitmap = bitmap.copy(bitmapConfig, true);

				Canvas canvas = new Canvas(bitmap);
				// new antialised Paint
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// text color - #6E6E6E
				paint.setColor(Color.rgb(110, 110, 110));
				// text size in pixels
				paint.setTextSize((int) (12 * scale));
				// text shadow
				paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

				// draw text near the top left of the Canvas
				Rect bounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), bounds);
				// The position is a fraction of the free space, and it is multiplied by density
				// again at draw time. For example, with a 300 px bitmap, 60 px of text and density
				// 2, x is 40 and the text is drawn at 80.
				int x = (bitmap.getWidth() - bounds.width()) / 6;
				int y = (bitmap.getHeight() + bounds.height()) / 5;

				canvas.drawText(text, x * scale, y * scale, paint);
				return bitmap;
			} catch (Exception e) {
				return null;
				
			}

		}
	}
	
	/**
	 * Audio播放启动器
	 */
	public static class AP {
		public static void startWithUI(String[] filePaths , int offsetStart , PlayListMode mode , boolean add2Playlist , Context context ){
			// offsetStart is the index to play first; mode is not passed to the activity
			Intent intent = new Intent(context , CustomAudioPlayerActivity.class);
			// These extra keys must match the ones CustomAudioPlayerActivity reads.
			ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
			for (String path : filePaths) playList.add(new MusicInfo(path));
			intent.putParcelableArrayListExtra("play_list", playList);
			intent.putExtra("pos", offsetStart);
			intent.putExtra("add2Playlist", add2Playlist);
			context.startActivity(intent);
		}
	}
	
}
