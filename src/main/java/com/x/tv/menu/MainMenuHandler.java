/*
 * Builds the browser's two menu dialogs, the main menu and the "more" menu, and supplies the click
 * handler for each. The constructor stores the activity and controller, then creates both
 * listeners once, and every dialog built afterwards shares them. Each handler logs a StatService
 * event for the chosen item, then acts through the controller: it navigates the current web view,
 * starts a bookmark, history or download activity, or toggles a setting. Main-menu item 6 and
 * more-menu item 4 call Controller.openBrowserMenu with false and true, so the two menus switch
 * between each other through the controller.
 */
package com.x.tv.menu;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.valdalor.browser.data.ConstantDefine;
import com.x.download.DownLoadsActivity;
import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.ui.BookmarkActivity;
import com.x.tv.ui.HistoryActivity;
import com.x.tv.ui.SettingDialog;
import com.x.tv.xmpp.MsgConstant;

import cworld.webkit.WebView;

public class MainMenuHandler{
	
	private Activity mAc = null;
	private Controller mCtrl = null;
    /**
     * Created in initItemClicks and reused by every MenuDialog built from this handler.
     */
    private OnMenuItemClick mMainMenu = null;
    private OnMenuItemClick mMoreMenu = null;
	
	public MainMenuHandler(Activity ac, Controller ctrl){
		mAc = ac;
		mCtrl = ctrl;
		
		// Must run before createBrowserMenu, because the dialogs are given these listeners; if it
		// had not run they would receive null.
		initItemClicks();
	}
	
	/**
	 * Returns null if the activity or controller is null. With true it builds the main menu; with
	 * false it builds the more menu, using the fullscreen layout when the browser is in
	 * fullscreen.
	 */
	public MenuDialog createBrowserMenu(boolean isupmenu){
		MenuDialog mMenu = null;
		if (mAc != null && mCtrl != null){
			if (isupmenu){
		        mMenu = new MenuDialog(mAc, R.style.theme_dlg_menu,MenuDialog.MENU_BROWSER,mMainMenu);
		        
		        // item 7 toggles between focus mode and virtual mouse
		        if (BrowserSettings.getInstance().enableVirtualMouse()){
		        	// Item 7 shows the mode a click will switch to: while the virtual mouse is on
		        	// it offers "focus", and while it is off it offers "mouse".
		        	mMenu.setMenuItem(7, R.string.menu_focus, R.drawable.menu_focus);
		        	mMenu.setMenuItemRes( 7, R.string.menu_focus, R.drawable.menu_focus_down, R.drawable.menu_focus);       
		        } else {
		        	mMenu.setMenuItem(7, R.string.menu_mouse, R.drawable.menu_mouse);
		        	mMenu.setMenuItemRes( 7, R.string.menu_focus, R.drawable.menu_mouse_down, R.drawable.menu_mouse);
		        }
			}
			else{
				// the more menu has a separate layout in fullscreen
				if(Controller.getBrowserController().isInFullscreen() == false){
					mMenu=new MenuDialog(mAc,R.style.theme_dlg_menu,MenuDialog.MENU_BROWSERMORE, mMoreMenu);
				}
				else{
					mMenu=new MenuDialog(mAc,R.style.theme_dlg_menu,MenuDialog.MENU_BROWSERMORE_FULLSCREEN, mMoreMenu);
				}
			}
		}
		
		return mMenu;
	}
	
