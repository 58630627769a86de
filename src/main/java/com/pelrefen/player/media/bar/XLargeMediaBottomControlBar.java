/*
 * A LinearLayout subclass with no behaviour of its own; its only constructor takes a Context and
 * an AttributeSet, the pair that XML layout inflation supplies.
 */
package com.pelrefen.player.media.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of the large-screen control bar (xlargemedia_control_bar) that holds the seek bar, the
 * play time and the button groups. It is laid out inside a FrameLayout, which places it.
 */
public class XLargeMediaBottomControlBar extends LinearLayout {

	public XLargeMediaBottomControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
