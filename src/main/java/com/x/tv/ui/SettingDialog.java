/*
 * Shows a full-screen settings panel whose six buttons all go through one click listener. The
 * listener can clear the app cache directory, start the application's update check, load the help
 * page, flip the stored network-notice flag, or switch the browser user agent between index 1 (TV)
 * and 4 (PC) and reload the tabs. initDialog must run before any click, because it assigns the
 * button and image fields the listener uses. The static instance is set in onCreate and cleared in
 * dismiss. dialogShow turns the MsgConstant voice flag off and dismiss turns it back on.
 */
package com.x.tv.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.x.tv.Browser;
import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.TabControl;
import com.x.tv.commons.SharedPref;
import com.x.tv.dialogmanager.IDialog;
import com.x.tv.xmpp.MsgConstant;

import cworld.webkit.WebView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 前端用户界面管理
 */
public class SettingDialog extends Dialog implements IDialog {
	/**
	 * Set after initDialog in onCreate and reset to null in dismiss; hide alone leaves it pointing
	 * at this dialog.
	 */
	public static SettingDialog instance = null;

	private ImageButton mWipeCacheOuterBtn, mVerUpgradeOuterBtn,
			mSettingHelpOuterBtn, mNetWorkImageBtn, mExplorModeTVImageBtn,
			mExplorModePCImageBtn;

	private ImageView mRadioTv, mRadioPc;

	/**
	 * Formats a megabyte value with two decimals, e.g. 1572864 bytes / 1024 / 1024 = 1.5 gives
	 * "1.50".
	 */
	final DecimalFormat fnum = new DecimalFormat("##0.00");

	private ImageView mExplorModeTVImageView, mExplorModePCImageView;

	private Dialog aboutDialog;
	private NetworkInfo info;
	private Context context = null;
	private TextView mTvVersion = null;
	private boolean isNetWorkOn;
	/**
	 * User agent index read in initDialog; 4 selects the PC image, any other value the TV image.
	 */
	private int uaStr;
	SharedPref sharedPref;

