/*
 * Backs a ListView of DownloadRequest rows, each showing title, status text, downloaded/total size
 * and a timestamp. getView inflates or reuses a row and caches its TextViews in a DownloadItem
 * holder stored as the view tag. The public updateView later redraws a single visible row through
 * that tag without rebuilding the list. The adapter reads and changes the list it was given (or
 * one passed to setList) directly, so count, lookup, delete and clearAll all act on the caller's
 * list.
 */
package com.x.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.x.downloadmanager.DownloadRequest;
import com.x.downloadmanager.DownloadState;
import com.x.tv.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadsAdapter extends ArrayAdapter<DownloadRequest> {
	/**
	 * Same reference as the constructor's argument, not a copy.
	 */
	private List<DownloadRequest> mTaskList;
	private LayoutInflater inflater;
	/**
	 * One decimal place; e.g. 1572864 bytes / 1048576 = 1.5, formatted "1.5".
	 */
	private DecimalFormat df = new DecimalFormat("###.0");
	private Context mContext;
	// 1MB
	private int megabyteSize = 1048576;
	private boolean mAllItemCheckedStatus = false;
	private List<Integer> mDelArray = new ArrayList<Integer>();
	private boolean buttonInListClicked = false;
	private String end;
	private DownloadViewType type;

	public DownloadsAdapter(Context context, int textViewResourceId, List<DownloadRequest> objects, DownloadViewType tp) {
		super(context, textViewResourceId, objects);
		this.mTaskList = objects;
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.type = tp;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return mTaskList == null ? 0 : mTaskList.size();
	}

	@Override
	public DownloadRequest getItem(int i) {
		// Out-of-range or null-list lookups return null instead of throwing.
		return (mTaskList == null || i < 0 || i >= mTaskList.size()) ? null : mTaskList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so ids shift after delete.
		return i;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItem holder;

		// Position must be within the list; unlike getItem, this lookup throws when it is out of
		// range.
		final DownloadRequest task = mTaskList.get(position);
		Log.d("ZY", "----getView----- task = " + task.getTitle() + ";" + "downloaded " + task.getDownloadSize() + ";"
				+ "total " + task.getTotalSize() + ";" + task.getDestPath() + ";" + "destFile " + task.getDestFile()
				+ ";" + task.getSrcUri() + ";");
		// A fresh row is inflated only when there is nothing to recycle; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_item, null);
			holder = new DownloadItem();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.localPath = task.getDestPath();

			convertView.setTag(holder);
		} else {
			holder = (DownloadItem) convertView.getTag();
		}

		holder.tv_name.setText(task.getTitle());
		if (task.getDownloadStatus() == DownloadState.COMPLETE) {
			holder.tv_status.setText(R.string.download_finished);
		} else if (task.getDownloadStatus() == DownloadState.ERROR) {
			holder.tv_status.setText(R.string.download_error);
		} else if (task.getDownloadStatus() == DownloadState.PAUSE || task.getDownloadStatus() == DownloadState.IDLE) {
			holder.tv_status.setText(R.string.download_paused);
		} else {
			holder.tv_status.setText(R.string.download_continue);
		}
		String downloadsize;
		// Unit choice, e.g. 2097152 bytes gives "2.0MB", 1536 gives "1KB" by integer division, and
		// exactly 1024 fails the strict > test and shows "1024B".
		if (task.getDownloadSize() >= megabyteSize) {
			downloadsize = "" + df.format((float) task.getDownloadSize() / megabyteSize) + "MB";
		} else if (task.getDownloadSize() > 1024) {
			downloadsize = "" + task.getDownloadSize() / 1024 + "KB";
		} else {
			downloadsize = "" + task.getDownloadSize() + "B";
		}
		String totalsize;
		if (task.getTotalSize() >= megabyteSize) {
			totalsize = "" + df.format((float) task.getTotalSize() / megabyteSize) + "MB";
		} else if (task.getTotalSize() > 1024) {
			totalsize = "" + task.getTotalSize() / 1024 + "KB";
		} else {
			totalsize = "" + task.getTotalSize() + "B";
		}

		holder.tv_progress.setText(downloadsize + "/" + totalsize);
		// Formats with the device's default time zone.
		holder.tv_time.setText(transferLongToDate("yyyy-MM-dd HH:mm:ss", task.getTimeStamp()));

		convertView.setTag(holder);
		

		end = task.getDestUri().substring(task.getDestUri().lastIndexOf(".") + 1, task.getDestUri().length())
				.toLowerCase();

		return convertView;
	}

	private void updateView(int position, View convertView) {
		final DownloadRequest task = mTaskList.get(position);
		DownloadItem holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_item, null);
			holder = new DownloadItem();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.localPath = task.getDestPath();
			convertView.setTag(holder);
		} else {
			holder = (DownloadItem) convertView.getTag();
		}
		holder.tv_name.setText(task.getTitle());
		if (task.getDownloadStatus() == DownloadState.COMPLETE) {
			holder.tv_status.setText(R.string.download_finished);
		} else if (task.getDownloadStatus() == DownloadState.ERROR) {
			holder.tv_status.setText(R.string.download_error);
		} else if (task.getDownloadStatus() == DownloadState.PAUSE || task.getDownloadStatus() == DownloadState.IDLE) {
			holder.tv_status.setText(R.string.download_paused);
		} else {
			holder.tv_status.setText(R.string.download_continue);
		}
		String downloadsize;
		if (task.getTotalSize() >= megabyteSize) {
			downloadsize = "" + df.format((float) task.getDownloadSize() / megabyteSize) + "MB";
		} else if (task.getTotalSize() > 1024) {
			downloadsize = "" + task.getDownloadSize() / 1024 + "KB";
		} else {
			downloadsize = "" + task.getDownloadSize() + "B";
		}
		String totalsize;
		if (task.getTotalSize() >= megabyteSize) {
			totalsize = "" + df.format((float) task.getTotalSize() / megabyteSize) + "MB";
		} else if (task.getTotalSize() > 1024) {
			totalsize = "" + task.getTotalSize() / 1024 + "KB";
		} else {
			totalsize = "" + task.getTotalSize() + "B";
		}

		holder.tv_progress.setText(downloadsize + "/" + totalsize);
		holder.tv_time.setText(transferLongToDate("yyyy-MM-dd HH:mm:ss", task.getTimeStamp()));
	}

	
	public boolean getButtonClick() {
		return buttonInListClicked;
	}

	
	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
	 */
	public void setList(List<DownloadRequest> list) {
		this.mTaskList = list;
	}

	private String convertDownloadSizeFormat(DownloadRequest item) {

		long total = item.getTotalSize();
		long downloaded = item.getDownloadSize();
		String tsize;
		String dsize;
		if (total >= megabyteSize) {
			String totalsize = df.format((float) item.getTotalSize() / megabyteSize);
			tsize = totalsize + "MB";
		} else {
			tsize = item.getTotalSize() / 1024 + "KB";
		}
		if (downloaded >= megabyteSize) {
			String downloadsize = df.format((float) item.getDownloadSize() / megabyteSize);
			dsize = downloadsize + "MB";
		} else {
			dsize = item.getDownloadSize() / 1024 + "KB";
		}
		return dsize + "/" + tsize;
		
	}

	// get item index for adapter
	private int getIndex(DownloadRequest info) {

		// Linear scan using DownloadRequest.equals; returns -1 when the request is absent.
		for (int i = 0; i < mTaskList.size(); i++) {
			if (info.equals(mTaskList.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Redraws only the row for info if it is on screen, leaving the other rows and the list layout
	 * untouched.
	 */
	public void updateView(ListView mListView, DownloadRequest info) {

		Log.d("ZY", "----updateView----- task = " + info.getTitle() + ";" + "downloaded " + info.getDownloadSize()
				+ ";" + "total " + info.getTotalSize());
		int index = getIndex(info);
		int visibleFirstPosi = mListView.getFirstVisiblePosition();
		// A negative offset means the row is above the first visible one, or the index is -1, so
		// nothing is drawn.
		if (index - visibleFirstPosi >= 0) {
			// Child indices are relative to the first visible row; getChildAt returns null past
			// the last visible one.
			View view = mListView.getChildAt(index - visibleFirstPosi);
			// the item is not currently shown in the list
			if (view == null) {
				return;
			}
			// Holder set by getView when the row was bound.
			DownloadItem holder = (DownloadItem) view.getTag();
			final DownloadRequest task = mTaskList.get(index);
			holder.tv_name.setText(task.getTitle());
			if (task.getDownloadStatus() == DownloadState.COMPLETE) {
				holder.tv_status.setText(R.string.download_finished);
			} else if (task.getDownloadStatus() == DownloadState.ERROR) {
				holder.tv_status.setText(R.string.download_error);
			} else if (task.getDownloadStatus() == DownloadState.PAUSE || task.getDownloadStatus() == DownloadState.IDLE) {
				holder.tv_status.setText(R.string.download_paused);
			} else {
				holder.tv_status.setText(R.string.download_continue);
			}
			String downloadsize;
			// The unit for the downloaded amount follows the total size, so both numbers share a
			// unit, e.g. 524288 of 2097152 bytes gives ".5MB/2.0MB".
			if (task.getTotalSize() >= megabyteSize) {
				downloadsize = "" + df.format((float) task.getDownloadSize() / megabyteSize) + "MB";
			} else if (task.getTotalSize() > 1024) {
				downloadsize = "" + task.getDownloadSize() / 1024 + "KB";
			} else {
				downloadsize = "" + task.getDownloadSize() + "B";
			}
			String totalsize;
			if (task.getTotalSize() >= megabyteSize) {
				totalsize = "" + df.format((float) task.getTotalSize() / megabyteSize) + "MB";
			} else if (task.getTotalSize() > 1024) {
				totalsize = "" + task.getTotalSize() / 1024 + "KB";
			} else {
				totalsize = "" + task.getTotalSize() + "B";
			}

			holder.tv_progress.setText(downloadsize + "/" + totalsize);
			holder.tv_time.setText(transferLongToDate("yyyy-MM-dd HH:mm:ss", task.getTimeStamp()));
		}
	}

	/**
	 * View holder stored as each row's tag, so rows can be rebound without repeated findViewById
	 * lookups.
	 */
	class DownloadItem {
		TextView tv_name;
		TextView tv_progress;
		TextView tv_status;
		TextView tv_time;
		int downloadIdx = -1;
		String localPath = "";
		boolean isfinished = true;
	}

	/**
	 * Builds a new SimpleDateFormat on each call using the default locale and time zone; millSec
	 * must be non-null, since it is unboxed into Date.
	 */
	public String transferLongToDate(String dateFormat, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	/**
	 * Returns the positions 0..size-1 of the current list, e.g. [0, 1, 2] for three tasks.
	 */
	public List<Integer> getItems() {

		List<Integer> list = new ArrayList<Integer>();

		list.clear();

		for (int i = 0; i < mTaskList.size(); i++) {
			list.add(i);
		}
		return list;
	}

	public void delete(int pos) {
		// Out-of-range positions are ignored and do not redraw the list.
		if (pos >= 0 && pos < mTaskList.size()) {
			mTaskList.remove(pos);
			notifyDataSetChanged();
		}
	}

	public void clearAll() {
		// Empties the list the adapter shares with its caller, then redraws.
		mTaskList.clear();
		notifyDataSetChanged();
	}
}
