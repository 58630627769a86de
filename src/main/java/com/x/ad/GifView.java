/*
 * Plays an animated image decoded with Movie and loops it by redrawing on every frame.
 */
package com.x.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class GifView extends View {
	private Movie movie;
	/**
	 * The uptime of the first draw; load never resets it, so a newly loaded file keeps the
	 * original playback phase.
	 */
	private long movieStart = 0;
	

	public GifView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
	}
	/**
	 * A missing file clears the movie; nothing is invalidated here, so the change shows on the
	 * next draw.
	 */
	public void load(String filename){
		File file = new File(filename);
		if (!file.exists()) {
			movie = null;

		} else
			movie = Movie.decodeFile(filename);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curtime = SystemClock.uptimeMillis();
		if(movieStart==0)
			movieStart = curtime;
		if(movie!=null){
			int duraction = movie.duration();
			// a single-frame image reports a duration of 0
			int relTime = duraction > 0 ? (int) ((curtime - movieStart) % duraction) : 0;
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
			invalidate(); // 循环播放
		}
		super.onDraw(canvas);
	}
}