	// 用户UI状态管理监听器，用于接收所有事件.
	private android.view.View.OnClickListener mOnClickListenser = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; ids not listed fall to default and do nothing.
			switch (v.getId()) {
			case R.id.mWipeCacheOuterBtn: // 清理缓存.
				Log.v("Setting", "mWipeCacheOuterBtn");
				clearRoom();
				break;
			case R.id.mVerUpgradeOuterBtn: // 版本更新.
				Log.v("Setting", "mVerUpgradeOuterBtn");
				// The application context is cast to Browser; the update check receives the
				// dialog's context.
				Browser browser = (Browser) getContext()
						.getApplicationContext();
				if (null != browser) {
					browser.updateCheckOrRun(getContext(), true);
				}
				break;
			case R.id.mSettingHelpOuterBtn: // 使用帮助
				Log.v("Setting", "mSettingHelpOuterBtn");
				WebView wv = Controller.getBrowserController()
						.getCurrentWebView();
				String url = BrowserSettings.getHelpUrl();
				// The help URL goes into the current tab's WebView, and the dialog then closes so
				// the page is visible.
				wv.loadUrl(url);
				SettingDialog.this.dismiss();
				break;
			case R.id.mSettingNetWorkOuterBtn: // 开启/关闭网络提示
				Log.v("Setting", "mSettingNetWorkOuterBtn");
				changeNetStatusHint();
				break;
			case R.id.mSettingExplorerModeTVOuterBtn: // 设备模式
				Log.v("Setting", "mSettingExplorerModeTVOuterBtn");
				mExplorModeTVImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.explorermode_selected));
				mExplorModePCImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.explorermode_non_selected));
				// Index 1 is stored as the TV user agent, passed as the string "1".
				int uaTVIndex = 1;
				Controller.getBrowserController().getSettings()
						.setUserAgent("" + uaTVIndex);
				// Reloads open tabs so their pages are requested again under the new user agent.
				reload();
				break;
			case R.id.mSettingExplorerModePCOuterBtn:
				Log.v("Setting", "mSettingExplorerModePCOuterBtn");
				mExplorModeTVImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.explorermode_non_selected));
				mExplorModePCImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.explorermode_selected));
				// Index 4 is the PC user agent, the value initDialog checks to select the PC
				// image.
				int uaPCIndex = 4;
				Controller.getBrowserController().getSettings()
						.setUserAgent("" + uaPCIndex);
				reload();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 构造函数.
	 */
	public SettingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		sharedPref = new SharedPref(this.context, "cworld_preference");

		// Width is set to the screen width and height to the screen height minus the top of the
		// visible frame; e.g. 1080 high with rect.top 40 gives 1040. show() later replaces both
		// with FILL_PARENT.
		DisplayMetrics dm = new DisplayMetrics();
		((BrowserActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		lay.width = dm.widthPixels;
		lay.height = dm.heightPixels - rect.top;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog();
		// Published only after the views exist, so code reaching the dialog through instance finds
		// the fields set.
		instance = this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Restores voice input, which dialogShow and dialog() switch off while a dialog is up.
		MsgConstant.isOpenVoice = true;
		instance = null;
	}

	@Override
	public void dialogDismiss() {
		dismiss();
	}

	/**
	 * 初始化界面
	 */
	public void initDialog() {
		// Inflated with no parent, so the layout becomes the dialog's whole content.
		View mSettingView = LayoutInflater.from(context).inflate(
				R.layout.setting_dialog, null);
		setContentView(mSettingView);

		// 弹出框面板
		mWipeCacheOuterBtn = (ImageButton) mSettingView
				.findViewById(R.id.mWipeCacheOuterBtn);
		mVerUpgradeOuterBtn = (ImageButton) mSettingView
				.findViewById(R.id.mVerUpgradeOuterBtn);
		mSettingHelpOuterBtn = (ImageButton) mSettingView
				.findViewById(R.id.mSettingHelpOuterBtn);
		mNetWorkImageBtn = (ImageButton) mSettingView
				.findViewById(R.id.mSettingNetWorkOuterBtn);
		mExplorModeTVImageBtn = (ImageButton) mSettingView
				.findViewById(R.id.mSettingExplorerModeTVOuterBtn);
		mExplorModePCImageBtn = (ImageButton) mSettingView
				.findViewById(R.id.mSettingExplorerModePCOuterBtn);

		mExplorModeTVImageView = (ImageView) mSettingView
				.findViewById(R.id.mSettingExplorerModeTVImageView);
		mExplorModePCImageView = (ImageView) mSettingView
				.findViewById(R.id.mSettingExplorerModePCImageView);

		// 添加按钮依次监听事件
		mWipeCacheOuterBtn.setOnClickListener(mOnClickListenser);
		mVerUpgradeOuterBtn.setOnClickListener(mOnClickListenser);
		mSettingHelpOuterBtn.setOnClickListener(mOnClickListenser);
		mNetWorkImageBtn.setOnClickListener(mOnClickListenser);
		mExplorModeTVImageBtn.setOnClickListener(mOnClickListenser);
		mExplorModePCImageBtn.setOnClickListener(mOnClickListenser);

		mTvVersion = (TextView) mSettingView
				.findViewById(R.id.mUpdateVersionTxt22);

		// 显示当前版本
		mTvVersion.setText("当前版本：" + getVersion());

		// 网络提示开关状态
		boolean netStateTip = sharedPref.getBoolean(
				"net_wifi_notice", false);
		Log.v("Setting", "netStateTip = " + netStateTip);
		if (netStateTip) {
			mNetWorkImageBtn.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.network_switch_on));
			isNetWorkOn = true;
		} else {
			mNetWorkImageBtn.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.network_switch_off));
			isNetWorkOn = false;
		}

		// 用户模式判断
		uaStr = Controller.getBrowserController().getSettings().getUserAgent();
		Log.v("Setting", "uaStr = " + uaStr);
		switch (uaStr) {
		case 4: // PC
			mExplorModePCImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.explorermode_selected));
			mExplorModeTVImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.explorermode_non_selected));
			break;
		default: // TV
			mExplorModeTVImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.explorermode_selected));
			mExplorModePCImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.explorermode_non_selected));
			break;
		}
	}

	/**
	 * Walks the tabs in order and reloads each one, but returns at the first tab whose WebView is
	 * null, so later tabs keep their old pages.
	 */
	private void reload() {
		Controller controller = Controller.getBrowserController();
		if (null != controller) {
			TabControl tabControl = controller.getTabControl();
			if (null != tabControl) {
				for (int i = 0; i < tabControl.getTabCount(); i++) {
					WebView webView = tabControl.getTab(i).getWebView();
					if (null != webView) {
						webView.reload();
					} else {
						return;
					}
				}
			}
		}
	}

	/**
	 * 清理缓存
	 */
	public void clearRoom() {
		// Sums each top-level cache entry's length before deleting it, so the total reports what
		// was there. E.g. entries of 2097152 and 1048576 bytes give 3.00M.
		double total = 0;
		File files[] = context.getCacheDir().listFiles();
		for (File f : files) {
			total += f.length();
			f.delete();
			Log.i("mark", "total1=" + f.getName() + " size=" + f.length());
		}

		// With nothing counted, a fixed 0.00M message is shown instead of a formatted one.
		if (total == 0) {
			HintToast.showHintToast(context, "清理了0.00M", CommonConstantDefine.HINTTOAST_OK);
			Log.e("mark", "not clear complete.");
		} else {
			HintToast.showHintToast(context,
					"清理了" + fnum.format(total / 1024 / 1024) + "M缓存",
					CommonConstantDefine.HINTTOAST_OK);
		}
	}

	/**
	 * Builds a non-cancelable about dialog only when none is showing, so repeated calls do not
	 * stack dialogs; its button is the only way to close it.
	 */
	protected void dialog() {
		if (null == aboutDialog || !aboutDialog.isShowing()) {
			// Voice input is turned off while the about dialog is shown.
			MsgConstant.isOpenVoice = false;// 关闭语音
			aboutDialog = new Dialog(context, R.style.dialog);
			aboutDialog.setCancelable(false);
			View popupFather = LayoutInflater.from(context).inflate(
					R.layout.popup_dialog_self_about, null);
			((TextView) popupFather.findViewById(R.id.msg_update))
					.setText(R.string.setup_content_about);
			Button updateNowBtn = (Button) popupFather
					.findViewById(R.id.update_now);
			updateNowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aboutDialog.dismiss();
				}
			});
			// Made focusable so remote-control key focus can reach the close button.
			updateNowBtn.setFocusable(true);
			aboutDialog.setContentView(popupFather);
			aboutDialog.show();
		}
	}

	@Override
	public void dialogHide() {
		hide();
	}

	@Override
	public boolean dialogIsShowing() {
		return isShowing();
	}

	@Override
	public void dialogShow() {
		// Voice is disabled before showing; dismiss turns it back on.
		MsgConstant.isOpenVoice = false;
		show();
	}

	@Override
	public void show() {
		// The window attributes are set after super.show(), so both dimensions fill the parent
		// whatever the constructor chose.
		super.show();
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = WindowManager.LayoutParams.FILL_PARENT;
		param.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(param);
	}

	/**
	 * 获取版本
	 * 
	 * @return String
	 */
	public String getVersion() {
		// Returns versionName followed by versionCode in parentheses; if the package lookup throws
		// NameNotFoundException, it returns an empty string.
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			int currentVerCode = pInfo.versionCode;
			String currentVerName = pInfo.versionName;
			return currentVerName + "(" + currentVerCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 改变网络状态提示
	 */
	private void changeNetStatusHint() {
		// Reads the stored flag, shows the icon for the opposite state, then saves the inverse;
		// e.g. stored true shows the off switch and writes false.
		boolean netState = sharedPref.getBoolean(
				"net_wifi_notice", false);
		Log.v("Setting", "netState = " + netState);
		if (netState) {
			mNetWorkImageBtn.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.network_switch_off));
			isNetWorkOn = false;
			Log.v("UI",
					"OnClickListener:mSettingNetWorkOuterBtn--------isNetWorkOn = false");
		} else {
			mNetWorkImageBtn.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.network_switch_on));
			isNetWorkOn = true;
			Log.v("UI",
					"OnClickListener:mSettingNetWorkOuterBtn--------isNetWorkOn = true");
		}
		sharedPref.putBoolean("net_wifi_notice", netState ? false
				: true);
	}

	/**
	 * 修改用户模式提示
	 */
	private void changeUaStatusHint() {
		// 改变用户模式
		int uaIndex = Controller.getBrowserController().getSettings()
				.getUserAgent();
		// Toggles the index: 4 becomes 1 (TV), and any other value becomes 4 (PC). The radio
		// backgrounds are updated to match before the new index is saved.
		if (4 == uaIndex) { // PC=>TV
			uaIndex = 1;
			mRadioTv.setBackgroundResource(R.drawable.setting_icon_choose);
			mRadioPc.setBackgroundResource(R.drawable.setting_icon_nonchoose);
		} else {// TV=>PC
			uaIndex = 4;
			mRadioPc.setBackgroundResource(R.drawable.setting_icon_choose);
			mRadioTv.setBackgroundResource(R.drawable.setting_icon_nonchoose);
		}
		Controller.getBrowserController().getSettings()
				.setUserAgent("" + uaIndex);
	}
}
