/*
 * Binder plumbing for the DMR service itself, laid out like IDmrCallback. Stub decodes
 * transactions into calls on the service implementation, and Proxy encodes calls for a service in
 * another process. DmrProxy gets one of these from asInterface when it connects, then calls
 * registerCallback, the report methods and unregisterCallback on it. Booleans travel as the ints 1
 * or 0, a callback travels as its binder, and every other argument is a single int.
 */
package com.pelrefen.player.media.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DmrService. Players register an IDmrCallback for the caster's commands and
 * report their own state back: pause, seek, stop, start, position and duration (seconds).
 */
public interface IDmrService extends IInterface {
	public void registerCallback(IDmrCallback callback) throws RemoteException;

	public void unregisterCallback(IDmrCallback callback) throws RemoteException;

	public void pause(boolean paused) throws RemoteException;

	public void seekTo(int times) throws RemoteException;

	public void stop(boolean isExceptionExit) throws RemoteException;

	public void onStart() throws RemoteException;

	public void onUpdatePosition(int position) throws RemoteException;

	public void onUpdateDuration(int duration) throws RemoteException;

	public static abstract class Stub extends Binder implements IDmrService {
		private static final String DESCRIPTOR = "com.pelrefen.player.media.aidl.IDmrService";
		/**
		 * These codes are this interface's own and start again at FIRST_CALL_TRANSACTION. They
		 * overlap IDmrCallback's numbers, but each binder decodes only its own, so the overlap
		 * does no harm; the order here must match what callers send.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_onUpdatePosition = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_onUpdateDuration = IBinder.FIRST_CALL_TRANSACTION + 7;

		public Stub() {
			// attachInterface lets asInterface return this object unchanged to callers in the same
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDmrService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder of this process is used directly; a remote one is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDmrService) {
				return (IDmrService) iin;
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
			case TRANSACTION_registerCallback:
				data.enforceInterface(DESCRIPTOR);
				// readStrongBinder yields the callback's binder. asInterface turns it into the
				// player's own Stub when the player is in this process, a Proxy otherwise, and
				// null when null was written.
				registerCallback(IDmrCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(IDmrCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_pause:
				data.enforceInterface(DESCRIPTOR);
				// Any non-zero int reads as true, matching Proxy's 1 for true and 0 for false.
				pause(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case TRANSACTION_seekTo:
				data.enforceInterface(DESCRIPTOR);
				seekTo(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_stop:
				data.enforceInterface(DESCRIPTOR);
				stop(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case TRANSACTION_onStart:
				data.enforceInterface(DESCRIPTOR);
				// onStart carries no argument, so only the token is checked.
				onStart();
				reply.writeNoException();
				return true;
			case TRANSACTION_onUpdatePosition:
				data.enforceInterface(DESCRIPTOR);
				onUpdatePosition(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_onUpdateDuration:
				data.enforceInterface(DESCRIPTOR);
				onUpdateDuration(data.readInt());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDmrService {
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
			public void registerCallback(IDmrCallback callback) throws RemoteException {
				// Both registration calls share one encoder that writes the callback as a binder,
				// which lets the service call back into the player's process.
				transactBinder(Stub.TRANSACTION_registerCallback, callback);
			}

			@Override
			public void unregisterCallback(IDmrCallback callback) throws RemoteException {
				transactBinder(Stub.TRANSACTION_unregisterCallback, callback);
			}

			@Override
			public void pause(boolean paused) throws RemoteException {
				// pause(true) sends 1, which onTransact reads back as true.
				transactInt(Stub.TRANSACTION_pause, paused ? 1 : 0);
			}

			@Override
			public void seekTo(int times) throws RemoteException {
				// transactInt serves every call that has one int argument; the value follows the
				// token, as onTransact reads it.
				transactInt(Stub.TRANSACTION_seekTo, times);
			}

			@Override
			public void stop(boolean isExceptionExit) throws RemoteException {
				transactInt(Stub.TRANSACTION_stop, isExceptionExit ? 1 : 0);
			}

			@Override
			public void onStart() throws RemoteException {
				// With no argument to send, this method builds its parcel itself instead of using
				// transactInt.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onUpdatePosition(int position) throws RemoteException {
				transactInt(Stub.TRANSACTION_onUpdatePosition, position);
			}

			@Override
			public void onUpdateDuration(int duration) throws RemoteException {
				transactInt(Stub.TRANSACTION_onUpdateDuration, duration);
			}

			private void transactBinder(int code, IDmrCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is written as a null binder instead of failing, and the
					// service side then receives null.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flags 0 make the call synchronous: the caller waits until the service has
					// run the method and written the reply.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			private void transactInt(int code, int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value);
					mRemote.transact(code, _data, _reply, 0);
					// Any exception the service wrote into the reply is rethrown here, on the
					// caller's thread.
					_reply.readException();
				} finally {
					_reply.recycle();
					// Recycling in finally returns both parcels to the pool on every path,
					// including a failed transact.
					_data.recycle();
				}
			}
		}
	}
}
