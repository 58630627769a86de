/*
 * Connects the cloud speech engine's listener callbacks to CworldController's voice UI state. A
 * single AICloudASREngine is created lazily and then started, cancelled or destroyed through the
 * Voice* methods. The speech callbacks update the hint. onResults gathers n-best text, filters it,
 * closes the voice UI and passes the list to handlerVoiceResult. onError turns the error's errId
 * into a message and shows it as a toast unless a result already came in. The result and error
 * callbacks act only outside remote-control mode or while the voice UI shows. The static JSON
 * helpers also serve BufferASR's callback, and a static timer with a main-thread handler delays
 * tag redraws.
 */
package com.x.tv.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.JSONResultParser;
import com.quavador.export.engines.AICloudASREngine;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.speech.SpeechReadyInfo;
import com.x.tv.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuavaDorRecognitionListener extends CworldRecognitionListener implements AIASRListener {

	private static final String LOGTAG = "CworldRecognitionListener";
	private String errorMessage = "";
	/**
	 * Action of the broadcast sent by sendBroadcastVoiceOff, with the extras bit=1 and data=2.
	 */
	private static final String TVTOUSB = "com.syvovio.dmt.itv.voicedetect.tvtousb";
	/**
	 * These codes are the errId values parseError maps to string resources; NO_ERROR (0) means no
	 * lookup is done.
	 */
	private static final int ENGINECREATE_PARAM_ERROR = 70400;
	private static final int ENGINE_START_ERROR = 70902;
	private static final int START_PARAM_ERROR = 70910;
	private static final int NETWORK_ERROR = 70200;
	private static final int PERMISSION_ERROR = 41007;
	private static final int NO_ERROR = 0;
	private static final int INTERNAL_ERROR = 70100;
	private static final int INTERNAL_ERROR_2 = 70300;
	private static final int ENGINESTART_PARAM_ERROR = 70401;
	private static final int SDK_INTERFACE_ERROR = 70402;
	private static final int RECORD_DEVICE_ERROR = 70901;
	private static final int RECORD_AUDIO_ERROR = 70903;
	private static final int NO_AUDIO_ERROR = 70904;
	private static final int AUDIO_TOO_LONG_ERROR = 70905;
	private static final int TIMEOUT_ERROR = 70906;
	private static final int FILE_MISSED_ERROR = 70907;
	private static final int FILE_OPEN_ERROR = 70908;
	private static final int CONFIG_PARAM_ERROR = 70909;
	private static final int UNKNOWN_ERROR = 70911;
	/**
	 * Null until VoiceEngineInit, and set back to null by VoiceEngineRelease or a failed onInit,
	 * so the other Voice* calls do nothing meanwhile.
	 */
	AICloudASREngine engine;
	
	private Animation operatingAnim;
	/**
	 * Set by onResults and cleared by onReadyForSpeech; while true, onError skips its toast for
	 * the same session.
	 */
	private boolean responseSuccess = false;
	private boolean userStartSpeak = false;
	/**
	 * Captured in onReadyForSpeech; until then sendBroadcastVoiceOff sends nothing.
	 */
	private Context currentContext;
	
	/**
	 * 定时器进行绘画获取后的结果
	 */
	private static Timer redrawTagTimer;
	
	@Override
	public void sendBroadcastVoiceOff() {
		Intent it = new Intent();
		it.setAction(TVTOUSB);
		it.putExtra("bit", 1);
		it.putExtra("data", 2);
		if(currentContext != null)
			currentContext.sendBroadcast(it);
	}
	
	
	/**
	 * Clears the flag before hiding, so a second call does nothing; hides tags at once, where
	 * exitVoiceView uses hideNumberTag.
	 */
	@Override
	public void exitVoiceViewRightNow(){
		if(CworldController.VOICEUIISSHOWING){
			CworldController.VOICEUIISSHOWING = false;
			CworldController.getInstance().hideNumberTagRightNow();
		}
	}
	
	public static void exitVoiceView(){
		if(CworldController.VOICEUIISSHOWING){
			CworldController.VOICEUIISSHOWING = false;
			CworldController.getInstance().hideNumberTag();
		}
	}
 
	/**
	 * The current context is cast to Activity to inflate the layout, so a non-Activity context
	 * throws ClassCastException. The message also goes to the robot hint when one exists.
	 */
	public static void VoiceToast(String errorString) {
		if(CworldController.mVoiceHelpHint != null){
			CworldController.mVoiceHelpHint.setRobotTextString(errorString);
		}
		Context con = CworldController.getCurrentContext();
		LayoutInflater inflater = ((Activity) con).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) ((Activity) con)
						.findViewById(R.id.toast_layout_root));
		TextView text1 = (TextView) layout.findViewById(R.id.textView1);
		TextView text2 = (TextView) layout.findViewById(R.id.textView2);
		TextView text3 = (TextView) layout.findViewById(R.id.textView3);
		text1.setText(errorString);
		ImageView image = (ImageView) layout.findViewById(R.id.toastView);
		image.setBackgroundResource(R.drawable.warning);
		Toast toast = new Toast(con);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Consumes only the Back key's ACTION_UP; the down event returns false and passes on. On
	 * release it ends the voice session and returns to remote-control mode.
	 */
	@Override
	public void setVoiceHintKeyEvent(View voiceHintView) {
		voiceHintView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent msg) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (msg.getAction() == KeyEvent.ACTION_UP) {
						sendBroadcastVoiceOff();
						CworldController.stopVoiceListener();
						CworldController.mVoiceErrorNum = 0;
						CworldController.mControllerType = CworldController.CONTROLLER_TYPE.REMOTE_CONTROL;
						CworldController.getInstance().sendBroadcastMicControlOff();
						CworldController.getInstance().setAllRealTimePaintFalse();
						ret = true;
					}
					break;
				}
				return ret;
			}

		});
	}
	
	/**
	 * Stops the listen timer and resets the error count before switching back to remote control
	 * and stopping the listener.
	 */
	@Override
	public void closeMicroPhone(){
		CworldController.stopListenTimer();
		CworldController.mVoiceErrorNum = 0;
		CworldController.mControllerType = CworldController.CONTROLLER_TYPE.REMOTE_CONTROL;
		CworldController.CWORLDGOOGLEVOICEISOK = true;
		CworldController.getInstance().sendBroadcastMicControlOff();
		CworldController.stopVoiceListener();
		CworldController.setAllRealTimePaintFalse();
		
	}
	
	
	@Override
	public void hideVoiceHelpHint() {
		if(CworldController.VOICEUIISSHOWING){
			CworldController.VOICEUIISSHOWING = false;
			CworldController.getInstance().hideNumberTagRightNow();
		}
	}
	
	
	/**
	 * Closes the microphone as a side effect once six or more errors are counted; below that it
	 * only returns false.
	 */
	private boolean shouldCloseMicroPhone() {
		boolean ret = false;
		if (CworldController.mVoiceErrorNum >= 6) {
			closeMicroPhone();
			ret = true;
		} else
			ret = false;

		return ret;
	}
	
	
	/**
	 * 初始化并启动定时器
	 * @param time 多久时间后开始调用 (ms)
	 */
	static void startTask(int time){
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts a message; drawTagOnly runs on the thread the
				// handler was created on.
				Message message = new Message();
				message.what = 0;
				redrawTagHandler.sendMessage(message);
			}
		};

		if(redrawTagTimer != null){
			redrawTagTimer.cancel();
			redrawTagTimer = null;
		}

		redrawTagTimer = new Timer(true);
		redrawTagTimer.schedule(timerTask, time);
	}
	
	/**
	 * 关闭定时器。
	 */
	public static void stopTask(){
		if(redrawTagTimer != null){
			redrawTagTimer.cancel();
			redrawTagTimer = null;
		}
	}
	
	static final Handler redrawTagHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			
			// Clears the finished timer so a later stopTask does nothing.
			if(redrawTagTimer != null){
				redrawTagTimer.cancel();
				redrawTagTimer = null;
			}
			CworldController.drawTagOnly();
		}
	};
	
	/**
	 * 不带参数时默认延迟1.5秒后重绘标签。
	 */
	@Override
	public void showVoiceHelpHintAndTag(){
		startTask(1500);
	}
	
	/**
	 * 在指定延迟结束后重绘标签
	 * @param time 延迟时间 (ms)
	 */
	@Override
	public void showVoiceHelpHintAndTag(int time){
		startTask(time);
	}

	@Override
	public void VoiceEngineStop() {
		if (engine != null) {
			engine.cancel();
		}
	}

	private static int waveLeft = 0;

	@Override
	public void VoiceEngineStart() {
		if (engine != null) {
			engine.start();
		}
	}

	/**
	 * Builds the engine once; later calls keep it. setNBest(3) asks for up to three candidates per
	 * result.
	 */
	@Override
	public void VoiceEngineInit() {
		if (engine == null) {
			engine = AICloudASREngine.getInstance();
			engine.init(CworldController.getCurrentContext(), this,
					AppKey.APPKEY, AppKey.SECRETKEY);
			engine.setUseTxtPost(true);
			engine.setNBest(3);
		}
	}

	@Override
	public void VoiceEngineCancel() {
		if (engine != null) {
			engine.cancel();
		}
	}

	@Override
	public void VoiceEngineRelease() {
		// Nulling the field lets the next VoiceEngineInit build a new instance.
		if (engine != null) {
			engine.destory();
			engine = null;
		}
	}

	/**
	 * The error's string form goes to parseError; text that is not JSON with errId gives the
	 * unknown-error message plus ERROR_AGAIN.
	 */
	@Override
	public void onError(AIError aiError) {
		String error = aiError.toString();
		
		//非遥控模式或语音界面正在显示时
		if(CworldController.mControllerType != CworldController.CONTROLLER_TYPE.REMOTE_CONTROL || CworldController.VOICEUIISSHOWING){
			errorMessage = parseError(error);
			
			sendBroadcastVoiceOff();
			
			exitVoiceView();
			
			CworldController.getInstance().sendBroadcastMicControlOff();
			
			if (!responseSuccess){
				VoiceToast(errorMessage);
			}
		}
		
	}

	@Override
	public void onInit(int status) {
		Log.i(LOGTAG, "Init result " + status);
		// A nonzero status reports an error, then drops the engine so start, cancel and release
		// become no-ops.
		if (status != 0) {
			AIError aiError = new AIError("InitError");
			onError(aiError);
			engine = null;
		}
	}

	
	/**
	 * True only when the text parses as JSON and has "result" as an object. Example:
	 * {"result":{"rec":"hi"}} gives true; {"errId":70300}, null or empty gives false.
	 */
	public static boolean isResult(String jsonString){
		boolean ret = false;
		if(jsonString != null && jsonString.length() > 0){
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonString);
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			if(jsonObj == null)
				return ret;
			
			 try {
				jsonObj.getJSONObject("result");
				ret = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns at most one entry, result.rec. Invalid JSON, a missing "result" or a missing "rec"
	 * leaves the list empty.
	 */
	public static ArrayList<String> parseResult(String jsonString){
		ArrayList<String> resultsArray = new ArrayList<String>();
		resultsArray.clear();
		
		if(jsonString != null && jsonString.length() > 0){
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonString);
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			if(jsonObj == null)
				return resultsArray;
			
			
			 try {
				JSONObject result = jsonObj.getJSONObject("result");
				if(result != null){
					String results = result.getString("rec");
					if(results != null){
						resultsArray.add(results);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultsArray;
	}
	
	
	/**
	 * Candidates are collected only from the last result of JSON type. An earlier result still
	 * closes the voice UI and hands handlerVoiceResult an empty list.
	 */
	@Override
	public void onResults(AIResult aiResult) {
		Log.d(LOGTAG, "onResults");
		if(CworldController.mControllerType != CworldController.CONTROLLER_TYPE.REMOTE_CONTROL || CworldController.VOICEUIISSHOWING){

			boolean isError = false;
	
			
			responseSuccess = true;
	
			ArrayList<String> results = new ArrayList<String>();
	
			results.clear();
	
			if (aiResult.isLast()) {
	
				if (aiResult.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
					String key = (String) aiResult.getResultObject();
	
					// 解析json
					JSONResultParser parser = new JSONResultParser(aiResult
							.getResultObject().toString());
					for (String result : parser.getNBestRec()) {
						if (result != null && result.length() > 0) {
							results.add(result);
						}
					}
				}
	
			}
	
			String toastString = new String();
	
			
			// 去除结果中的sina或者转成小写
			if (!CworldController.isENG) {
				for (int i = 0; i < results.size(); i++) {
					if (results.get(i).contains("sina")) {
						results.remove(i);
						i--;
					}
				}
			} else {
				for (int i = 0; i < results.size(); i++) {
					String tempString = results.get(i);
					results.set(i, tempString.toLowerCase());
				}
			}
	
			// 关闭识别
			exitVoiceViewRightNow();
			CworldController.getInstance().sendBroadcastMicControlOff();
	
			
			if (!isError) {
				CworldController.getInstance().handlerVoiceResult(results);
			}
			
			// In microphone-array mode, listening is rearmed after each handled result.
			if(CworldController.mControllerType == CworldController.CONTROLLER_TYPE.MICROPHONE_ARRAY)
				CworldController.startListenTimer();
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {

	}

	/**
	 * Shows speech-started status on the hint, if one exists.
	 */
	@Override
	public void onBeginningOfSpeech() {
		Log.d(LOGTAG, "onBeginningOfSpeech");
		userStartSpeak = true;
		if(CworldController.mVoiceHelpHint != null)
			CworldController.mVoiceHelpHint.setVoiceStatus(401);
	}

	/**
	 * Shows speech-ended status and broadcasts voice off.
	 */
	@Override
	public void onEndOfSpeech() {
		Log.d(LOGTAG, "onEndOfSpeech");
		if(CworldController.mVoiceHelpHint != null)
			CworldController.mVoiceHelpHint.setVoiceStatus(402);
		sendBroadcastVoiceOff();
	}

	/**
	 * Resets the per-session flags and captures the current context; in full-screen HTML5 video
	 * the hint is rebuilt for that context.
	 */
	@Override
	public void onReadyForSpeech(SpeechReadyInfo info) {
		Log.d(LOGTAG, "onReadyForSpeech");
		if(CworldController.mControllerType != CworldController.CONTROLLER_TYPE.REMOTE_CONTROL || CworldController.VOICEUIISSHOWING){
			CworldController.playVoiceNotice();
			if(CworldController.mVoiceHelpHint != null){
				CworldController.mVoiceHelpHint.setRobotTextId(R.string.cworld_robot_speak);
				CworldController.mVoiceHelpHint.setVoiceStatus(403);
			}
			responseSuccess = false;
			userStartSpeak = false;
			currentContext = CworldController.getCurrentContext();
			if (CworldController.mFullHTML5VideoFlag) {
				CworldController.initVoiceHelpHint(currentContext);
			}
			CworldController.CWORLDGOOGLEVOICEISOK = true;
		}
	}
	
	
	/*
	 * 解析错误JSON中的errId（如 {"errId":70300,"error":"..."}），返回对应的提示信息
	 */
	public static String parseError(String msg) {
		JSONObject jsonObject = null;
		
		String userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.unknown_error);
		if (msg != null && msg.length() > 0) {
			
			try {
				jsonObject = new JSONObject(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (jsonObject != null) {
				int errorType = 0;
				try {
					errorType = jsonObject.getInt("errId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errorType != NO_ERROR) {
					if(CworldController.mVoiceHelpHint != null){
						CworldController.mVoiceHelpHint.setVoiceStatus(403);
					}
					switch (errorType) {
					case PERMISSION_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.permission_error);
						break;
					case INTERNAL_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.internal_error);
						break;
					case NETWORK_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.network_error);
						break;
					case INTERNAL_ERROR_2:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.internal_error_2);
						break;
					case ENGINECREATE_PARAM_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.enginecreate_param_error);
						break;
					case ENGINESTART_PARAM_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.enginestart_param_error);
						break;
					case SDK_INTERFACE_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.sdk_interface_error);
						break;
					case RECORD_DEVICE_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.record_device_error);
						break;
					case ENGINE_START_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.engine_start_error);
						break;
					case RECORD_AUDIO_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.record_audio_error);
						break;
					case NO_AUDIO_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.no_audio_error);
						break;
					case AUDIO_TOO_LONG_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.audio_too_long_error);
						break;
					case TIMEOUT_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.timeout_error);
						break;
					case FILE_MISSED_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.file_missed_error);
						break;
					case FILE_OPEN_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.file_open_error);
						break;
					case CONFIG_PARAM_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.config_param_error);
						break;
					case START_PARAM_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.start_param_error);
						break;
					case UNKNOWN_ERROR:
						userTitleMsg = CworldController.getCurrentContext().getResources().getString(R.string.unknown_error);
						break;
					}
				}
			}
		}
		userTitleMsg += CworldController.getCurrentContext().getResources().getString(R.string.ERROR_AGAIN);
		return userTitleMsg;
	}

}
