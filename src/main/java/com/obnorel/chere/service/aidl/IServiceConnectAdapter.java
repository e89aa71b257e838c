/*
 * Defines a Binder interface that hands out two manager objects across process boundaries. Callers
 * turn a raw IBinder into the interface with Stub.asInterface. In another process, each Proxy call
 * writes the interface token, sends a numbered transaction and reads back a binder.
 * Stub.onTransact dispatches by that number on the serving side, checks the token, calls the real
 * implementation and writes the result binder.
 */
package com.obnorel.chere.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceConnectAdapter extends IInterface {
	public IDeviceManager getDeviceManager() throws RemoteException;
	public ILiveManager getLiveManager() throws RemoteException;
	public static abstract class Stub extends Binder implements IServiceConnectAdapter {
		private static final String DESCRIPTOR = "com.obnorel.chere.service.aidl.IServiceConnectAdapter";
		/**
		 * Proxy and Stub share these constants, so both sides use the same codes: getLiveManager
		 * is the first call code and getDeviceManager the next. A peer built with other numbers
		 * would run the wrong method.
		 */
		static final int TRANSACTION_getDeviceManager = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getLiveManager = IBinder.FIRST_CALL_TRANSACTION;
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface find this object, so
			// same-process callers skip the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder owned by this process gives the local object. Any
		 * other binder is wrapped in a new Proxy.
		 */
		public static IServiceConnectAdapter asInterface(IBinder obj) {
			IServiceConnectAdapter result;

			if (obj == null) {
				result = null;
			} else {
				IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
				if (iface != null && iface instanceof IServiceConnectAdapter) {
					result = (IServiceConnectAdapter) iface;
				} else {
					result = new Proxy(obj);
				}
			}
			return result;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result;
			switch (code) {
			// Answers the standard descriptor query with the interface name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				result = true;
				break;
			}
			case TRANSACTION_getLiveManager: {
				// Throws if the parcel's token is not DESCRIPTOR, so a call meant for another
				// interface never reaches the implementation.
				data.enforceInterface(DESCRIPTOR);
				ILiveManager _result = this.getLiveManager();
				reply.writeNoException();
				// A null manager is sent as a null binder, which the caller's asInterface turns
				// back into null.
				reply.writeStrongBinder(_result != null ? _result.asBinder()
						: null);
				result = true;
				break;
			}
			case TRANSACTION_getDeviceManager: {
				data.enforceInterface(DESCRIPTOR);
				IDeviceManager _result = this.getDeviceManager();
				reply.writeNoException();
				reply.writeStrongBinder(_result != null ? _result.asBinder()
						: null);
				result = true;
				break;
			}
			default: {
				// Codes not listed here fall through to Binder's default handling.
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			}
			return result;
		}

		private static class Proxy implements IServiceConnectAdapter {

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
			public ILiveManager getLiveManager() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ILiveManager _result;
				try {
					// The token must come first because the stub's enforceInterface reads it
					// before anything else.
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getLiveManager, _data,
							_reply, 0);
					// Rethrows an exception raised by the remote side before the reply is read for
					// a binder.
					_reply.readException();
					_result = ILiveManager.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					// Runs even when transact throws, so both pooled parcels always go back.
					_reply.recycle();
					_data.recycle();
				}
				return _result;

			}



			@Override
			public IDeviceManager getDeviceManager() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IDeviceManager _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDeviceManager, _data,
							_reply, 0);
					_reply.readException();
					_result = IDeviceManager.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;

			}

		}
	}
}
