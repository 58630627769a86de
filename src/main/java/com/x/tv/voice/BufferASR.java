/*
 * Wraps one native recognizer handle behind AIEngine's static calls. The handle is created, then a
 * session is started with the shared static callback, audio is fed from a byte buffer or from a
 * file in 1024-byte reads, and the session is stopped and the handle deleted. The callback appends
 * binary chunks to a file named after the record id. For each JSON message it posts 103 with the
 * parsed list, or 104 with an error string, to CworldController.mPhoneVoiceHandler. The engine
 * field is 0 when no handle exists, and start, feed and stop pass whatever value it holds.
 */
package com.x.tv.voice;

import android.os.Message;

import com.quavador.AIEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class BufferASR {
	
	final String Tag = this.getClass().getName();
	FileInputStream fis;
	int bytes;
	byte[] buf = new byte[1024];
	int rv;
	/**
	 * Static and overwritten by every JSON message, so it holds only the most recent payload from
	 * any instance.
	 */
	public static byte dataResult[];
	public static int AIENGINE_MESSAGE_TYPE_JSON = 1;
	public static int AIENGINE_MESSAGE_TYPE_BIN = 2;
	public static int AIENGINE_OPT_GET_VERSION = 1;
	public static int AIENGINE_OPT_GET_MODULES = 2;
	public static int AIENGINE_OPT_GET_TRAFFIC = 3;
	byte[] id =new byte[64];
	long engine = 0;
	String resultAsr = "";
	AIEngine aiengine;
	
	/**
	 * Static and shared by all instances. Every JSON message ends with one send to
	 * mPhoneVoiceHandler: 103 carries the parsed list, 104 carries an error string.
	 */
	public static AIEngine.aiengine_callback callback = new  AIEngine.aiengine_callback(){
		public int run(byte []id, int type, byte data[], int size){
			// Trimmed so padding around the id does not end up in the file name below.
			String recordId = new String(id, Charset.forName("UTF-8")).trim();
			System. out.println("recordId: " + recordId);
			if (type == AIENGINE_MESSAGE_TYPE_JSON){
				String result = new String(data, 0, size, Charset.forName("UTF-8")).trim();
				System.out.println("result: " + result);
			}
			else if (type == AIENGINE_MESSAGE_TYPE_BIN){
				if (size == 0){
					System.out.println(recordId + ".mp3 is ok");
				}
				else{
					try {
						// Opened in append mode, so each chunk is added after the previous ones; a
						// zero-size BIN message is taken as the end of the stream.
						FileOutputStream fos = new FileOutputStream(
							recordId + ".mp3", true);
						fos.write(data, 0, size);
						fos.close();
						System.out.println(recordId + ".mp3 append " + size + "bytes");
					}catch (java.io.IOException e) {
					}
				}
			}
			// Audio chunks and the end marker are no result; only JSON messages are reported.
			if (type != AIENGINE_MESSAGE_TYPE_JSON){
				return 0;
			}
			dataResult = data;
			Message msg = new Message();
			// Decoded with the platform default charset, while the log line above uses UTF-8.
			String resultsString = new String(dataResult, 0, size);
				// Any JSON payload without a "result" object is reported as 104.
				if(QuavaDorRecognitionListener.isResult(resultsString)){
					
				 ArrayList<String> arr = QuavaDorRecognitionListener.parseResult(resultsString);
				 msg.what = 103;
				 msg.obj = arr;
				 CworldController.mPhoneVoiceHandler.sendMessage(msg);
				 
				}else{
					//非识别结果，按错误处理
					String errorString = QuavaDorRecognitionListener.parseError(resultsString);
					msg.what = 104;
					msg.obj = errorString;
					CworldController.mPhoneVoiceHandler.sendMessage(msg);
					
				}
			return 0;
		}
	};	

	public void aiengine_buffer_new(String cfg, Object androidContext){
		// Creates a handle only when none is held, so repeated calls reuse the existing one.
		if (engine == 0){
			engine = AIEngine.aiengine_new(cfg, androidContext);			
		}
		if (engine == 0){
			System. out.println("create new engine failed");
		}
	}
	
	public int aiengine_buffer_start(String param) {
		rv = AIEngine.aiengine_start(engine, param, id, callback);
		return rv;
	}

	public int aiengine_buffer_feed(byte buf[], int len) {
		return AIEngine.aiengine_feed(engine, buf, len);
	}
	
	public int aiengine_buffer_feed(String sdPath){
		try {
				fis = new FileInputStream(sdPath);
				// Stops at end of file or at the first nonzero feed return, which then becomes the
				// result; if the file cannot be opened, rv keeps its previous value.
				while ((bytes = fis.read(buf, 0, buf.length)) > 0) {
					rv = AIEngine.aiengine_feed(engine, buf, bytes);
					if (rv != 0)
						break;
				}
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return rv;
	}
	
	public void aiengine_buffer_stop(){
		AIEngine.aiengine_stop(engine);
	}
	
	public void aiengine_buffer_delete(){
		AIEngine.aiengine_delete(engine);
		// Reset to 0 so the next aiengine_buffer_new creates a fresh handle.
		engine = 0;
	}

}
