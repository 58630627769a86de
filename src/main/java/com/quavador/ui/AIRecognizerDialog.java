/*
 * Wraps a speech recognition client in a singleton dialog. init builds the view and the client
 * from the shared static engineConfig, the setters fill engineConfig or the static params, and
 * show displays the view and starts the engine with params. Engine callbacks arrive in
 * DialogSpeechListener, which updates the view and forwards each event to the caller's listener,
 * while the view's buttons cancel or stop the engine. getInstance must run before init or any
 * setter, because they use the config it creates; destory clears that config, so the next
 * getInstance starts fresh.
 */
package com.quavador.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.client.RecognizerClient;
import com.quavador.common.AIConstant;
import com.quavador.common.AILog;
import com.quavador.common.JSONResultParser;
import com.quavador.params.RecognizerParams;
import com.quavador.speech.SpeechListener;
import com.quavador.speech.SpeechReadyInfo;

public class AIRecognizerDialog implements RecognizerDialogView.Listener {
	static final String TAG = AIRecognizerDialog.class.getName();
	private static EngineConfig engineConfig;
	static RecognizerParams params;
	/**
	 * Created once and never replaced, so every caller shares one dialog object, one engine and
	 * one listener.
	 */
	private static AIRecognizerDialog instance = new AIRecognizerDialog();
	AIRecognizerListener listener;
	private RecognizerClient engine;
	private DialogSpeechListener speechListener = new DialogSpeechListener(this);
	private volatile AIError lastError = null;
	RecognizerDialogView dialog;
	/**
	 * Used only as a monitor around showReady.
	 */
	byte[] lock = new byte[1];

	private AIRecognizerDialog() {
	}

	public static AIRecognizerDialog getInstance() {
		// Made once until destory, so settings made through earlier calls stay.
		if (engineConfig == null) {
			engineConfig = new EngineConfig(true);
			params = new RecognizerParams();
		}
		return instance;
	}

	/**
	 * Needs init to have run first, since dialog is used with no null check. Afterwards
	 * engineConfig and params are null, so getInstance must be called again before any setter or
	 * init.
	 */
	public void destory() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.release();

