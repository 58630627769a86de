/*
 * Binder plumbing for the callback that a player registers with the DMR service. The interface
 * lists the commands. Stub turns incoming transactions into calls on an implementation, and Proxy
 * turns calls into transactions for a binder in another process. Both share the descriptor and the
 * transaction codes. Each request carries the descriptor token, then its int argument if any; each
 * reply carries an exception marker, then an int result if any.
 */
package com.pelrefen.player.media.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which DmrService passes the caster's commands to a player. Positions
 * are in seconds; getDuration answers in milliseconds.
 */
public interface IDmrCallback extends IInterface {
	public void start() throws RemoteException;

	public void pause() throws RemoteException;

	public void seekTo(int time) throws RemoteException;

	public void stop() throws RemoteException;

	public boolean isPlaying() throws RemoteException;

	public int getDuration() throws RemoteException;

	public static abstract class Stub extends Binder implements IDmrCallback {
		/**
		 * Written as the token of every transaction and checked by enforceInterface, so both sides
		 * must use the same string.
		 */
		private static final String DESCRIPTOR = "com.pelrefen.player.media.aidl.IDmrCallback";
		/**
		 * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and Proxy sends
		 * these same constants; reordering them makes a caller and receiver built separately
		 * dispatch to the wrong method.
		 */
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface in asInterface
			// find it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDmrCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder of this process is used directly; a remote one is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDmrCallback) {
				return (IDmrCallback) iin;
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
			// INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is
			// answered before any check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_start:
				// enforceInterface throws SecurityException when the token does not match, so a
				// parcel meant for another interface never reaches start().
				data.enforceInterface(DESCRIPTOR);
				start();
				// writeNoException comes first in every reply because Proxy calls readException
				// before reading any result.
				reply.writeNoException();
				return true;
			case TRANSACTION_pause:
				data.enforceInterface(DESCRIPTOR);
				pause();
				reply.writeNoException();
				return true;
			case TRANSACTION_seekTo:
				data.enforceInterface(DESCRIPTOR);
				seekTo(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_stop:
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;
			case TRANSACTION_isPlaying:
				data.enforceInterface(DESCRIPTOR);
				boolean playing = isPlaying();
				reply.writeNoException();
				// The boolean travels as an int, 1 for playing and 0 otherwise; Proxy reads any
				// non-zero value as true.
				reply.writeInt(playing ? 1 : 0);
				return true;
			case TRANSACTION_getDuration:
				data.enforceInterface(DESCRIPTOR);
				int duration = getDuration();
				reply.writeNoException();
				reply.writeInt(duration);
				return true;
			}
			// Binder handles the system codes itself and returns false for codes it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDmrCallback {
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
			public void start() throws RemoteException {
				transactVoid(Stub.TRANSACTION_start);
			}

			@Override
			public void pause() throws RemoteException {
				transactVoid(Stub.TRANSACTION_pause);
			}

			@Override
			public void seekTo(int time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// Parcels come from a pool, so both are recycled in finally, even when transact or
				// readException throws.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(time);
					mRemote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0);
					// readException rethrows an exception that the remote side wrote into the
					// reply in place of writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				transactVoid(Stub.TRANSACTION_stop);
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				return transactInt(Stub.TRANSACTION_isPlaying) != 0;
			}

			@Override
			public int getDuration() throws RemoteException {
				return transactInt(Stub.TRANSACTION_getDuration);
			}

			private void transactVoid(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			private int transactInt(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					// The int is read only after the exception marker, in the order onTransact
					// wrote them.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
