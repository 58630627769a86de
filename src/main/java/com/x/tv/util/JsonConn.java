/*
 * Sends HTTP POST requests through one shared pooled Apache HttpClient and returns the response
 * body as a string, either on the calling thread or on a new thread that hands the result to an
 * OnJsonComplete callback. There are two request shapes: the first path posts the JSON object's
 * text as the raw UTF-8 body, and the _YL path posts a form-encoded body with "action" and "json"
 * fields. The synchronous methods let I/O errors escape to the caller. The asynchronous wrappers
 * catch IOException (and ParseException on the first path) and report it as a null result.
 */
package com.x.tv.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonConn {
	private final static String TAG = "JsonConn";
	private final static String charset = HTTP.UTF_8;
	/**
	 * Milliseconds, applied in the constructor only as the connect timeout.
	 */
	private final static int httpTimeout = 10000;
	
	/**
	 * Created once and shared by both request paths and by every worker thread these methods
	 * start.
	 */
	private DefaultHttpClient httpclient = null;

	public JsonConn() {
		// A pooled manager, so requests on several threads each get their own connection.
		httpclient = new DefaultHttpClient(new PoolingClientConnectionManager());
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, httpTimeout);
	}

	/**
	 * Invoked on the worker thread, not the caller's thread. A null argument means the request
	 * failed with a caught exception.
	 */
	public interface OnJsonComplete {
		public void onResult(String jsonStr);
	}

	public void recvJsonStrFromUrlByAsync(final String action,
			final JSONObject paramObj, final String url,
			final OnJsonComplete onResultReturned) {
		// With a null or empty url no thread starts and the callback is never called.
		if (url != null && url.length() > 0) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = recvJsonStrFromUrlBySync(action,
								paramObj, url);

						Log.i(TAG, "json result received: " + result);

						if (onResultReturned != null) {
							onResultReturned.onResult(result);
						}
					} catch (ParseException e) {
						e.printStackTrace();

						if (onResultReturned != null) {
							onResultReturned.onResult(null);
						}
					} catch (IOException e) {
						e.printStackTrace();

						if (onResultReturned != null) {
							onResultReturned.onResult(null);
						}
					}

					// Runs only after the callback has returned, so slow callbacks delay this log
					// line.
					Log.i(TAG, "json action: " + action + "; json paramObj: "
							+ paramObj.toString() + "; json to url: " + url);
				}
			});
			thread.start();
		}
	}

	public String recvJsonStrFromUrlBySync(String action, JSONObject paramObj,
			String url) throws ParseException, IOException {
		return recvJsonStrFromUrl(action, paramObj, url);
	}

	private String recvJsonStrFromUrl(String action, JSONObject paramObj,
			String url) throws ParseException, IOException {
		Log.i(TAG, "json action: " + action + "; json paramObj: " + paramObj
				+ "; json to url: " + url);

		// Http Post
		if (url != null && url.length() > 0) {
			return recvStrByHttp(action, paramObj, url);
		}

		// A missing url yields an empty string rather than null, so callers can tell it apart from
		// a failed request.
		return "";
	}

	private String recvStrByHttp(String action, JSONObject paramObj, String url)
			throws ParseException, IOException {
		HttpPost httppost = buildHttpPostRequest(action, paramObj, url);
		HttpResponse response = httpclient.execute(httppost);

		String responseStr = null;
		if (response != null) {
			// Reads the whole body and decodes it with the charset declared in the response's
			// Content-Type.
			responseStr = EntityUtils.toString(response.getEntity());
		}

		// Frees the idle connection but keeps the client usable for later requests.
		httpclient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);

		return responseStr;
	}

	private HttpPost buildHttpPostRequest(String action, JSONObject paramObj,
			String url) throws UnsupportedEncodingException {
		// 包含请求数据的object，用来生成HttpPost实体
		HttpPost httpRequest = new HttpPost(url);
		// Only the JSON text is sent. The action argument never reaches the request body or
		// headers on this path and is only logged.
		StringEntity reqEntity = new StringEntity(paramObj.toString(), charset);
		// Replaces the content type that StringEntity set, so the server sees this exact string.
		reqEntity.setContentType("msbapp/json");
		httpRequest.setEntity(reqEntity);
		return httpRequest;
	}
	
	
	/**
	 * Unlike the first async method, this one starts a thread even for a null or empty url, and
	 * the failure then surfaces as a null callback result.
	 */
	public void recvJsonStrFromUrlByAsync_YL(
			final String action,
			final String paramStr,
			final String url,
			final OnJsonComplete onResultReturned){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String result = recvJsonStrFromUrlBySync_YL(action, paramStr, url);
					if(onResultReturned != null){
						onResultReturned.onResult(result);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if(onResultReturned != null){
						onResultReturned.onResult(null);
					}
				}
			}
		});
		thread.start();
	}

	public String recvJsonStrFromUrlBySync_YL(
			String action, 
			String paramStr, 
			String url) throws IOException {
		return recvStrByHttp_YL(action, paramStr, url);
	}
	
	/**
	 * Unlike recvStrByHttp, this does not close idle connections afterwards, so the pool keeps
	 * them.
	 */
	private String recvStrByHttp_YL(
			String action, 
			String paramStr, 
			String url) 
					throws IOException {
		Log.i(TAG+ "_YL", 
				"json action: " + action + "\n" + 
				"json paramObj: " + paramStr + "\n" + 
				"json to url: " + url + "\n");
		HttpPost httppost = buildHttpPostRequest_YL(action,paramStr,url);
		HttpResponse response = httpclient.execute(httppost);
		String responseStr = null;
		if (response != null) {
			responseStr = EntityUtils.toString(response.getEntity());
		}
		return responseStr;
	}
	
	private HttpPost buildHttpPostRequest_YL(
			String action, 
			String paramStr, 
			String url) 
					throws UnsupportedEncodingException{
		// 包含请求数据的object，用来生成HttpPost实体
		HttpPost httpRequest = new HttpPost(url);
		// For example, action "list" and paramStr {"a":1} produce the body
		// action=list&json=%7B%22a%22%3A1%7D.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action)); 
		params.add(new BasicNameValuePair("json", paramStr)); 
		httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		return httpRequest;
	}

}