	private void initItemClicks(){
		mMainMenu = new OnMenuItemClick() {
			@Override
			public boolean OnClickItem(int itmeId) {
				// Only back and forward return processed (true). Every other item, and any id
				// outside 0 to 8, falls through to return false.
				boolean processed = true;
				Intent in = null;
				switch (itmeId) {
				/* 书签 */
				case 0:
					StatService.onEvent(mAc, "m0", "bookmark");
					in = new Intent(mAc, BookmarkActivity.class);
					// Bookmarks and history both use REQUEST_PICK_URL, so a result handler cannot
					// tell them apart by code alone.
					mAc.startActivityForResult(in, BrowserActivity.REQUEST_PICK_URL);
					break;

				/* 首页 */
				case 1:
					StatService.onEvent(mAc, "m1", "home");
					if (mCtrl.getCurrentTopWebView() != null)
						mCtrl.getCurrentTopWebView().loadUrl(BrowserSettings.getInstance().getHomePage());
					break;

				/* 收藏 */
				case 2:
					StatService.onEvent(mAc, "m2", "fav");
					mCtrl.bookmarkCurrentPage();
					break;

				/* 后退 */
				case 3:
					StatService.onEvent(mAc, "m3", "back");
					// This clears the isOpenVoice flag of the xmpp MsgConstant, not the intf one.
					// Zoom and settings in the more menu clear the same flag.
					MsgConstant.isOpenVoice = false;
					if (mCtrl.getCurrentTopWebView() != null)
						mCtrl.getCurrentTopWebView().goBack();
					return processed;

				/* 刷新 */
				case 4:
					StatService.onEvent(mAc, "m4", "refresh");
					mCtrl.getCurrentTopWebView().reload();
					break;

				/* 前进 */
				case 5:
					StatService.onEvent(mAc, "m5", "forward");
					MsgConstant.isOpenVoice = false;
					if (mCtrl.getCurrentTopWebView() != null)
						mCtrl.getCurrentTopWebView().goForward();
					return processed;

				/* 更多 */
				case 6:
					StatService.onEvent(mAc, "m6", "more");
					// Passing false asks the controller for the more menu; more-menu item 4 passes
					// true to come back.
					mCtrl.openBrowserMenu(false);
					break;
					
					/* 光标开关 */
				case 7:
					StatService.onEvent(mAc, "m7", "focus");
					BrowserSettings browsetting = BrowserSettings.getInstance();
					if (browsetting == null)
						break;
					
					// bmouse holds the old mode. For example, if it was true, the setting is
					// stored as false, the focus highlight is turned back on and the cursor is
					// hidden if it is showing.
					boolean bmouse = browsetting.enableVirtualMouse();
					browsetting.setVirtualMouseEnabled(!bmouse);
					
					if (bmouse)
					{
						mCtrl.getCurrentTopWebView().disableFocusShow(false);
						if (mCtrl.getVirtualMouseController().isVirtualMouseEnabled())
							mCtrl.getVirtualMouseController().hideVirtualMouse();
					}
					else
					{
						mCtrl.getCurrentTopWebView().disableFocusShow(true);
						
						// When switching to mouse mode, the cursor is initialised the first time;
						// on later switches it is shown again and its position is refreshed.
						if (!mCtrl.getVirtualMouseController().isVirtualMouseEnabled())
							mCtrl.initVirtualMouse();
						else
						{
							mCtrl.getVirtualMouseController().showVirtualMouse();
							mCtrl.getVirtualMouseController().UpdateVirtualMousePosition(ConstantDefine.VIRTUAL_MOUSE_INVALIDE_MOVE, ConstantDefine.VIRTUAL_MOUSE_INVALIDE_MOVE);
						}
					}
					break;
					
				/* 退出 */
				case 8:
					StatService.onEvent(mAc, "m8", "quit");
					// Exit goes through the static browser controller rather than mCtrl.
					Controller.getBrowserController().onExit();
					break;
				}
				return false;
			}
		};

		mMoreMenu = new OnMenuItemClick() {
			@Override
			public boolean OnClickItem(int itmeId) {
				// Zoom in and zoom out return true. All other more-menu items return false.
				boolean processed = true;
				Intent in = null;
				switch (itmeId) {
				// 输入网址
				case 0:
					StatService.onEvent(mAc, "m9", "input");
					mCtrl.editUrl();
					break;
				// 放大
				case 1:
				{
					StatService.onEvent(mAc, "m10", "zoomin");
					WebView wv = mCtrl.getCurrentTopWebView();
					MsgConstant.isOpenVoice = false;
					// With no web view the click does nothing. If the page can zoom no further, a
					// warning toast is shown instead.
					if (wv != null){
						if (wv.canZoomIn())
							wv.zoomIn();
						else
							HintToast.showHintToast(mAc, mAc.getResources().getString(R.string.toast_not_zoomin), CommonConstantDefine.HINTTOAST_WARNING);
					}
				}
					return processed;
				// 缩小
				case 2:
				{
					StatService.onEvent(mAc, "m11", "zoomout");
					WebView wv = mCtrl.getCurrentTopWebView();
					MsgConstant.isOpenVoice = false;
					if (wv != null){
						if (wv.canZoomOut())
							wv.zoomOut();
						else
							HintToast.showHintToast(mAc, mAc.getResources().getString(R.string.toast_not_zoomout), CommonConstantDefine.HINTTOAST_WARNING);
					}
				}
					return processed;
				// 历史
				case 3:
					StatService.onEvent(mAc, "m16", "hist");
					in = new Intent(mAc, HistoryActivity.class);
					mAc.startActivityForResult(in, BrowserActivity.REQUEST_PICK_URL);
					break;
				// 返回主菜单
				case 4:
					StatService.onEvent(mAc, "m17", "up");
					mCtrl.openBrowserMenu(true);
					break;
				// 下载管理
				case 5:
					StatService.onEvent(mAc, "m12", "down");
					try {
						in = new Intent(mAc, DownLoadsActivity.class);
						// Downloads use request code 1, which differs from REQUEST_PICK_URL. Any
						// exception while starting the activity is caught and shown as a toast
						// instead of being thrown on.
						mAc.startActivityForResult(in, 1);
					} catch (final Exception e) {
						HintToast.showHintToast(mAc, "\u4e0b\u8f7d\u7ba1\u7406\u5668\u5f02\u5e38\uff0c \u65e0\u6cd5\u6253\u5f00\uff01", CommonConstantDefine.HINTTOAST_OK);
					}
					break;
				// 全屏
				case 6:
					StatService.onEvent(mAc, "m13", "fullscreen");
					// The fullscreen state set here decides which layout the next more menu uses
					// in createBrowserMenu.
					if (Controller.getBrowserController().isInFullscreen())
						Controller.getBrowserController().cancelFullScreen();
					else
						Controller.getBrowserController().showFullScreen();
					break;
				// 更多设置
				case 7:
					StatService.onEvent(mAc, "m14", "setting");
					// A new settings dialog is built on every click.
					SettingDialog mdialog = new SettingDialog(mAc, R.style.Dialog_Fullscreen);

					MsgConstant.isOpenVoice = false;
					mdialog.show();
					break;
				// 帮助
				case 8:
					StatService.onEvent(mAc, "m15", "help");
					// Help loads into the static controller's getCurrentWebView, not into mCtrl's
					// top web view as the other items do.
					WebView web = Controller.getBrowserController().getCurrentWebView();
					String url = BrowserSettings.getHelpUrl();
					web.loadUrl(url);
					break;

				}
				return false;
			}
		};
		 
	}
	
	 
}
