/*
 * Shows a nine-cell menu grid as a dialog, filling each cell's label and icon from a resource
 * array chosen by the menu type and reporting clicks to an OnMenuItemClick callback by cell index.
 * The constructor builds the cell list, attaches this dialog as click, focus and touch listener,
 * and paints the centre cell as focused. Focus changes repaint a cell's background, text colour
 * and icon through changeBackground and setMenuItems. Touch is turned into focus and click by
 * onTouch. A static reference to the live dialog is kept and is cleared on dismiss, and the shared
 * MsgConstant.isOpenVoice switch is turned off on creation and back on by clicks or closing keys.
 */
package com.x.tv.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.xmpp.MsgConstant;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog implements View.OnFocusChangeListener,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Menu type codes: getItmesId maps some of them to an item array, and isBrowserWeb decides
	 * whether closing keys turn voice back on.
	 */
	public static final int MENU_BROWSER = 0;
	public static final int MENU_BROWSERMORE = 1;
	public static final int MENU_BOOKMARK = 2;
	public static final int MENU_HISTORY = 3;
	public static final int MENU_PERSON_CENTER = 4;
	public static final int MENU_PERSON_SPACE = 5;
	public static final int MENU_PLAYER_SPACE = 6;
	public static final int MENU_MUSICPLAYER_SPACE = 7;
	public static final int MENU_RELATE_COMMENT = 8;
	public static final int MENU_RELATE_DETIAL=9;
	public static final int MENU_RELATE_PLAYER_DETICAL = 10;
	public static final int MENU_MESSAGE = 11;//消息
	public static final int MENU_FRIEND = 12;//好友圈
	public static final int MENU_FRIEND_SPACE=13;//空间
	public static final int MENU_WEB =14;
	public static final int MENU_RELATE_DETIAL_DIRECTOR = 15;//详情为了支持导演
	public static final int MENU_RELATE_DETIAL_ACTOR = 16;//详情为了支持演员
	public static final int MENU_DOWNLOAD = 17;//下载管理
	public static final int MENU_CONTINUE_DOWNLOAD = 18;//下载管理
	public static final int MENU_BROWSERMORE_FULLSCREEN = 200;//为了支持全屏的菜单
	public static final int MENU_DOWNLOADS = 117;

	/**
	 * Location codes for changeBackground, which has a drawable only for LEFTTOP, MIDDLE,
	 * RIGHTTOP, LEFTBOTTOM and RIGHTBOTTOM; any other code leaves the background unchanged on
	 * focus.
	 */
	public static final int LEFTTOP = 0;
	public static final int TOPMIDDLE = 1;
	public static final int RIGHTTOP = 2;
	public static final int LEFTMIDDLE = 3;
	public static final int MIDDLE = 4;
	public static final int RIGHTMIDDLE = 5;
	public static final int LEFTBOTTOM = 6;
	public static final int BOTTOMMID = 7;
	public static final int RIGHTBOTTOM = 8;

	private Context mContext;
	/**
	 * The nine cells in row order, so an index here is both the item position in the resource
	 * lists and the id passed to OnClickItem.
	 */
	private ArrayList<View> mLinearLayouts = new ArrayList<View>();
	private OnMenuItemClick menuItemClick;
	/**
	 * Parallel lists indexed by cell position: focused icon, label string and blurred icon.
	 */
	public ArrayList<Integer> mFocusResID = new ArrayList<Integer>();
	public List<Integer> menuStringResID = new ArrayList<Integer>();
	public ArrayList<Integer> mBlurResID = new ArrayList<Integer>();
	/**
	 * Set by each constructor and cleared in dismiss, so getInstance returns the most recently
	 * built dialog until it is dismissed.
	 */
	private static MenuDialog mInstance = null;
	private int iMenuType;
	/**
	 * Bit i set means cell i may be recoloured; -1 has all bits set, so every cell is allowed.
	 */
	private int flag = -1;

	// 下面几个为 外面 findViewId 缓存
	private LinearLayout leftTop;
	private LinearLayout topMiddle;
	private LinearLayout rightTop;
	private LinearLayout leftMiddle;
	private LinearLayout center;
	private LinearLayout rightMid;
	private LinearLayout leftBottom;
	private LinearLayout bottomMid;
	private LinearLayout rightBottom;
	
	/**
	 *
	 * @param flag
	 *            每一位对应一个menu 默认 ：-1，都是显示： 要是为0 ，对应的menu都不显示
	 */
	public MenuDialog(Context context, int theme,int menuType,
			OnMenuItemClick onclick,int flag) {
		super(context, theme);
		mInstance = this;
		MsgConstant.isOpenVoice = false;
		this.mContext = context;
		menuItemClick = onclick;
		iMenuType = menuType;
		setContentView(R.layout.dlg_menu);
		LinearLayout ln;

		// The order of these adds fixes positions 0 to 8, which onFocusChange, onClick and
		// setMenuFocus repeat by hand.
		mLinearLayouts.clear();
		leftTop = (LinearLayout) findViewById(R.id.lefttop);
		mLinearLayouts.add(leftTop);
		topMiddle = ((LinearLayout) findViewById(R.id.topmiddle));
		mLinearLayouts.add(topMiddle);
		rightTop = ((LinearLayout) findViewById(R.id.right_top));
		mLinearLayouts.add(rightTop);
		leftMiddle = ((LinearLayout) findViewById(R.id.left_middle));
		mLinearLayouts.add(leftMiddle);
		center = (LinearLayout) findViewById(R.id.center);
		mLinearLayouts.add(center);
		rightMid = (LinearLayout) findViewById(R.id.right_middle);
		mLinearLayouts.add(rightMid);
		leftBottom = (LinearLayout) findViewById(R.id.left_bottom);
		mLinearLayouts.add(leftBottom);
		bottomMid = (LinearLayout) findViewById(R.id.bottom_mid);
		mLinearLayouts.add(bottomMid);
		rightBottom = (LinearLayout) findViewById(R.id.right_bottom);
		mLinearLayouts.add(rightBottom);
		int i = 0;
		int size = mLinearLayouts.size();
		for (; i < size; i++) {
			ln = (LinearLayout) mLinearLayouts.get(i);
			ln.setOnClickListener(this);
			ln.setOnFocusChangeListener(this);
			ln.setOnTouchListener(this);
		}

		// An unlisted menu type gives -1 here, which is passed to obtainTypedArray as is.
		int itmesId = getItmesId(menuType);
		TypedArray items = mContext.getResources().obtainTypedArray(itmesId);

		mBlurResID.clear();
		mFocusResID.clear();
		menuStringResID.clear();
		// each menu item takes three entries: text, focused icon, blurred icon
		for (i = 0, size = items.length(); i < size; i += 3) {
			// getResourceId returns the default 0 for an entry that is not a resource, and the
			// next loop skips such cells.
			menuStringResID.add(items.getResourceId(i, 0));
			mFocusResID.add(items.getResourceId(i + 1, 0));
			mBlurResID.add(items.getResourceId(i + 2, 0));
		}
		String tmp = "";
		for (i = 0, size = menuStringResID.size(); i < size; i++) {

			int resIDString = menuStringResID.get(i);
			// A zero label id leaves that cell's layout defaults untouched.
			if (resIDString == 0) {
				continue;
			}

			tmp = mContext.getResources().getString(resIDString);
			// Item i always goes to cell i, so an array of n triples fills cells 0 to n-1.
			ln = (LinearLayout) mLinearLayouts.get(i);

			ImageView imageView = null;
			TextView textView = null;
			int childCount = ln.getChildCount();
			for (int k = 0; k < childCount; k++) {
				if (ln.getChildAt(k) instanceof ImageView) {
					imageView = (ImageView) ln.getChildAt(k);
				} else if (ln.getChildAt(k) instanceof TextView) {
					textView = (TextView) ln.getChildAt(k);
				}
			}

			textView.setText(tmp);

			// The centre cell takes focus and is painted focused whatever its text; flag is still
			// -1 at this point, so no cell is masked out during this first paint.
			if (i == 4) {
				ln.requestFocus();
				setMenuItems(imageView, textView, true, 4);
			} else if (tmp.equals("")) {
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				setMenuItems(imageView, textView, false, i);
			}
		}
		// Stored only after the initial painting, so the mask affects only later focus changes.
		this.flag = flag;
	}

	public static MenuDialog getInstance() {
		return mInstance;
	}
	
	public MenuDialog(Context context, int theme,int menuType,
			OnMenuItemClick onclick) {
		this(context, theme, menuType, onclick, -1);
	}

	/**
	 * Browser, bookmark, history, download, web and comment menus, for which closing the menu
	 * turns voice back on.
	 */
	private boolean isBrowserWeb(int menuType){
		if(menuType == MENU_BROWSER 
				|| menuType == MENU_BROWSERMORE
				|| menuType == MENU_BROWSERMORE_FULLSCREEN
				|| menuType == MENU_BOOKMARK
				|| menuType == MENU_HISTORY 
				|| menuType == MENU_DOWNLOADS
				|| menuType == MENU_DOWNLOAD
				|| menuType == MENU_CONTINUE_DOWNLOAD
				|| menuType == MENU_WEB
				|| menuType == MENU_RELATE_COMMENT){
			return true;
		}
		return false;
	}
	
	/**
	 * MENU_FRIEND, MENU_DOWNLOAD and MENU_DOWNLOADS share one array; any type not listed returns
	 * -1.
	 */
	private int getItmesId(int menuType) {
		int itmesId = -1;
		switch (menuType) {
		case MENU_FRIEND:
		case MENU_DOWNLOAD:
			itmesId = R.array.menu_downloads;
			break;
		case MENU_CONTINUE_DOWNLOAD:
			itmesId = R.array.menu_continue_downloads;
			break;
		case MENU_DOWNLOADS:
			itmesId = R.array.menu_downloads;
			break;
		case MENU_BROWSER:
			itmesId = R.array.menu_browser_only;
			break;
		case MENU_BROWSERMORE:
			itmesId = R.array.menu_browser_more_only;
			break;
		case MENU_BOOKMARK:
			itmesId = R.array.menu_bookmarks;
			break;
		case MENU_HISTORY:
			itmesId = R.array.menu_history;
			break;
		case MENU_PERSON_CENTER:
			itmesId = R.array.person_center;
			break;
		case MENU_RELATE_COMMENT:
			itmesId = R.array.menu_relate_comment2;
			break;
		case MENU_MESSAGE:
			itmesId = R.array.menu_message;
			break;
		case MENU_BROWSERMORE_FULLSCREEN:
			 itmesId = R.array.menu_browser_more_fullscreen_only;
			 break;

		}
		return itmesId;
	}

	@Override
	public void show() {
		super.show();
		// Called after super.show(), so a touch outside the window cancels the shown dialog.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The menu key closes the menu and the event is consumed.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			// Voice is turned back on only for browser-type menus; the menu key closes the dialog
			// for every type.
			if(isBrowserWeb(iMenuType))
			MsgConstant.isOpenVoice = true;
			dismiss();
		} else {
			// For the back key, closing is left to the default Dialog handling.
			if (KeyEvent.KEYCODE_BACK == keyCode && isBrowserWeb(iMenuType))
			MsgConstant.isOpenVoice = true;
			// Other keys, back included, go to the default Dialog handling, whose result is
			// returned.
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public void dismiss() {
		// The static reference is cleared before the window closes, so getInstance returns null
		// from here on.
		mInstance = null;
		super.dismiss();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ImageView imageView = null;
		TextView textView = null;

		// Finds the cell's icon and label; if there are several of either, the last child of that
		// kind wins.
		if (v instanceof LinearLayout) {
			for (int i = 0, size = ((LinearLayout) v).getChildCount(); i < size; i++) {
				if (((LinearLayout) v).getChildAt(i) instanceof ImageView) {
					imageView = (ImageView) ((LinearLayout) v).getChildAt(i);
				} else if (((LinearLayout) v).getChildAt(i) instanceof TextView) {
					textView = (TextView) ((LinearLayout) v).getChildAt(i);
				}
			}
		}
		int position = 0;
		// Corners get their own background and all other cells the middle one, while position
		// follows the same 0–8 order as the cell list.
		switch (v.getId()) {
		case R.id.lefttop:
			changeBackground(v, hasFocus, LEFTTOP);
			position = 0;
			break;
		case R.id.topmiddle:
			changeBackground(v, hasFocus, MIDDLE);
			position = 1;
			break;
		case R.id.right_top:
			changeBackground(v, hasFocus, RIGHTTOP);
			position = 2;
			break;
		case R.id.left_middle:
			changeBackground(v, hasFocus, MIDDLE);
			position = 3;
			break;
		case R.id.center:
			changeBackground(v, hasFocus, MIDDLE);
			position = 4;
			break;
		case R.id.right_middle:
			changeBackground(v, hasFocus, MIDDLE);
			position = 5;
			break;
		case R.id.left_bottom:
			changeBackground(v, hasFocus, LEFTBOTTOM);
			position = 6;
			break;
		case R.id.bottom_mid:
			changeBackground(v, hasFocus, MIDDLE);
			position = 7;
			break;
		case R.id.right_bottom:
			changeBackground(v, hasFocus, RIGHTBOTTOM);
			position = 8;
			break;
		}
		setMenuItems(imageView, textView, hasFocus, position);
	}

	/**
	 * Recolours a cell only if bit position of flag is set: focused gives white text and the
	 * focused icon, blurred gives black text and the blurred icon; with flag 5 (binary 101), cells
	 * 0 and 2 change and cell 1 keeps its look.
	 */
	private void setMenuItems(ImageView imageView, TextView textView,
			boolean hasFocus, int position) {

		int resid = menuStringResID.get(position);
		if (resid != -1) {
			int t = 1 << position;
			if (flag == -1 || ((flag & t) == t)) {
				if (hasFocus) {
					textView.setTextColor(0xffffffff);
					imageView.setImageResource(mFocusResID.get(position));
				} else {
					textView.setTextColor(0xff000000);
					imageView.setImageResource(mBlurResID.get(position));
				}
			}
		}

	}

	private void changeBackground(View v, boolean hasFocus, int location) {
		// Losing focus always clears the background to transparent, whatever the location.
		if (!hasFocus) {
			v.setBackgroundColor(mContext.getResources().getColor(
					android.R.color.transparent));
		} else {
			switch (location) {
			case LEFTTOP:
				v.setBackgroundResource(R.drawable.bg_lefttop);
				break;

			case MIDDLE:
				v.setBackgroundResource(R.drawable.bg_middle);
				break;

			case RIGHTTOP:
				v.setBackgroundResource(R.drawable.bg_righttop);
				break;

			case LEFTBOTTOM:
				v.setBackgroundResource(R.drawable.bg_leftbottom);
				break;

			case RIGHTBOTTOM:
				v.setBackgroundResource(R.drawable.bg_rightbottom);
				break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		boolean ret = false;
		// Any click turns voice back on, whatever the menu type.
		MsgConstant.isOpenVoice = true;
		switch (v.getId()) {
		case R.id.lefttop:
			ret = menuItemClick.OnClickItem(0);
			break;
		case R.id.topmiddle:
			ret = menuItemClick.OnClickItem(1);
			break;
		case R.id.right_top:
			ret = menuItemClick.OnClickItem(2);
			break;
		case R.id.left_middle:

			ret = menuItemClick.OnClickItem(3);
			break;
		case R.id.center:
			ret = menuItemClick.OnClickItem(4);
			break;
		case R.id.right_middle:
			ret = menuItemClick.OnClickItem(5);
			break;
		case R.id.left_bottom:
			ret = menuItemClick.OnClickItem(6);
			break;
		case R.id.bottom_mid:
			ret = menuItemClick.OnClickItem(7);
			break;
		case R.id.right_bottom:
			ret = menuItemClick.OnClickItem(8);
			break;
		}
		// The callback returns true to keep the menu open; false closes it.
		if (!ret) {
			dismiss();
		}
	}

	/**
	 * Goes through the normal click path, so the callback runs and may close the dialog; the
	 * position must be between 0 and 8.
	 */
	public void clickChild(int childPosition) {
		mLinearLayouts.get(childPosition).performClick();
	}

	/**
	 * Returns the internal list itself, so changes by the caller affect this dialog.
	 */
	public ArrayList<View> getMenuViews() {
		return mLinearLayouts;
	}

	/**
	 * Positions outside 0 to 8 are ignored.
	 */
	public void setMenuFocus(int position) {
		switch (position) {
		case 0:
			leftTop.requestFocus();
			break;
		case 1:
			topMiddle.requestFocus();
			break;
		case 2:
			rightTop.requestFocus();
			break;
		case 3:
			leftMiddle.requestFocus();
			break;
		case 4:
			center.requestFocus();
			break;
		case 5:
			rightMid.requestFocus();
			break;
		case 6:
			leftBottom.requestFocus();
			break;
		case 7:
			bottomMid.requestFocus();
			break;
		case 8:
			rightBottom.requestFocus();
			break;
		}
	}

	public void changeAccoutTxt() {
		TextView tv = null;
		// Changes the label only when the left-middle cell's second child is a TextView.
		if (leftMiddle.getChildAt(1) instanceof TextView) {
			tv = (TextView) leftMiddle.getChildAt(1);
			String title = mContext.getResources().getString(
					R.string.person_information);
			tv.setText(title);
		}
	}

	/**
	 * 
	 * @param id
	 *            位置
	 * @param strId
	 *            文字
	 * @param resId
	 *            图像
	 */
	public void setMenuItem(int id, int strId, int resId) {
		// Out-of-range positions are ignored.
		if (id < 0 || id >= mLinearLayouts.size()) {
			return;
		}
		LinearLayout ln = (LinearLayout) mLinearLayouts.get(id);

		ImageView imageView = null;
		TextView textView = null;
		int childCount = ln.getChildCount();
		for (int k = 0; k < childCount; k++) {
			if (ln.getChildAt(k) instanceof ImageView) {
				imageView = (ImageView) ln.getChildAt(k);
			} else if (ln.getChildAt(k) instanceof TextView) {
				textView = (TextView) ln.getChildAt(k);
			}
		}
		// Ids of zero or less leave the current icon or text as it is.
		if (resId > 0) {
			imageView.setImageResource(resId);
		}
		if (strId > 0) {
			textView.setText(strId);
		}
	}
	/**
	 * Only replaces the stored ids used by later focus repaints; the text and icon shown now stay
	 * until the cell's focus changes.
	 */
	public void setMenuItemRes(int id,int strId,int resFocusId,int resBlurResID)
	{
		if(id <0 || menuStringResID.size()<=id){
			return;
		}
		menuStringResID.set(id, strId);
		mFocusResID.set(id, resFocusId);
		mBlurResID.set(id, resBlurResID);
	}
	/**
	 * 打开浏览器菜单
	 * 
	 * @param ctx
	 * @param control
	 * @param flag
	 */
	public static void openBrowserMenu(Activity ctx, Controller control,
			boolean flag) {
		MenuDialog mMenuDialog = null;
		if (mMenuDialog != null) {
			mMenuDialog.dismiss();
		}
		MainMenuHandler mMenuHandler = null;
		// A new handler builds the menu on each call, and the dialog is shown only if
		// createBrowserMenu returned one.
		mMenuHandler = new MainMenuHandler(ctx, control);
		mMenuDialog = mMenuHandler.createBrowserMenu(flag);
		if (null != mMenuDialog) {
			mMenuDialog.show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press focuses the touched cell, release clicks it, and cancel repaints it unfocused.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int curFocusIndex = -1;
			for (int i = 0; i < mLinearLayouts.size(); i++) {
				if (mLinearLayouts.get(i) == v) {
					curFocusIndex = i;// 九宫格聚焦项
					break;
				}
			}
			if (curFocusIndex != -1) {
				setMenuFocus(curFocusIndex);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			onClick(v);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			onFocusChange(v, false);
		}

		// Every touch is consumed, so a touch's click goes through onClick only from ACTION_UP
		// here.
		return true;
	}

}