		if (engine != null) {
			engine.destroy();
			engine = null;
		}
		engineConfig = null;
		params = null;
	}

	public String getInfo(int type) {
		return engine.getInfo(type);
	}

	/**
	 * Each call builds a new view, but the client is created only on the first call after a
	 * destroy. Later calls only update the keys and context in the engineConfig object that the
	 * client already holds.
	 */
	public void init(Context context, AIRecognizerListener listener, String appkey,
			String secretkey) {
		dialog = new RecognizerDialogView(context);
		dialog.setListener(this);

		this.listener = listener;
		engineConfig.setAppKey(appkey);
		engineConfig.setSecretKey(secretkey);
		engineConfig.setContext(context);
		if (engine == null) {
			engine = new RecognizerClient(speechListener, engineConfig);
		}
	}

	@Override
	public void onAgainButtonClicked() {
		// The view is cleared before a new session starts, so the previous result or error is not
		// left on screen.
		dialog.reset();
		show();
	}

	@Override
	public void onBackPressed() {
		if (engine != null) {
			engine.cancel();
		}
		if (listener != null) {
			listener.onCancel();
		}
		dialog.dismiss();
	}

	@Override
	public void onCancelButtonClicked() {
		if (engine != null) {
			engine.cancel();
		}
		if (listener != null) {
			listener.onCancel();
		}
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onDismiss();
		}
		// Resetting on every dismiss means the next show starts from a clean view, whatever the
		// last session ended with.
		this.dialog.reset();
	}

	@Override
	public void onEndButtonClicked() {
		if (engine != null) {
			// Unlike the cancel paths, this neither tells the listener nor dismisses the view.
			engine.stop();
		}
	}

	public void setAttachAudioUrl(int isAttachAudioUrl) {
		params.setAttachAudioUrl(isAttachAudioUrl);
	}

	public void setCustom(String custom) {
		params.setCustom(custom);
	}

	public void setMaxSpeechTimeS(int maxSpeechTimeS) {
		params.setMaxSpeechTimeS(maxSpeechTimeS);
	}

	public void setNBest(int nBest) {
		params.setNBest(nBest);
	}

	public void setNoSpeechTimeOut(int noSpeechTimeOut) {
		params.setNoSpeechTimeOut(noSpeechTimeOut);
	}

	public void setRTMode(int rTMode) {
		params.setRTMode(rTMode);
	}

	public void setRes(String res) {
		params.setRes(res);
	}

	public void setSampleRate(AISampleRate sampleRate) {
		params.setSampleRate(sampleRate);
	}

	public void setSaveAudioPath(String saveAudioPath) {
		params.setSaveAudioPath(saveAudioPath);
	}

	public void setServer(String url) {
		engineConfig.setServer(url);
	}

	public void setStyle(int style) {
		dialog.setStyle(style);
	}

	public void setUseTxtPost(boolean useTxtPost) {
		params.setUseTxtPost(useTxtPost);
	}

	public void setUserId(String userInfo) {
		params.setUserId(userInfo);
	}

	public void setUserKey(String userKey) {
		params.setUserKey(userKey);
	}

	public void setVadEnable(boolean enable) {
		// VAD is set both in the engine config and in the per-session params.
		engineConfig.setVadEnable(enable);
		params.setVadEnable(enable);
	}

	public void setVolEnable(boolean enable) {
		params.setVolEnable(enable);
	}

	public void show() {
		// Calling show before init only logs a warning, with no other feedback.
		if (engine == null || dialog == null) {
			AILog
					.warn(TAG,
							"call in wrong order, Please init AIRecognizerDialog before show it!");
			return;
		}
		
		dialog.showDialog();
		AILog.debug(TAG, "params:" + params.toString());
		// Params are passed on every start, so setter calls made between sessions take effect on
		// the next show.
		engine.start(params);
	}

	/** The engine's callbacks: they drive the dialog view and reach the dialog's listener. */
	private static final class DialogSpeechListener implements SpeechListener {
		private AIRecognizerDialog dialog;

		DialogSpeechListener(AIRecognizerDialog recognizerDialog) {
			this.dialog = recognizerDialog;
		}

		@Override
		public final void onStart() {
			// 不需要反馈该事件
		}

		@Override
		public final void onInit(int status) {
			// A status of 0 means success; any other status puts the init error on the view. The
			// listener hears the status either way.
			if (status == 0) {
				AILog.debug(AIRecognizerDialog.TAG, "init ok callback in QuavaDorListenerImpl");
			}else{
				dialog.dialog.showInitError();
			}
			if (dialog.listener != null) {
				dialog.listener.onInit(status);
			}
		}

		@Override
		public final void onError(AIError error) {
			dialog.dialog.showError(error);
			if (dialog.listener != null) {
				dialog.listener.onError(error);
			}
		}

		@Override
		public final void onResult(AIResult result) {
			// Only JSON results are handled; other result types reach neither the listener nor the
			// view.
			if (result.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
				if (dialog.listener != null){
					dialog.listener.onResults(result);
				}

				JSONResultParser parser = new JSONResultParser((String) result.getResultObject());

				// Intermediate results go only to the listener, and the view changes only on the
				// last one. An empty rec text counts as an error (AIError 70904) only when RT mode
				// is 0; in any other mode it still shows the result.
				if (result.isLast()) {
					if (!TextUtils.isEmpty(parser.getRec())) {
						dialog.dialog.showResult();
					}else{
						if (AIRecognizerDialog.params.getRTMode() == 0) {
							dialog.dialog.showError(new AIError(70904));
						}else{
							dialog.dialog.showResult();
						}
					}
				}
			}
		}

		@Override
		public final void onVolumeChanged(float volume) {
			dialog.dialog.updateVolume(volume);
		}

		@Override
		public final void onBuffer(byte[] dataArray, long dataLen) {
			// 不需要反馈该事件
		}

		@Override
		public final void onSpeechEnd() {
			dialog.dialog.showSpeechEnd();
		}

		@Override
		public final void onReady(SpeechReadyInfo object) {
			synchronized (dialog.lock) {
				dialog.dialog.showReady();
			}
		}
	}
}
