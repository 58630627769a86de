/*
 * Defines a Binder call contract of eight methods that pass strings, string arrays and ints. Proxy
 * turns each call into a parcel holding the interface token, the arguments and a transaction code.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the abstract
 * method of the implementing service. It then writes a no-exception marker followed by the result.
 * Stub.asInterface picks either the local object or a Proxy, so callers use the same interface in
 * both cases.
 */
package com.syvovio.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system's package command service, which CHPackageCmdManager wraps.
 * Stub is the receiving side and Proxy the sending side.
 */
public interface ISetPackageCmd extends IInterface {
	public String getPackageNames() throws RemoteException;

	public void setPackageNames(String name) throws RemoteException;

	public String getInstalledPN() throws RemoteException;

	public void setInstalledPN(String in) throws RemoteException;

	public String[] getCallerInfo(int pid) throws RemoteException;

	public String[] getCallerInfoByActivity() throws RemoteException;

	public String getCallerInfoByPmName(String pmName) throws RemoteException;

	public int setCommand(String cmd) throws RemoteException;

	/**
	 * A service subclasses Stub and implements the eight methods; the Binder base class then
	 * routes incoming transactions to onTransact.
	 */
	public static abstract class Stub extends Binder implements ISetPackageCmd {
		private static final String DESCRIPTOR = "com.syvovio.system.ISetPackageCmd";
		// Both sides must agree on these codes and on DESCRIPTOR.
		static final int TRANSACTION_getPackageNames = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_setPackageNames = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getInstalledPN = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setInstalledPN = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getCallerInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getCallerInfoByActivity = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getCallerInfoByPmName = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setCommand = IBinder.FIRST_CALL_TRANSACTION + 7;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface finds it when the
			// caller runs in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISetPackageCmd asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers have to check the result.
			if (obj == null) {
				return null;
			}
			// A binder in this process is returned as it is; a remote one is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISetPackageCmd) {
				return (ISetPackageCmd) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Runs on a Binder thread of the receiving process. Each case must read arguments in the
		 * order Proxy wrote them and write the reply in the order Proxy reads it. An exception
		 * thrown by an implementation method leaves this method before writeNoException is
		 * written.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is
			// answered without enforceInterface.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getPackageNames:
				// enforceInterface throws SecurityException when the token that
				// writeInterfaceToken put on the sending side differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String names = getPackageNames();
				// The marker comes before the value because Proxy calls readException before it
				// reads the result.
				reply.writeNoException();
				reply.writeString(names);
				return true;
			case TRANSACTION_setPackageNames:
				data.enforceInterface(DESCRIPTOR);
				setPackageNames(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_getInstalledPN:
				data.enforceInterface(DESCRIPTOR);
				String installed = getInstalledPN();
				reply.writeNoException();
				reply.writeString(installed);
				return true;
			case TRANSACTION_setInstalledPN:
				data.enforceInterface(DESCRIPTOR);
				setInstalledPN(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_getCallerInfo:
				data.enforceInterface(DESCRIPTOR);
				// The pid is read as an int, matching the writeInt in Proxy.getCallerInfo.
				String[] info = getCallerInfo(data.readInt());
				reply.writeNoException();
				// writeStringArray also encodes a null array, and createStringArray on the sending
				// side turns that back into null.
				reply.writeStringArray(info);
				return true;
			case TRANSACTION_getCallerInfoByActivity:
				data.enforceInterface(DESCRIPTOR);
				String[] activityInfo = getCallerInfoByActivity();
				reply.writeNoException();
				reply.writeStringArray(activityInfo);
				return true;
			case TRANSACTION_getCallerInfoByPmName:
				data.enforceInterface(DESCRIPTOR);
				String pmInfo = getCallerInfoByPmName(data.readString());
				reply.writeNoException();
				reply.writeString(pmInfo);
				return true;
			case TRANSACTION_setCommand:
				data.enforceInterface(DESCRIPTOR);
				int result = setCommand(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			// Codes not listed here, unknown ones included, are left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side, used when the service lives in another process; it holds only the remote
		 * binder and keeps no state of its own.
		 */
		private static class Proxy implements ISetPackageCmd {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String getPackageNames() throws RemoteException {
				// Each call takes two parcels from the pool and returns them in finally, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the call synchronous: the thread blocks until the service's
					// onTransact has returned and the reply is filled.
					mRemote.transact(Stub.TRANSACTION_getPackageNames, _data, _reply, 0);
					// readException rethrows an exception that the service reported in the reply;
					// otherwise it consumes the no-exception marker so the result can be read.
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setPackageNames(String name) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null name is written as a null string, and data.readString on the service
					// side reads it back as null.
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_setPackageNames, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getInstalledPN() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getInstalledPN, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setInstalledPN(String in) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(in);
					mRemote.transact(Stub.TRANSACTION_setInstalledPN, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String[] getCallerInfo(int pid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Arguments follow the token in the order onTransact reads them.
					_data.writeInt(pid);
					mRemote.transact(Stub.TRANSACTION_getCallerInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String[] getCallerInfoByActivity() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCallerInfoByActivity, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getCallerInfoByPmName(String pmName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pmName);
					mRemote.transact(Stub.TRANSACTION_getCallerInfoByPmName, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setCommand(String cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(cmd);
					mRemote.transact(Stub.TRANSACTION_setCommand, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
