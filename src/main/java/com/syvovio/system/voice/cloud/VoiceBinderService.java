/*
 * Keeps one process-wide connection to a voice service found by intent action and hands that
 * service a callback. getInstance creates the single instance, and its constructor starts binding.
 * When the connection arrives, the callback held in the static mListener is registered with the
 * service. starvoice forwards to the service once connected, and release unregisters the callback,
 * unbinds and clears the singleton so the next getInstance binds again.
 */
package com.syvovio.system.voice.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class VoiceBinderService {

	private static VoiceBinderService mBinderService = null;
	private static IVoiceCallback mListener = null;
	private Context mContext=null;
	private IVoiceFunc mBinderAidl=null;
	
	public VoiceBinderService(Context context) {
		mContext = context;
		bindService();
	}
	
	/**
	 * Overwrites the shared listener on every call, even when the instance already exists.
	 * Registration happens only at connect time, so a listener set after onServiceConnected is not
	 * registered, but it is the one release unregisters.
	 */
	public static synchronized VoiceBinderService getInstance(Context context,IVoiceCallback listener) {
		mListener = listener;
		if (mBinderService == null) {
			mBinderService = new VoiceBinderService(context);
		}
		return mBinderService;
	}

	public static synchronized VoiceBinderService getInstance(Context context) {
		if (mBinderService == null) {
			mBinderService = new VoiceBinderService(context);
		}
		return mBinderService;
	}
	
	public void setBindedListener(IVoiceCallback listener){
		mListener=listener;
	}

	/**
	 * Does nothing until onServiceConnected has run, and never does anything if bindService found
	 * no matching service.
	 */
	public void starvoice(){
		if(mBinderAidl!=null){
			try {
				mBinderAidl.startvoice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void bindService(){
		Log.d("VoiceBinder", "****************bindservice");
		Intent it=new Intent("syvovio.voice.test.haha");
		// From target 21 a service is bound by its component only; no service, no binding.
		ResolveInfo info=mContext.getPackageManager().resolveService(it, 0);
		if(info==null){
			return;
		}
		it.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
		mContext.bindService(it, conn, Context.BIND_AUTO_CREATE);
	}
	
	public void release(){
		if(mContext!=null){
			if(mBinderAidl!=null){
				try {
					mBinderAidl.unregister(mListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mContext.unbindService(conn);
			mBinderService=null;
			mBinderAidl=null;
		}
	}
	
	private ServiceConnection conn=new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinderAidl=IVoiceFunc.Stub.asInterface(service);
			if(mBinderAidl!=null){
				try {
					mBinderAidl.register(mListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	}; 
}
