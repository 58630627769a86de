/*
 * Binder interface with a single call, getresult, that carries one String between processes. Stub
 * is the receiving side: a subclass implements getresult, and onTransact unpacks incoming parcels
 * and calls it. Proxy is the sending side, which asInterface returns when the binder lives in
 * another process. Proxy writes the descriptor token and the string, then blocks in transact until
 * the reply comes back.
 */
package com.syvovio.system.voice.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVoiceCallback extends IInterface {
	public void getresult(String result) throws RemoteException;

	public static abstract class Stub extends Binder implements IVoiceCallback {
		private static final String DESCRIPTOR = "com.syvovio.system.voice.cloud.IVoiceCallback";
		static final int TRANSACTION_getresult = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the Stub itself when the binder belongs to this process, so calls skip
		 * parceling, and otherwise wraps the binder in a Proxy; a null binder yields null.
		 */
		public static IVoiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IVoiceCallback) {
				return (IVoiceCallback) iin;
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
			case TRANSACTION_getresult:
				// Rejects the parcel unless it starts with the token that Proxy.getresult writes
				// first, and the string is then read in the same order it was written.
				data.enforceInterface(DESCRIPTOR);
				String result = data.readString();
				getresult(result);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IVoiceCallback {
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
			public void getresult(String result) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeString(result);
		            // Flag 0 makes the call synchronous, readException rethrows any exception the
		            // Stub side reported, and the finally block recycles both parcels even when
		            // transact throws.
		            mRemote.transact(Stub.TRANSACTION_getresult,_data,_reply,0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
			
		}
	}
}
