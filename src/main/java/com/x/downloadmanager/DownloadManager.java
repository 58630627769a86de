/*
 * Keeps every task in two places that must agree: a SQLite row, and one DownloadRequest in mTasks
 * with the same id. enqueue stores the task as IDLE and hands a Worker to the pool. The Worker
 * moves it through STARTING and START to COMPLETE or ERROR, saving each step and telling the
 * listeners. delete removes the object and the row and marks the task DELETE, which workers check
 * so a running download stops. State changes and database writes happen under the mTasks lock;
 * listeners are called outside it.
 */
package com.x.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads files over HTTP with at most maxThread worker threads. Tasks are stored in SQLite, so
 * they survive a restart; a task that was queued or running when the process ended comes back
 * as PAUSE and can be enqueued again, resuming from its partial file. There is one live
 * DownloadRequest per task: query() returns those objects and the workers update them.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "downloads";
	private static final String COL_ID = "_id";
	private static final String COL_TITLE = "title";
	private static final String COL_SRC_URI = "src_uri";
	private static final String COL_DEST_PATH = "dest_path";
	private static final String COL_DEST_FILE = "dest_file";
	private static final String COL_TOTAL_SIZE = "total_size";
	private static final String COL_DOWNLOAD_SIZE = "download_size";
	// Holds a DownloadState name.
	private static final String COL_STATUS = "status";
	private static final String COL_TIMESTAMP = "timestamp";

	// A running download is written to this name and renamed when complete.
	private static final String TEMP_SUFFIX = ".tmp";
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Progress is saved and reported at most about twice a second, not after every buffer.
	 */
	private static final long PROGRESS_INTERVAL_MS = 500;
	private static final int CONNECT_TIMEOUT_MS = 15000;
	/**
	 * A read stalled for 30 s fails the task with ERROR and keeps the partial file for a resume.
	 */
	private static final int READ_TIMEOUT_MS = 30000;

	private final DbHelper mDbHelper;
	private final ThreadPoolExecutor mExecutor;
	// Live tasks by id; also the lock for every status change and database write.
	private final Map<Long, DownloadRequest> mTasks = new HashMap<Long, DownloadRequest>();
	/**
	 * Copy-on-write, so workers can iterate while listeners are added or removed, without holding
	 * a lock.
	 */
	private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();

	public static class Builder {
		private Context mContext;
		private int mMaxThread = 1;

		public Builder setContext(Context context) {
			mContext = context;
			return this;
		}

		public Builder setMaxThread(int maxThread) {
			mMaxThread = maxThread;
			return this;
		}

		public DownloadManager build() {
			if (mContext == null) {
				throw new IllegalStateException("DownloadManager needs a context");
			}
			return new DownloadManager(mContext, Math.max(1, mMaxThread));
		}
	}

	private DownloadManager(Context context, int maxThread) {
		Context app = context.getApplicationContext();
		mDbHelper = new DbHelper(app != null ? app : context);
		// Core and maximum sizes are equal because an unbounded queue never lets the pool grow
		// past its core size; allowCoreThreadTimeOut lets idle workers end after 30 s.
		mExecutor = new ThreadPoolExecutor(maxThread, maxThread, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		mExecutor.allowCoreThreadTimeOut(true);
		// Loading in the constructor makes tasks from earlier runs visible to query and enqueue
		// from the first call.
		loadTasks();
	}

	public void addDownloadListener(DownloadListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeDownloadListener(DownloadListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Selects tasks with SQL over the columns status (a DownloadState name) and timestamp, among
	 * others. Returns a new mutable list holding the live task objects.
	 */
	public List<DownloadRequest> query(String selection, String[] args, String orderBy) {
		List<DownloadRequest> result = new ArrayList<DownloadRequest>();
		// The database query and the map lookup run under one lock, so no task is added or deleted
		// between them; ids without a live object are skipped.
		synchronized (mTasks) {
			Cursor c = mDbHelper.getReadableDatabase().query(TABLE, new String[] { COL_ID },
					selection, args, null, null, orderBy);
			try {
				while (c.moveToNext()) {
					DownloadRequest request = mTasks.get(c.getLong(0));
					if (request != null) {
						result.add(request);
					}
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Queues a new task, or queues a paused or failed one again. Tasks already queued, running,
	 * complete or deleted are left alone.
	 */
	public void enqueue(DownloadRequest request) {
		synchronized (mTasks) {
			// Id 0 means the task has never been stored.
			if (request.mId == 0) {
				if (request.mTimeStamp == 0) {
					request.mTimeStamp = System.currentTimeMillis();
				}
				request.mStatus = DownloadState.IDLE;
				// insertOrThrow throws on a database failure before the task reaches the map or
				// the pool; the new row id becomes the task id.
				request.mId = mDbHelper.getWritableDatabase().insertOrThrow(TABLE, null,
						toValues(request, true));
				mTasks.put(request.mId, request);
			} else {
				// Example: a task that failed at 40% goes from ERROR to IDLE here, and its Worker
				// then resumes from the .tmp file.
				if (request.mStatus != DownloadState.PAUSE && request.mStatus != DownloadState.ERROR) {
					return;
				}
				request.mStatus = DownloadState.IDLE;
				save(request);
			}
		}
		// Submitted outside the lock; the Worker moves the task on only if it is still IDLE when
		// it starts.
		mExecutor.execute(new Worker(request));
	}

	/**
	 * Stops the task if it runs and forgets it; its files stay until the delete*File calls.
	 */
	public void delete(DownloadRequest request) {
		synchronized (mTasks) {
			// Removing from the map first makes a second delete of the same task return early.
			if (mTasks.remove(request.mId) == null) {
				return;
			}
			// Workers see DELETE at their next check and stop, and changeStatus refuses to move a
			// task out of DELETE.
			request.mStatus = DownloadState.DELETE;
			mDbHelper.getWritableDatabase().delete(TABLE, COL_ID + "=?",
					new String[] { String.valueOf(request.mId) });
		}
		for (DownloadListener l : mListeners) {
			l.onDelete(request);
		}
	}

	/** Deletes the partial file of an unfinished download. */
	public void deleteDownloadingTaskFile(DownloadRequest request) {
		synchronized (mTasks) {
			// The partial file is the destination path plus .tmp, such as
			// /sdcard/Download/a.zip.tmp. The lock keeps this delete from interleaving with a
			// worker's rename.
			new File(request.getDestUri() + TEMP_SUFFIX).delete();
		}
	}

	/** Deletes the finished file. */
	public void deleteDownloadTaskFile(DownloadRequest request) {
		synchronized (mTasks) {
			new File(request.getDestUri()).delete();
		}
	}

	private void loadTasks() {
		synchronized (mTasks) {
			Cursor c = mDbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					DownloadRequest r = new DownloadRequest(
							c.getString(c.getColumnIndexOrThrow(COL_SRC_URI)),
							c.getString(c.getColumnIndexOrThrow(COL_DEST_PATH)),
							c.getString(c.getColumnIndexOrThrow(COL_DEST_FILE)));
					r.mId = c.getLong(c.getColumnIndexOrThrow(COL_ID));
					r.mTitle = c.getString(c.getColumnIndexOrThrow(COL_TITLE));
					r.mTotalSize = c.getLong(c.getColumnIndexOrThrow(COL_TOTAL_SIZE));
					r.mDownloadSize = c.getLong(c.getColumnIndexOrThrow(COL_DOWNLOAD_SIZE));
					r.mTimeStamp = c.getLong(c.getColumnIndexOrThrow(COL_TIMESTAMP));
					r.mStatus = DownloadState.valueOf(c.getString(c.getColumnIndexOrThrow(COL_STATUS)));
					mTasks.put(r.mId, r);
				}
			} finally {
				c.close();
			}
			// Queued or running when the last process ended: now interrupted.
			for (DownloadRequest r : mTasks.values()) {
				if (r.mStatus == DownloadState.IDLE || r.mStatus == DownloadState.STARTING
						|| r.mStatus == DownloadState.START) {
					// Stored as PAUSE so that enqueue accepts the task again and
					// PageDownloadListener can resume it.
					r.mStatus = DownloadState.PAUSE;
					save(r);
				}
			}
		}
	}

	/**
	 * The insert passes all=true. Updates pass false, so the title, source and destination written
	 * at insert time are never rewritten.
	 */
	private static ContentValues toValues(DownloadRequest r, boolean all) {
		ContentValues v = new ContentValues();
		if (all) {
			v.put(COL_TITLE, r.mTitle);
			v.put(COL_SRC_URI, r.mSrcUri);
			v.put(COL_DEST_PATH, r.mDestPath);
			v.put(COL_DEST_FILE, r.mDestFile);
		}
		v.put(COL_TOTAL_SIZE, r.mTotalSize);
		v.put(COL_DOWNLOAD_SIZE, r.mDownloadSize);
		v.put(COL_STATUS, r.mStatus.name());
		v.put(COL_TIMESTAMP, r.mTimeStamp);
		return v;
	}

	// Caller holds mTasks.
	private void save(DownloadRequest r) {
		mDbHelper.getWritableDatabase().update(TABLE, toValues(r, false), COL_ID + "=?",
				new String[] { String.valueOf(r.mId) });
	}

	/**
	 * Sets and stores the status unless the task was deleted or (with from given) is in another
	 * state. Returns whether it did.
	 */
	private boolean changeStatus(DownloadRequest r, DownloadState from, DownloadState to) {
		// changeStatus(r, START, START) leaves the status as it is but still saves the current
		// sizes, which is how the read loop stores progress. A null from accepts any state except
		// DELETE.
		synchronized (mTasks) {
			if (r.mStatus == DownloadState.DELETE || (from != null && r.mStatus != from)) {
				return false;
			}
			r.mStatus = to;
			save(r);
			return true;
		}
	}

	private class Worker implements Runnable {
		private final DownloadRequest mRequest;

		Worker(DownloadRequest request) {
			mRequest = request;
		}

		@Override
		public void run() {
			DownloadRequest r = mRequest;
			// Fails when the task was deleted between enqueue and now.
			if (!changeStatus(r, DownloadState.IDLE, DownloadState.STARTING)) {
				return;
			}
			File dest = new File(r.getDestUri());
			File temp = new File(dest.getPath() + TEMP_SUFFIX);
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				File dir = new File(r.mDestPath);
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				// Any existing .tmp counts as bytes already downloaded: 1,000,000 bytes there give
				// "Range: bytes=1000000-".
				long offset = temp.isFile() ? temp.length() : 0;
				URLConnection uc = new URL(r.mSrcUri).openConnection();
				if (!(uc instanceof HttpURLConnection)) {
					throw new IOException("not an HTTP address: " + r.mSrcUri);
				}
				conn = (HttpURLConnection) uc;
				conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				conn.setReadTimeout(READ_TIMEOUT_MS);
				if (offset > 0) {
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// The server sends the whole file: start over.
					offset = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL || offset == 0) {
					throw new IOException("HTTP " + code + " for " + r.mSrcUri);
				}
				long length = conn.getContentLength();
				in = conn.getInputStream();
				// Appends when resuming; after a 200 or on a fresh start the .tmp is truncated.
				out = new FileOutputStream(temp, offset > 0);
				synchronized (mTasks) {
					if (r.mStatus != DownloadState.STARTING) {
						return;
					}
					r.mDownloadSize = offset;
					// Example: 1,000,000 bytes on disk plus a 206 of 4,000,000 give a size of
					// 1,000,000 out of 5,000,000; an unknown length gives a total of 0.
					r.mTotalSize = length >= 0 ? offset + length : 0;
					r.mStatus = DownloadState.START;
					save(r);
				}
				for (DownloadListener l : mListeners) {
					l.onStart(r);
				}

				byte[] buf = new byte[BUFFER_SIZE];
				long last = System.currentTimeMillis();
				int n;
				while ((n = in.read(buf)) != -1) {
					if (r.mStatus == DownloadState.DELETE) {
						return;
					}
					out.write(buf, 0, n);
					// mDownloadSize grows with every buffer but reaches the database only at each
					// progress step.
					r.mDownloadSize += n;
					long now = System.currentTimeMillis();
					if (now - last >= PROGRESS_INTERVAL_MS) {
						last = now;
						// Returns false once the task has left START, for example after delete,
						// and that ends the worker.
						if (!changeStatus(r, DownloadState.START, DownloadState.START)) {
							return;
						}
						for (DownloadListener l : mListeners) {
							l.onProgress(r);
						}
					}
				}
				// Closed before the rename so every byte is on disk; out is cleared so finally
				// does not close it twice.
				out.close();
				out = null;
				// Only a known total can reveal a short transfer; with a total of 0, whatever
				// arrived is taken as complete.
				if (r.mTotalSize > 0 && r.mDownloadSize < r.mTotalSize) {
					throw new IOException("connection closed after " + r.mDownloadSize + " of "
							+ r.mTotalSize + " bytes");
				}
				synchronized (mTasks) {
					// The delete check, the rename and COMPLETE share one locked block, so a
					// delete cannot slip in between them.
					if (r.mStatus == DownloadState.DELETE) {
						return;
					}
					if (dest.exists()) {
						dest.delete();
					}
					if (!temp.renameTo(dest)) {
						throw new IOException("cannot rename " + temp + " to " + dest);
					}
					r.mTotalSize = r.mDownloadSize;
					r.mStatus = DownloadState.COMPLETE;
					save(r);
				}
				for (DownloadListener l : mListeners) {
					l.onComplete(r);
				}
			} catch (IOException e) {
				Log.w(TAG, "download " + r.mId + " failed: " + e);
				// A null from allows ERROR from any state but DELETE, so a deleted task is not
				// reported as failed; the partial file stays for a later resume.
				if (changeStatus(r, null, DownloadState.ERROR)) {
					for (DownloadListener l : mListeners) {
						l.onError(r);
					}
				}
			} finally {
				closeQuietly(in);
				closeQuietly(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_TITLE + " TEXT, " + COL_SRC_URI + " TEXT, " + COL_DEST_PATH + " TEXT, "
					+ COL_DEST_FILE + " TEXT, " + COL_TOTAL_SIZE + " INTEGER, "
					+ COL_DOWNLOAD_SIZE + " INTEGER, " + COL_STATUS + " TEXT, "
					+ COL_TIMESTAMP + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DB_VERSION drops every stored task.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
