/*
 * Drives downloads end to end. A page's download listener is called with URLs from a local
 * StaticFileServer, and the XDownloadManager worker fetches them. A Watch listener records start
 * notifications and ended titles, so tests can wait on them. The Downloads screen is reached
 * through the browser menu with key presses and checked by its selected list row, dialogs, toasts,
 * notifications and the activities it starts. setUp must mount external storage and start the
 * browser before Watch is added to the manager.
 */
package com.x.download;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrefen.player.audio.ui.CustomAudioPlayerActivity;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.image.ui.CustomPicturePlayerActivity;
import com.pelrefen.player.image.ui.ImageUrl;
import com.pelrefen.player.video.ui.CustomVideoPlayerActivity;
import com.x.downloadmanager.DownloadListener;
import com.x.downloadmanager.DownloadRequest;
import com.x.downloadmanager.DownloadState;
import com.x.downloadmanager.XDownloadManager;
import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.StaticFileServer;
import com.x.tv.ui.AskDialogYesNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DownloadsTest {

	/**
	 * Concurrent because the server thread reads it while a test may still add files, as late.txt
	 * is added after its first attempt failed.
	 */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private StaticFileServer mServer;
	private BrowserActivity mBrowser;
	/**
	 * Its callbacks arrive from the manager's worker, so its collections are concurrent ones.
	 */
	private final Watch mWatch = new Watch();

	@Before
	public void setUp() throws Exception {
		mServer = StaticFileServer.serve(mFiles);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mBrowser = Remote.start(null);
		// Registered on whatever manager getDownloadManager returns at this point; a manager
		// created later does not get it.
		XDownloadManager.getDownloadManager().addDownloadListener(mWatch);
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	@Test
	public void pageDownloadIsNotifiedWhileItRunsAndOpenedWhenComplete() {
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		// The served body is the name's bytes, so doc.pdf is 7 bytes, which is the progress
		// maximum asserted below.
		DownloadRequest task = downloaded("doc.pdf");

		assertEquals("Download started", toast());
		Notification running = mWatch.mRunning.get("doc.pdf");
		assertEquals("Downloading", running.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(7, running.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// The completion notification is posted under the task id cast to int, replacing the
		// running one.
		assertEquals("Download complete", notifications().getNotification((int) task.getId())
				.extras.getString(Notification.EXTRA_TEXT));
		// lastStarted drains every started intent, so this is the open request that followed
		// completion.
		Intent open = lastStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(task.getDestUri())), open.getData());
		assertEquals("application/pdf", open.getType());
	}

	@Test
	public void pageDownloadTakesOnlyHttpAndNoFileTwice() throws Exception {
		// Refused before any task exists, which is why only two tasks remain at the end.
		pageDownloads("ftp://127.0.0.1/a.txt");
		assertEquals("Only http and https addresses can be downloaded", toast());
		downloaded("a.txt");
		pageDownloads(mServer.url("a.txt"));
		assertEquals("This file is downloaded already", toast());
		// A server that takes the connection and never answers keeps the task running.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/b.txt";
			pageDownloads(url);
			Remote.waitFor(() -> task("b.txt").getDownloadStatus() == DownloadState.STARTING);
			pageDownloads(url);
			assertEquals("This file is downloading already", toast());
		}
		// Closing the socket makes the worker's request fail, and onError records b.txt as ended.
		ended("b.txt");
		// Only a.txt and b.txt: the ftp refusal and both repeat requests added no task.
		assertEquals(2, XDownloadManager.getDownloadManager().query(null, null, null).size());
	}

	@Test
	public void choosingAFinishedFileOpensItByItsType() {
		// Each name is 5 bytes, which gives the "5B/5B" progress.
		String[] names = { "a.mp3", "b.mp4", "c.jpg", "d.apk", "e.txt", "f.txt" };
		for (String name : names)
			downloaded(name);
		// The task stays listed while its file is gone, which is the default branch below.
		new File(task("f.txt").getDestUri()).delete();
		DownLoadsActivity screen = openDownloads();
		ListView list = (ListView) screen.findViewById(R.id.list_downloads);
		assertEquals(names.length, list.getCount());
		// text reads the selected row, which is the first row while nothing has been moved.
		assertEquals("Finished", text(list, R.id.tv_status));
		assertEquals("5B/5B", text(list, R.id.tv_progress));
		assertTrue(text(list, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// List order is not assumed, so each branch is picked by the selected task's title, and
		// DOWN moves to the next row after each choice.
		for (int i = 0; i < names.length; i++) {
			DownloadRequest task = (DownloadRequest) list.getSelectedItem();
			String path = task.getDestUri();
			Remote.press(screen, KEYCODE_DPAD_CENTER);
			Intent started = lastStarted();
			switch (task.getTitle()) {
			case "a.mp3":
				assertEquals(CustomAudioPlayerActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(path, started.<MusicInfo>getParcelableArrayListExtra("play_list").get(0).getFullPath());
				break;
			case "b.mp4":
				assertEquals(CustomVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(path, started.getStringExtra("url"));
				break;
			case "c.jpg":
				assertEquals(CustomPicturePlayerActivity.class.getName(), started.getComponent().getClassName());
				// The picture path reaches the player through the ImageUrl instance, not through
				// the intent.
				assertEquals(path, ImageUrl.getInstance(screen, false).getLocalImageUrlArray().get(0));
				break;
			case "d.apk":
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals("application/vnd.android.package-archive", started.getType());
				break;
			case "e.txt":
				// lastStarted gives null when nothing was started, so the screen only showed a
				// toast.
				assertNull(started);
				assertEquals("The browser can't open this type of file", toast());
				break;
			default:
				assertNull(started);
				assertEquals("The downloaded file no longer exists", toast());
			}
			Remote.press(screen, KEYCODE_DPAD_DOWN);
		}
	}

	@Test
	public void aFailedTaskIsDownloadedAgainFromTheMenuAndItsRowFollows() {
		// late.txt is not in the map yet, so the request fails and the task ends in Failed.
		pageDownloads(mServer.url("late.txt"));
		ended("late.txt");
		DownLoadsActivity screen = openDownloads();
		ListView list = (ListView) screen.findViewById(R.id.list_downloads);
		assertEquals("Failed", text(list, R.id.tv_status));

		// With storage removed, MENU, DOWN, CENTER asks to download the failed task again and is
		// refused with a dialog instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Remote.press(screen, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals("Storage is needed to download late.txt", dialogText(android.R.id.message));
		ShadowDialog.getLatestDialog().dismiss();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Now served, with 4 bytes, which is the "4B/4B" expected below.
		mFiles.put("late.txt", "late".getBytes());
		Remote.press(screen, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		// The same selected row is polled until the restarted task shows Finished.
		Remote.waitFor(() -> "Finished".equals(text(list, R.id.tv_status)));
		assertEquals("4B/4B", text(list, R.id.tv_progress));
	}

	@Test
	public void deletingOneOrAllIsAskedFirst() {
		DownloadRequest first = downloaded("a.txt");
		downloaded("b.txt");
		DownLoadsActivity screen = openDownloads();
		ListView list = (ListView) screen.findViewById(R.id.list_downloads);

		// MENU then CENTER picks delete for the selected row; the next CENTER answers the
		// AskDialogYesNo.
		Remote.press(screen, KEYCODE_MENU, KEYCODE_DPAD_CENTER);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AskDialogYesNo);
		assertEquals("Delete this download and its file?", dialogText(R.id.tv));
		Remote.press(screen, KEYCODE_DPAD_CENTER);
		assertEquals(1, list.getCount());
		// Deleting removes the file too, and a "Download deleted" notification takes the place of
		// the completion one under the same id.
		assertFalse(new File(first.getDestUri()).exists());
		assertEquals("Download deleted", notifications().getNotification((int) first.getId())
				.extras.getString(Notification.EXTRA_TEXT));

		// MENU, LEFT, CENTER picks delete all, again confirmed by CENTER.
		Remote.press(screen, KEYCODE_MENU, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertEquals("Delete all downloads and their files?", dialogText(R.id.tv));
		Remote.press(screen, KEYCODE_DPAD_CENTER);
		assertEquals(0, list.getCount());
		// The manager itself is emptied, not just the list.
		assertTrue(XDownloadManager.getDownloadManager().query(null, null, null).isEmpty());
	}

	@Test
	public void homeAndExitLeaveTheScreen() {
		WebView page = Controller.getBrowserController().getCurrentWebView();
		// The page is given another URL first so the later last-loaded URL proves the home page
		// was loaded.
		page.loadUrl("http://127.0.0.1:9/page.html");
		DownLoadsActivity screen = openDownloads();
		// MENU, UP, CENTER picks home, which finishes the screen.
		Remote.press(screen, KEYCODE_MENU, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertTrue(screen.isFinishing());
		// The browser loads its home page.
		Remote.returnResult(mBrowser, screen);
		assertEquals(BrowserSettings.getInstance().getHomePage(), shadowOf(page).getLastLoadedUrl());
		// Its menu window goes with the finished screen.
		ShadowDialog.getLatestDialog().dismiss();

		screen = openDownloads();
		Remote.press(screen, KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertTrue(screen.isFinishing());
		// The browser asks whether to leave.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
	}

	@Test
	public void notificationTapsReachTheReceiver() throws Exception {
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		DownloadRequest task = downloaded("doc.pdf");
		DownloadRequest other = downloaded("other.txt");
		// Drains the intents started so far, including the open for doc.pdf, so the checks below
		// see only what the taps start.
		lastStarted();

		// The running notification captured in onStart opens the Downloads screen.
		mWatch.mRunning.get("doc.pdf").contentIntent.send();
		Remote.idle();
		assertEquals(DownLoadsActivity.class.getName(), lastStarted().getComponent().getClassName());
		Notification done = notifications().getNotification((int) task.getId());
		// Tapping the completion notification opens the file; its delete intent then clears only
		// that task's notification and leaves other.txt's.
		done.contentIntent.send();
		Remote.idle();
		assertEquals(Uri.fromFile(new File(task.getDestUri())), lastStarted().getData());
		done.deleteIntent.send();
		Remote.idle();
		assertNull(notifications().getNotification((int) task.getId()));
		assertNotNull(notifications().getNotification((int) other.getId()));
	}

	@Test
	public void aNewManagerListsTheEarlierTasksWithTheirStates() throws Exception {
		downloaded("done.txt");
		pageDownloads(mServer.url("missing.txt"));
		ended("missing.txt");
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			pageDownloads("http://127.0.0.1:" + silent.getLocalPort() + "/running.txt");
			Remote.waitFor(() -> task("running.txt").getDownloadStatus() == DownloadState.STARTING);
			// The browser ends (its onDestroy) and starts again.
			XDownloadManager.Destroy();
			mBrowser = Remote.start(null);
		}
		// The old manager's worker fails once the server has gone.
		ended("running.txt");
		// The new manager lists all three earlier tasks.
		ListView list = (ListView) openDownloads().findViewById(R.id.list_downloads);
		assertEquals(3, list.getCount());
		assertEquals(DownloadState.COMPLETE, task("done.txt").getDownloadStatus());
		assertEquals(DownloadState.ERROR, task("missing.txt").getDownloadStatus());
		// The task that was in flight when its manager went away is listed as PAUSE, not STARTING.
		assertEquals(DownloadState.PAUSE, task("running.txt").getDownloadStatus());
	}

	/** The engine's part: a page starts downloading url. */
	private void pageDownloads(String url) {
		// Calls the listener the app set on the WebView, as the engine would when a page starts a
		// download.
		shadowOf(Controller.getBrowserController().getCurrentWebView()).getDownloadListener()
				.onDownloadStart(url, "", null, null, -1);
		Remote.idle();
	}

	/** A page downloads name, a file of 5 to 7 bytes, to the end. */
	private DownloadRequest downloaded(final String name) {
		// The body is the name's own bytes, so the file's size equals the name's length.
		mFiles.put(name, name.getBytes());
		pageDownloads(mServer.url(name));
		ended(name);
		// Fails here if the task ended in error, since ended also returns on onError.
		assertEquals(DownloadState.COMPLETE, task(name).getDownloadStatus());
		return task(name);
	}

	private void ended(String name) {
		// Waits until Watch saw either completion or error for this title.
		Remote.waitFor(() -> mWatch.mEnded.contains(name));
	}

	private static DownloadRequest task(String name) {
		// A null query returns every task; the first title match wins, and a missing title fails
		// the test.
		for (DownloadRequest task : XDownloadManager.getDownloadManager().query(null, null, null))
			if (task.getTitle().equals(name))
				return task;
		throw new AssertionError("no task " + name);
	}

	private DownLoadsActivity openDownloads() {
		// The key path through the browser menu that starts the Downloads screen; the started
		// intent is then built into an activity here because Robolectric does not launch it.
		Remote.press(mBrowser, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER,
				KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		return Robolectric.buildActivity(DownLoadsActivity.class, lastStarted()).setup().get();
	}

	/** The last activity that anything started, or null. */
	private static Intent lastStarted() {
		Intent last = null;
		// getNextStartedActivity removes each intent it returns, so draining the queue leaves
		// later calls with only newer starts.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			last = next;
		return last;
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String toast() {
		// The app's toasts carry their text in a custom view's hintText field.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText)).getText().toString();
	}

	private static String text(ListView list, int id) {
		// Idles first so adapter changes reach the row views before one is read.
		Remote.idle();
		return ((TextView) list.getSelectedView().findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Records the manager's calls; each comes after the app's own listener ran. */
	private static class Watch implements DownloadListener {
		final Map<String, Notification> mRunning = new ConcurrentHashMap<String, Notification>();
		final List<String> mEnded = new CopyOnWriteArrayList<String>();

		public void onStart(DownloadRequest request) {
			mRunning.put(request.getTitle(), notifications().getNotification((int) request.getId()));
		}

		public void onPause(DownloadRequest request) {
		}

		public void onProgress(DownloadRequest request) {
		}

		public void onError(DownloadRequest request) {
			mEnded.add(request.getTitle());
		}

		public void onComplete(DownloadRequest request) {
			mEnded.add(request.getTitle());
		}

		public void onDelete(DownloadRequest request) {
		}
	}
}
