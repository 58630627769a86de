/*
 * Defines a three-call Binder contract: the client asks the service to start listening, and
 * registers or unregisters a callback object. The callback travels as a binder so the service can
 * call it back across processes. Proxy writes the interface token and the callback's binder.
 * Stub.onTransact checks the token, rebuilds an IVoiceCallback from the binder and calls the
 * implementing service.
 */
package com.syvovio.system.voice.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system voice service: start listening, and register or unregister the
 * IVoiceCallback that receives the result. Stub is the receiving side and Proxy the sending side.
 */
public interface IVoiceFunc extends IInterface {
	public void startvoice() throws RemoteException;

	public void register(IVoiceCallback callback) throws RemoteException;

	public void unregister(IVoiceCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IVoiceFunc {
		private static final String DESCRIPTOR = "com.syvovio.system.voice.cloud.IVoiceFunc";
		static final int TRANSACTION_startvoice = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Lets queryLocalInterface return this object when client and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IVoiceFunc asInterface(IBinder obj) {
			// A null binder yields null instead of a Proxy.
			if (obj == null) {
				return null;
			}
			// A binder in this process is used directly; a remote one is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IVoiceFunc) {
				return (IVoiceFunc) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// startvoice carries no arguments and returns nothing; the reply holds only the
			// no-exception marker.
			case TRANSACTION_startvoice:
				data.enforceInterface(DESCRIPTOR);
				startvoice();
				reply.writeNoException();
				return true;
			case TRANSACTION_register: {
				data.enforceInterface(DESCRIPTOR);
				// IVoiceCallback.Stub.asInterface wraps the binder read here. A callback from
				// another process becomes a proxy, and one from this process becomes the object
				// itself. A null binder becomes a null callback that is passed on to register.
				IVoiceCallback callback = IVoiceCallback.Stub.asInterface(data.readStrongBinder());
				register(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregister: {
				data.enforceInterface(DESCRIPTOR);
				IVoiceCallback callback = IVoiceCallback.Stub.asInterface(data.readStrongBinder());
				unregister(callback);
				reply.writeNoException();
				return true;
			}
			}
			// Other codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IVoiceFunc {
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
			public void startvoice() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startvoice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void register(IVoiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// With flags 0 the call blocks until the service has finished register, and
					// readException then rethrows anything the service reported.
					mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregister(IVoiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The callback's binder is sent again so the service can match it against the
					// one that register received.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
