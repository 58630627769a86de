/*
 * Checks that voice orders broadcast to the app are logged in LogSubmit's database and sent in one
 * batch. While the log address points where nothing listens, 30 orders stay queued as uploadable.
 * Once a LogCollector listens, one more order brings those 30 to it in order and removes them from
 * the table.
 */
package com.x.tv.acquisition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.pelrefen.acquisition.DBManager;
import com.pelrefen.acquisition.LogSubmit;

import collector.LogCollector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

	/**
	 * The property's value before the test, taken from setProperty's return; null means it was
	 * unset, and tearDown restores either case.
	 */
	private String mSavedUrl;

	@After
	public void tearDown() {
		// The build's setting comes back, so that no later upload leaves this machine.
		if (mSavedUrl == null)
			System.clearProperty("com.x.tv.log_url");
		else
			System.setProperty("com.x.tv.log_url", mSavedUrl);
	}

	@Test
	public void thirtyVoiceOrdersAreUploadedAndDeletedOnceTheCollectorTakesThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DBManager db = logDb(app);
		db.clear();

		// No collector: the 30 rows go back into the queue.
		mSavedUrl = System.setProperty("com.x.tv.log_url", "http://127.0.0.1:9/cworlddac/api/logSubmit");
		for (int i = 1; i <= 30; i++)
			order(app, "order " + i);
		waitForRows(db, "1", 30);

		try (LogCollector collector = new LogCollector(0)) {
			System.setProperty("com.x.tv.log_url", collector.url());
			order(app, "order 31");
			// Waits for the total row count, uploadable or not, to reach 1. The 30 queued rows are
			// gone, and only order 31 is left, still uploadable.
			waitForRows(db, null, 1);
			List<JSONObject> records = collector.getRecords();
			assertEquals(30, records.size());
			assertEquals("2003", records.get(0).getString("action"));
			assertEquals("Phone voice control-order 1", records.get(0).getString("context"));
			assertEquals("Phone voice control-order 30", records.get(29).getString("context"));
			assertEquals(1, count(db, "1"));
		}
	}

	/** A voice order from the phone, as the voice app broadcasts it. */
	private static void order(Context app, String text) {
		app.sendBroadcast(new Intent("com.x.tv.voice.result.handle").putExtra("VoiceOrderString", text));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The database LogSubmit keeps for the whole process. */
	private static DBManager logDb(Context app) throws Exception {
		// Constructing LogSubmit sets its static database field, which is private and so is read
		// by reflection with a null target.
		new LogSubmit(app);
		Field field = LogSubmit.class.getDeclaredField("mlogDBManager");
		field.setAccessible(true);
		return (DBManager) field.get(null);
	}

	private static int count(DBManager db, String uploadable) {
		// A null uploadable selects every row; otherwise only rows whose uploadable column equals
		// it. The cursor is closed on return.
		try (Cursor cursor = db.findList(false, "cworld_log_db_table", null, uploadable == null ? null : "uploadable=?",
				uploadable == null ? null : new String[]{uploadable}, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	/** The upload runs on a worker thread; waits until it has left this many rows. */
	private static void waitForRows(DBManager db, String uploadable, int rows) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, idling the main looper each time so work
		// posted back to it runs. The final assert reports the count if it never arrives.
		for (int i = 0; i < 200 && count(db, uploadable) != rows; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(rows, count(db, uploadable));
	}
}
