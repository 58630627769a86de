/*
 * Control bar for an image viewer that forwards start, pause, next, previous, rotate and seek to
 * the picture player view passed in. Positions here are picture indices, not times. Each call is
 * skipped when the view is null, and exceptions are printed, so once stop() clears the view, calls
 * do nothing or return false, -1 or 0.
 */
package com.pelrefen.player.media.bar;

import android.content.Context;
import android.view.View;

import com.pelrefen.player.image.ui.IPicturePlayerUi;

public class PictureControls extends BaseControls {

	protected IPicturePlayerUi mPlayerUi;
	protected int curPos;

	/**
	 * Package-private, so only classes in this package can create it; the view must implement
	 * IPicturePlayerUi or the cast throws.
	 */
	PictureControls(Context context, View picturePlayerUi) {
		super(context);
		this.mParentView = picturePlayerUi;
		this.mPlayerUi = (IPicturePlayerUi) picturePlayerUi;
	}

	protected boolean isPlaying() {
		try {
			if (mPlayerUi != null) {
				return mPlayerUi.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void start() {
		try {
			if (mPlayerUi != null) {
				if (!mPlayerUi.isPlaying()) {
					mPlayerUi.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void pause() {
		try {
			if (mPlayerUi != null) {
				if (mPlayerUi.isPlaying()) {
					mPlayerUi.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected int getCurrentPosition() {
		try {
			if (mPlayerUi != null) {
				return mPlayerUi.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	protected int getCount() {
		try {
			if (mPlayerUi != null) {
				return mPlayerUi.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	protected void previous() {
		try {
			if (mPlayerUi != null) {
				mPlayerUi.previous();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void next() {
		try {
			if (mPlayerUi != null) {
				mPlayerUi.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void seekTo(int pos) {
		try {
			if (mPlayerUi != null) {
				// Valid indices are 0 to count - 1: with 5 pictures pos 5 is ignored, and with
				// none every pos is ignored.
				if (pos >= 0 && pos < getCount()) {
					mPlayerUi.seekTo(pos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected int rotate() {
		try {
			if (mPlayerUi != null) {
				return mPlayerUi.rotate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	protected void stop() {
		try {
			if (mPlayerUi != null) {
				mPlayerUi.stop();
			}
			mPlayerUi = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
