/*
 * Forwards each call unchanged to the ISetPackageCmd object passed in at construction, one method
 * per remote operation, so callers never handle RemoteException themselves. When a remote call
 * throws, the stack trace is printed and the method falls back to a default: null for the String
 * and String[] getters, nothing for the setters, and -1 for setCommand. A null return can
 * therefore mean either a failed call or a null sent back by the service.
 */
package com.syvovio.system;

import android.content.Context;
import android.os.RemoteException;

public class CHPackageCmdManager {

	private final Context mContext;
	private final ISetPackageCmd mService;
	
	public CHPackageCmdManager(Context context, ISetPackageCmd service){
		mContext = context;
		mService = service;
	}
	
	public String getPackageNames(){
		String pm = null;
		try {
			pm = mService.getPackageNames();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return pm;
	}
	
	public void setPackageNames(String name){
		try {
			mService.setPackageNames(name);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public String getInstalledPN(){
		String pm = null;
		try {
			pm = mService.getInstalledPN();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return pm;
	}
	
	public void setInstalledPN(String in) {
		try {
			mService.setInstalledPN(in);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public String[] getCallerInfo(int pid){
		String[] pm = null;
        try {
			pm = mService.getCallerInfo(pid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return pm;
	}
	
	public String[] getCallerInfoByActivity(){
		String[] pm = null;
        try {
			pm = mService.getCallerInfoByActivity();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return pm;
	}
	
	public String getCallerInfoByPmName(String pmName){
		String pm = null;
        try {
			pm =mService.getCallerInfoByPmName(pmName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return pm;
	}
	
	/**
	 * The -1 preset is what callers get when the remote call throws, so it cannot be told apart
	 * from a service that itself returns -1.
	 */
	public int setCommand(String cmd){
		int code = -1;
		try {
			code =mService.setCommand(cmd);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return code;
	}
}
