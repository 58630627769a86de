// Stand-in for the TV's own voice service (another app on the TV, action syvovio.voice.test.haha):
// it "hears" the text in the system property quavador.heard, as the cloud speech stand-in does.
package com.syvovio.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.syvovio.system.voice.cloud.IVoiceCallback;
import com.syvovio.system.voice.cloud.IVoiceFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding hands over an IVoiceFunc. After startvoice, each registered IVoiceCallback gets the
 * result JSON of the text heard, or the no-speech error.
 */
public class VoiceService extends Service {

	private final List<IVoiceCallback> mCallbacks = new ArrayList<IVoiceCallback>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mListen = new Runnable() {
		public void run() {
			String result = AIEngine.heardResult();
			if (result == null) {
				result = new AIError(AIEngine.NO_SPEECH_ERROR).toString();
			}
			for (IVoiceCallback callback : new ArrayList<IVoiceCallback>(mCallbacks)) {
				try {
					callback.getresult(result);
				} catch (RemoteException e) {
					mCallbacks.remove(callback);
				}
			}
		}
	};

	private final IVoiceFunc.Stub mBinder = new IVoiceFunc.Stub() {
		public void startvoice() {
			mHandler.post(mListen);
		}

		public void register(IVoiceCallback callback) {
			if (callback != null) {
				mCallbacks.add(callback);
			}
		}

		public void unregister(IVoiceCallback callback) {
			mCallbacks.remove(callback);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
