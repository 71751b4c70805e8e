/*
 * Declares a Binder service that reports a version number and runs a named method with an optional
 * Bundle of options and an OnInvokeListener callback, returning an int. Proxy marshals each call
 * in the caller's process and blocks until the reply arrives. Stub unmarshals the call and
 * dispatches it to version or invoke. invoke sends the callback as a binder, and Stub rebuilds it
 * with OnInvokeListener.Stub.asInterface, so the callee gets a one-way channel back to the caller.
 */
package com.zalrelor.uac.android.common.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SSOInvoker extends IInterface {
	public static abstract class Stub extends Binder implements SSOInvoker {
		private static final String DESCRIPTOR = "com.zalrelor.uac.android.common.aidl.SSOInvoker";
		/**
		 * The transaction numbers and their order must match between caller and callee.
		 */
		static final int TRANSACTION_version = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static SSOInvoker asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof SSOInvoker)) {
				return ((SSOInvoker) iin);
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_version: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.version();
				// writeNoException must come before the result, because Proxy calls readException
				// before readInt.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_invoke: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				Bundle arg1 = null;
				// A flag of 0 means optionInfo was null; otherwise a Bundle follows.
				if (0 != data.readInt()) {
					arg1 = Bundle.CREATOR.createFromParcel(data);
				}
				// A null binder gives a null listener. A binder from this same process comes back
				// as the original listener object rather than a proxy.
				OnInvokeListener arg2 = OnInvokeListener.Stub.asInterface(data
						.readStrongBinder());
				int result = this.invoke(arg0, arg1, arg2);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements SSOInvoker {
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
			public int version() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags of 0 make the call synchronous: it blocks until Stub has written the
					// reply, and readException rethrows any exception the remote side reported.
					mRemote.transact(Stub.TRANSACTION_version, _data, _reply, 0);
					_reply.readException();
					int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int invoke(String method, Bundle optionInfo,
					OnInvokeListener callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(method);
					if (optionInfo != null) {
						_data.writeInt(1);
						optionInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null callback travels as a null binder, which Stub turns back into null.
					_data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
					_reply.readException();
					int result = _reply.readInt();
					return result;
				} finally {
					// Both parcels are recycled in finally even if transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public int version() throws RemoteException;

	public int invoke(String method, Bundle optionInfo, OnInvokeListener callback)
			throws RemoteException;
}
