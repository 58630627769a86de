/*
 * Shows the download manager's non-deleted tasks in a list and acts on them. init queries the
 * tasks and binds them to a DownloadsAdapter. A click on a completed task opens its file by
 * extension in a player or an installer. init also registers a DownloadListener whose callbacks
 * refresh the list on the UI thread, and onDestroy removes it. The menu key opens one of two menu
 * dialogs, chosen by whether the selected task is paused or failed, and delete choices pass
 * through a yes/no dialog before deleteTask removes tasks from the manager, their files and
 * mDownloadList.
 */
package com.x.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.image.ui.ImageUrl;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.downloadmanager.DownloadListener;
import com.x.downloadmanager.DownloadManager;
import com.x.downloadmanager.DownloadRequest;
import com.x.downloadmanager.DownloadState;
import com.x.downloadmanager.XDownloadManager;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.menu.MenuDialog;
import com.x.tv.menu.OnMenuItemClick;
import com.x.tv.ui.AskDialogYesNo;
import com.x.tv.xmpp.MsgConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadsActivity extends Activity {
	// 下载列表
	private ListView mList = null;

	private DownloadsAdapter mDownloadAdapter;

	// 播放参数
	public static final String PLAY_VIDEO_NAME = "play_video_name";
	public static final String PLAY_VIDEO_URL = "play_video_url";
	public static final String PLAY_DMR_VIDEO = "play_dmr_video";
	public static final String PLAY_DMR_LOCAL_VIDEO_FLAG = "play_dmr_local_video_flag";
	public static final String PLAY_VIDEO_SEEK_TIME = "play_video_seek_time";

	// 下载任务列表
	private List<DownloadRequest> mDownloadList;

	private Controller mController;

	private String mStrDownloading;
	private String mStrFinished;
	private String mStrError;

	private int mIdxStatus = -1;
    private int mIdxTotal = -1;
    private int mIdxCurrent = -1;
    private int mIdxLastmod = -1;
    private int mIdxTitle = -1;
    private int mIdxID = -1;
    private int mIdxPath = -1;
    private String mFilePath = "";
    
	private long lastUpdatedTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_layout);
		mList = (ListView) findViewById(R.id.list_downloads);
		mStrFinished = getResources().getString(R.string.download_finished);
		mStrError = getResources().getString(R.string.download_error);
		mStrDownloading = getResources().getString(R.string.download_continue);
		// init must run after mList is assigned, since it attaches the adapter and click listener
		// to it.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focus is only requested when there is at least one task, so an empty list never takes
		// focus.
		if(mDownloadList != null && mDownloadList.size() > 0)
			mList.requestFocus();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	void init() {
		// The selection argument filters out tasks in the DELETE state, and the rest are ordered
		// by the timestamp column.
		DownloadManager downmanager = XDownloadManager.getDownloadManager();			
		mDownloadList = downmanager.query("status!=?",
				new String[] { DownloadState.DELETE.toString() },
				"timestamp");		
		mDownloadAdapter = new DownloadsAdapter(this, 0, mDownloadList,DownloadViewType.WORKING);
		mList.setAdapter(mDownloadAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DownloadRequest request = mDownloadAdapter.getItem(position);
				// Only COMPLETE tasks are opened; a null item or any other state shows the
				// try-later hint instead.
				if (request != null
						&& request.getDownloadStatus() == DownloadState.COMPLETE) {
					{
						if (request.getDestUri() == null) {
							return;
						}

						// The lowercased copy is used only for the extension checks, while
						// filePath keeps the original case for opening the file.
						String path = request.getDestUri().toLowerCase();
						String filePath = request.getDestUri();
						if (filePath.startsWith("file:///")) {
							filePath = request.getDestUri().substring(
									"file:///".length() - 1);
						}

						File file = new File(filePath);
						if (file == null ||(!file.isFile()) || (!file.exists())) {
							HintToast.showHintToast(
									DownLoadsActivity.this,
									getString(R.string.downloaded_file_not_exist),
									CommonConstantDefine.HINTTOAST_WARNING);
							return;
						}
						// 是否音频
						if (path.endsWith(".m4a") || path.endsWith(".mp3")
								|| path.endsWith(".mid") || path.endsWith(".xmf")
								|| path.endsWith(".ogg") || path.endsWith(".wav")) {
							// A one-item playlist is built, with the task title as artist and an
							// empty title and song id, and is played from index 0.
							ArrayList<MusicInfo> mList = new ArrayList<MusicInfo>();
							MusicInfo mInfo = new MusicInfo();
							mInfo.setUrl(filePath);
							mInfo.setMusicTitle("");
							if(request.getTitle() != null) {
								mInfo.setMusicArtist(request.getTitle());
							} else {
								mInfo.setMusicArtist("");
							}
							
							mInfo.setSongId("");
							mList.add(mInfo);
							MediaPlayerFactory.startLocalAudioPlayer(DownLoadsActivity.this, mList, 0, 0);							
						} else if (path.endsWith(".3gp") || path.endsWith(".mp4")
								|| path.endsWith(".flv") || path.endsWith(".mpg")
								|| path.endsWith(".rm")) {
							// 视频播放
							if(request.getTitle() != null) {
								// Video playback only starts when the task has a title; otherwise
								// the click does nothing.
								MediaPlayerFactory.startLocalVideoPlayer(DownLoadsActivity.this, request.getTitle(), filePath, 0);
							}
						}  else if(path.endsWith(".jpg") || path.endsWith(".gif")
								|| path.endsWith(".png") || path.endsWith(".jpeg")
								|| path.endsWith(".bmp")) {
							//图片浏览
							ArrayList<HashMap<String, String>> thumbList = new ArrayList<HashMap<String, String>>();
							// The picture player reads its images from the ImageUrl instance, so
							// the single local path is stored there before the player starts at
							// index 0 with a local source type.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("filePath", filePath);
							map.put("thumb_filepath", null);
							map.put("fileName", "");
							thumbList.add(map);
							ImageUrl instance = ImageUrl.getInstance(DownLoadsActivity.this, false);
							instance.setLocalImagePath(thumbList);
							MediaPlayerFactory.startPicturePlayer(DownLoadsActivity.this,0,MediaBarConstantDefine.SOURCETYPE_LOCAL);
						}else if (path.endsWith(".apk")) {
								// apk文件
								Intent intent = DownloadOpenFile.openFile(filePath);
								// openFile may return null, in which case the unsupported-type
								// hint is shown instead of starting an activity.
								if (intent != null) {
									startActivity(intent);
								} else {
									HintToast.showHintToast(
											DownLoadsActivity.this,
											getString(R.string.browser_not_support),
											CommonConstantDefine.HINTTOAST_WARNING);
								}
						} else {
							// 不支持的文件类型
							HintToast
									.showHintToast(DownLoadsActivity.this,
											getString(R.string.browser_not_support),
											CommonConstantDefine.HINTTOAST_WARNING);
						}
					}

				} else {
					HintToast.showHintToast(
							DownLoadsActivity.this,
							getString(R.string.downloading_click_later),
							CommonConstantDefine.HINTTOAST_WARNING);
				}

			}

		});
		
		// Registered after the adapter exists, because every callback uses mDownloadAdapter;
		// onDestroy removes it again.
		downmanager.addDownloadListener(listener);
	}    	    
	
	/**
	 * Converts a byte count to a two-decimal K value below 1000 KB and to M above it, truncating
	 * rather than rounding: 2048 gives "2.0K", and 2,000,000 gives 1953.125 KB, then about 1.907
	 * MB, shown as "1.9M".
	 */
	private static String exchangeUnit(double length) {
		double filesize = length / 1024.0;
		String sizeUnit = null;

		if (filesize < 1000) {
			sizeUnit = String.valueOf(((int) (filesize * 100)) / 100f) + "K";
		} else {
			sizeUnit = String.valueOf(((int) (filesize / 1024.0 * 100)) / 100f)
					+ "M";
		}

		return sizeUnit;
	}    
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			// getSelectedItemPosition returns -1 when nothing is selected, so the >= 0 check
			// avoids getItem with an invalid index and falls back to the general menu.
			int postion = mList.getSelectedItemPosition();
			
			if (postion >= 0
					&& (mDownloadAdapter.getItem(postion).getDownloadStatus() == DownloadState.PAUSE
							|| mDownloadAdapter.getItem(postion).getDownloadStatus() == DownloadState.ERROR)) {
				showContinueMenu();
			} else {
				showDownloadMenu();
			}
		}

		// The key event still reaches the superclass after a menu is shown.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Item ids 1, 3, 4 and 5 behave as in showDownloadMenu; only this menu adds id 7, which
	 * re-enqueues the selected task when it is in the ERROR or PAUSE state.
	 */
	private void showContinueMenu() {

		OnMenuItemClick mclick = new OnMenuItemClick() {
			@Override
			public boolean OnClickItem(int itmeId) {
				switch (itmeId) {
				case 1:	
				{
					// Returns RESULT_OK with the boolean extra "new_homepge" set to the caller,
					// then finishes.
					Intent i = new Intent();
					i.putExtra("new_homepge", true);						
					DownLoadsActivity.this.setResult(RESULT_OK,	i);
					DownLoadsActivity.this.finish();							
				}
					break;	
					//清除所有下载项
				case 3: {
					if (mDownloadAdapter.getCount() > 0) {
						showDeleteConfirmDialog(
								getString(R.string.sure_to_delete_all), true);
					}
				}
					break;
					//删除单个下载项
				case 4: {
					if (mDownloadAdapter.getCount() > 0
							&& mList.getSelectedItemPosition() >= 0)
						showDeleteConfirmDialog(
								getString(R.string.sure_to_delete), false);
				}
					break;
					//退出应用
				case 5: {
					DownLoadsActivity.this.finish();
					// The browser controller may be null, so onExit is only called when one
					// exists.
					if(Controller.getBrowserController() != null) {
						Controller.getBrowserController().onExit();
					}				
				}
					break;
					//重新下载
				case 7: {
					// The selection is bounds-checked against the adapter count before the task is
					// read.
					if (mList.getSelectedItemPosition() >= 0
							&& mList.getSelectedItemPosition() < mDownloadAdapter
									.getCount()) {
						DownloadRequest task = mDownloadAdapter
								.getItem(mList.getSelectedItemPosition());
						/*
						 * 如果sd卡不可用，则提示
						 */
						String state = Environment.getExternalStorageState();
						// When external storage is not mounted, a dialog is shown and nothing is
						// enqueued: MEDIA_SHARED gets the busy message, and any other state gets
						// the no-card message with the task title.
						if (!state.equals(Environment.MEDIA_MOUNTED)) {
							String message;
							int title;
							if (state.equals(Environment.MEDIA_SHARED)) {
								message = getString(R.string.download_sdcard_busy_dlg_msg);
								title = R.string.download_sdcard_busy_dlg_title;
							} else {
								message = getString(
										R.string.download_no_sdcard_dlg_msg,
										task.getTitle());
								title = R.string.download_no_sdcard_dlg_title;
							}

							new AlertDialog.Builder(DownLoadsActivity.this)
									.setTitle(title)
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setMessage(message)
									.setPositiveButton(R.string.ok, null)
									.show();
						} else {
							if (task != null
									&& task.getDownloadStatus() == DownloadState.ERROR
									|| task.getDownloadStatus() == DownloadState.PAUSE) {
								XDownloadManager.getDownloadManager().enqueue(task);
							}
						}
					}
				}
					break;
											
				default:
					break;

				}
				// Returns true for every id, including ids that no case handles.
				return true;
			}
		};

		// The MenuDialog type constant selects which menu is shown; the handler above maps the ids
		// it reports.
		MenuDialog dlg = new MenuDialog(this, R.style.theme_dlg_menu,
				MenuDialog.MENU_CONTINUE_DOWNLOAD, mclick);
		dlg.show();

	}

	/**
	 * Same handler as showContinueMenu but without id 7; it is shown when nothing is selected or
	 * the selected task is neither paused nor failed.
	 */
	private void showDownloadMenu() {

		OnMenuItemClick mclick = new OnMenuItemClick() {
			@Override
			public boolean OnClickItem(int itmeId) {
				switch (itmeId) {
				case 1:	
				{
					Intent i = new Intent();
					i.putExtra("new_homepge", true);						
					DownLoadsActivity.this.setResult(RESULT_OK,	i);
					DownLoadsActivity.this.finish();							
				}
					break;
				case 3: {
					if (mDownloadAdapter.getCount() > 0) {
						showDeleteConfirmDialog(
								getString(R.string.sure_to_delete_all), true);
					}
				}
					break;

				case 4: {
					if (mDownloadAdapter.getCount() > 0
							&& mList.getSelectedItemPosition() >= 0)
						showDeleteConfirmDialog(
								getString(R.string.sure_to_delete), false);
				}
					break;
				case 5: {
					DownLoadsActivity.this.finish();
					if(Controller.getBrowserController() != null) {
						Controller.getBrowserController().onExit();
					}
				}
					break;
				default:
					break;

				}
				return true;
			}
		};

		MenuDialog dlg = new MenuDialog(this, R.style.theme_dlg_menu,
				MenuDialog.MENU_DOWNLOAD, mclick);
		dlg.show();

	}

	private void onDeleteOneItem() {
		// Wraps the selected position in a one-element list so single and bulk deletes share
		// deleteTask.
		if (mList.getCount() > 0) {
			int postion = mList.getSelectedItemPosition();
			List<Integer> delArray = new ArrayList<Integer>();
			delArray.add(postion);
			deleteTask(delArray);
		}
	}

	private void clearDownloadItems() {
		if (mList.getCount() > 0) {
			// The indices come from the adapter's getItems and are deleted back to front by
			// deleteTask.
			List<Integer> delArray = mDownloadAdapter.getItems();
			deleteTask(delArray);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// isOpenVoice is false while this activity is started, and onDestroy sets it back to true.
		MsgConstant.isOpenVoice = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadManager downmanager = XDownloadManager.getDownloadManager();
		// Pairs with the addDownloadListener call in init, so the manager stops calling into this
		// activity's adapter.
		downmanager.removeDownloadListener(listener);
		MsgConstant.isOpenVoice = true;
	}

	/**
	 * 删除任务和文件
	 */
	private void deleteTask(List<Integer> delArray) {
		// The toast appears before any deletion. Each index is removed from the manager, then its
		// in-progress and finished files are deleted, then it is removed from mDownloadList. Any
		// exception stops the loop and is only printed.
		try {
			Toast.makeText(
					this,
					R.string.DownloadActivity_DownloadingTasksAndFilsDeleted,
					Toast.LENGTH_LONG).show();
			// 从后向前删除，这样可以避免序号错乱
			for (int i = delArray.size() - 1; i >= 0; i--) {
				// Walking backwards assumes delArray is in ascending order; otherwise removing
				// one index shifts later ones.
				int idx = delArray.get(i);

				XDownloadManager.getDownloadManager().delete(mDownloadList.get(idx));
				if (mDownloadList != null && mDownloadList.size() > idx) {
					XDownloadManager.getDownloadManager()
							.deleteDownloadingTaskFile(mDownloadList.get(idx));
					XDownloadManager.getDownloadManager().deleteDownloadTaskFile(mDownloadList.get(idx));
				
				}
				mDownloadList.remove(idx);

			}
			// The list view is refreshed once, after all removals.
			mDownloadAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Nothing is deleted until Yes is pressed; the dialog is dismissed first, then delAll chooses
	 * between clearing every item and deleting only the selected one.
	 */
	private void showDeleteConfirmDialog(String Msg, final boolean delAll) {

		final AskDialogYesNo dlg = new AskDialogYesNo(this);

		dlg.setHintText(Msg);
		dlg.setYesBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (delAll) {

					clearDownloadItems();

				} else {

					onDeleteOneItem();
				}

			}

		});

		dlg.show();

	}
	/**
	 * Each callback except onComplete and onDelete hands the request to the adapter's updateView
	 * on the UI thread; runOnUiThread runs the task at once when already on that thread and posts
	 * it otherwise.
	 */
	DownloadListener listener = new DownloadListener() {


		@Override
		public void onStart(final DownloadRequest request) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDownloadAdapter.updateView(mList, request);

				}
			});

		}

		@Override
		public void onPause(final DownloadRequest request) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDownloadAdapter.updateView(mList, request);

				}
			});

		}

		@Override
		public void onProgress(final DownloadRequest request) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDownloadAdapter.updateView(mList, request);

				}
			});

		}

		@Override
		public void onError(final DownloadRequest request) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDownloadAdapter.updateView(mList, request);

				}
			});

		}

		@Override
		public void onComplete(final DownloadRequest request) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Completion refreshes the whole list rather than updating a single row.
					mDownloadAdapter.notifyDataSetChanged();

				}
			});

		}

		// Deletions reported by the manager change nothing here; the list only shrinks through
		// deleteTask.
		@Override
		public void onDelete(DownloadRequest request) {
		}
	};
	
}
