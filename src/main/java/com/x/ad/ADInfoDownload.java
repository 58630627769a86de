/*
 * Fetches a remote JSON manifest of ad items on a background AsyncTask, two seconds after start.
 * It merges the entries into the shared ADInfo list by position and version, and queues the
 * changed files on DownloadFiles. When anything changed, it saves the config and starts the file
 * downloads. If a step throws, it deletes tmp.json and the stored start.json.
 */
package com.x.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.x.utils.XLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ADInfoDownload {
	/**
	 * Used both as the start delay in milliseconds and as the fallback delay for manifest entries
	 * without one.
	 */
	private static final int DOWNLOAD_TIME = 2000;
	private Context mContext;
	public static final String TAG = "DownloadAd";
	private Handler handler;
	private Runnable runnable;
	public ADInfoDownload(Context context){
		mContext = context;
	}
	/**
	 * new Handler() binds to the calling thread's looper, so call this from a thread that has one,
	 * such as the main thread; a second call replaces runnable, and stop then cancels only the
	 * latest one.
	 */
	public void start(){
		handler = new Handler();
		runnable = new Runnable(){
			@Override
			public void run(){
				new DownTask().execute();
			}
		};
		handler.postDelayed(runnable, DOWNLOAD_TIME);
	}
	/**
	 * Cancels only a task that has not yet been posted to run; a DownTask already executing
	 * continues.
	 */
	public void stop(){
		if(runnable!=null)
			handler.removeCallbacks(runnable);
	}

	/**
	 * Accepts only single-segment names, e.g. "logo.gif" passes while "../x" or "a/b" fail,
	 * because the name is later used as a file name in the app files directory.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	class DownTask extends  AsyncTask<String , Integer , Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			// This path is not written here; it is only deleted in the failure cleanup below.
			String filename = "/data/data/"+ mContext.getPackageName()+"/files/tmp.json";
			// The system property can override the base URL; "start.json" is appended directly, so
			// an override needs a trailing slash.
			String urlstring = System.getProperty("com.x.tv.ad_url", ADInfo.AD_URL) + "start.json";
			Download(urlstring, filename);
			return null;
		}
		private void Download(final String urlstring ,final String filename){
			try {

				HttpClient httpClient = new DefaultHttpClient();
				StringBuilder builder = new StringBuilder();
				HttpGet myget = new HttpGet(urlstring);
				HttpResponse reponse = httpClient.execute(myget);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(reponse.getEntity().getContent())); // 读取具体数据
				for (String s = reader.readLine(); s != null; s = reader
						.readLine()) {
					builder.append(s);
				}

				// The whole body must be a JSON array; getInt, getString and getBoolean throw on
				// missing keys, which aborts the loop and triggers the cleanup.
				JSONArray array = new JSONArray(builder.toString());
				// Null if ADInfo.init was never called; getItem then throws inside the try and
				// cleanup runs.
				ADInfo adinfo = ADInfo.getInstance();
				DownloadFiles downfiles = new DownloadFiles(mContext);
				for (int i = 0; i < array.length(); i++) {
					JSONObject task = array.getJSONObject(i);
					int ver = task.getInt("ver");
					int pos = task.getInt("pos");
					int delay = task.optInt("delay",DOWNLOAD_TIME);
					String file = task.getString("file");
					if (!isPlainFileName(file))
						continue;
					boolean enable = task.getBoolean("enable");
					boolean dodown = false;
					// A new position is added and downloaded; a known one is updated and
					// re-downloaded only when the remote ver is higher, e.g. stored 3 and remote 4
					// downloads, but remote 3 is skipped.
					ADItem item = adinfo.getItem(pos);
					if (item == null) {
						dodown = true;
						item = new ADItem(ver, pos, file, delay, enable);
						adinfo.items.add(item);
					} else if (item.getVer() < ver) {
						dodown = true;
						item.set(ver, pos, file, delay, enable);
					}
					if (dodown)
						downfiles.push(file);

				}
				
				// Items change only when a file is queued, so nothing is lost by saving only in
				// that case.
				if (downfiles.needDownload()) {
					adinfo.save();
					downfiles.start();
				}
				// Returns here so that the cleanup below runs only after an exception.
				return;
			} catch (Exception e) {
				XLog.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			
				File file = new File(filename);
				if (file.exists()) {
					file.delete();
				}
				// A fresh instance works because deleteJson uses the static context; the in-memory
				// list is not cleared.
				ADInfo adinfo = new ADInfo();
				adinfo.deleteJson();
		}
		
		/**
		 * Streams the response in 1 KB chunks into a private app file until read returns zero or
		 * less.
		 */
		void downloadfile(URL url ,  String filename) throws IOException , ProtocolException , FileNotFoundException{
			HttpURLConnection c =  (HttpURLConnection)url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();
			InputStream is = c.getInputStream();
			FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			int filelen = c.getContentLength();
			int totalread = 0;
			byte[] bReader = new byte[1024];
			int ilen=0;
			while((ilen = is.read(bReader))>0 ){
				fos.write(bReader, 0, ilen);
				totalread += ilen;
			}
			
			fos.close();
		}
		
	}
}
