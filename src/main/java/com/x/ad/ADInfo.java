/*
 * Holds the ad items for the start screen as a list keyed by position, and saves them as a JSON
 * array in the app-private file start.json. init(Context) must run first: it sets the static
 * context that every file access uses and creates the shared instance. load replaces the in-memory
 * list with the file's contents, and save writes the list back. getVideoLogo reads the image file
 * named by the POS_VIDEO item. ADInfoDownload changes the same shared list in place and then calls
 * save.
 */
package com.x.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.x.utils.XLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ADInfo {
	private static final String TAG = "ADInfo";
	private static final String config = "start.json";
	/**
	 * Set only by init; until then load, save, deleteJson and getVideoLogo dereference null.
	 */
	private static Context mContext;
	private static ADInfo instance;
	private String Center;
	public static final String AD_URL = "http://www.vendor.example/start/tv/";
	public static final int POS_SPLASH = 1;
	public static final int POS_VIDEO = 2;
	/**
	 * Package-private so ADInfoDownload can append items directly; positions are expected to be
	 * unique, since lookups stop at the first match.
	 */
	List<ADItem> items = new ArrayList<ADItem>();

	/**
	 * Linear scan that returns the first item whose pos matches, or null when none does.
	 */
	public ADItem getItem(int pos) {
		for (ADItem item : items) {
			if (item.getPos() == pos)
				return item;
		}
		return null;
	}
	public static ADInfo getInstance(){
		return instance;
	}
	
	public void load() {
		load(config);
	}

	public void load(String filename) {
		// The list is cleared before the open, so a missing file leaves it empty rather than
		// stale.
		if(items!=null) items.clear();
		InputStream in = null;
		try {
			in = mContext.openFileInput(filename);
		} catch (FileNotFoundException e1) {
			return;
		}

		try {
			JsonReader reader = null;
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			// The file must hold a top-level array; if parsing fails partway, the items read so
			// far stay in the list.
			readADItemsArray(reader);
			reader.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void readADItemsArray(JsonReader reader) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			readADItem(reader);
		}
		reader.endArray();
	}

	/**
	 * Missing keys keep these defaults (pos 0, ver 0, file null, delay 1000, disabled); unknown
	 * keys, "end" among them, are skipped, so end is never restored by load.
	 */
	private void readADItem(JsonReader reader) throws IOException {
		int pos = 0;
		boolean enable = false;
		String FileName = null;
		int ver = 0;
		int delay = 1000;

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("pos")) {
				pos = reader.nextInt();
			} else if (name.equals("ver")) {
				ver = reader.nextInt();
			} else if (name.equals("file")) {
				FileName = reader.nextString();
			} else if (name.equals("enable")) {
				enable = reader.nextBoolean();
			} else if (name.equals("delay")) {
				delay = reader.nextInt();
			} else {
				reader.skipValue();
			}
		}
		// One item is appended per JSON object even if no key matched, e.g. "{}" yields pos 0.
		ADItem aditem = new ADItem(ver, pos, FileName, delay, enable);
		items.add(aditem);

		reader.endObject();
	}

	public void save() {
		try {
			writeADItemArray(items, config);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeADItemArray(List<ADItem> items, String filename)
			throws IOException {
		// MODE_PRIVATE truncates any existing file, so the array written is the whole new content.
		OutputStream out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
		JsonWriter writer;
		writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
		writer.setIndent("  ");
		writer.beginArray();
		for (ADItem item : items) {
			writeADItem(writer, item);
		}

		writer.endArray();
		writer.close();
	}

	private void writeADItem(JsonWriter writer, ADItem item) throws IOException {
		writer.beginObject();
		writer.name("ver").value(item.getVer());
		writer.name("pos").value(item.getPos());
		writer.name("file").value(item.getFile());
		writer.name("delay").value(item.getDelay());
		writer.name("enable").value(item.getEnable());

		// "end" is written only when set, using the pattern yyyy-MM-dd HH:mm:ss.
		if (item.getEnd() != null)
			try {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String end = df.format(item.getEnd());
				writer.name("end").value(end);
			} catch (Exception e) {
				e.printStackTrace();
			}
		writer.endObject();
	}

	/**
	 * Replaces any earlier instance with an empty list; call load afterwards to read the stored
	 * items.
	 */
	static public ADInfo init(Context ctx) {
		mContext = ctx;
		instance = new ADInfo();
		return instance;
	}

	/**
	 * Returns null when init has not run, when no POS_VIDEO item exists, or on any exception,
	 * which is logged.
	 */
	static public Drawable getVideoLogo() {
		Drawable video_logo = null;
		if(instance==null) return video_logo;
		try {
			ADItem aditem = instance.getItem(ADInfo.POS_VIDEO);
			if (aditem != null) {
				String filename = aditem.getFile();
				InputStream is = mContext.openFileInput(filename);
				video_logo = new BitmapDrawable(is);
			}
		} catch (Exception e) {
			XLog.e(TAG, e.getMessage());
		}

		return video_logo;
	}

	public void deleteJson(){
		// Uses only the static context, so any instance can delete the shared file once init has
		// run.
		String filename = mContext.getFilesDir() + File.separator + config;
		File file = new File(filename);
		if (file.exists())
			file.delete();
	}
}
