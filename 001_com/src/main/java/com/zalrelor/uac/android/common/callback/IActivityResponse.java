package com.zalrelor.uac.android.common.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which an account screen reports its outcome to the caller that
 * started it: a result bundle, an error code with its message, or a cancel. The calls are
 * one-way, so the screen never waits on the caller.
 */
public interface IActivityResponse extends IInterface {
	public static abstract class Stub extends Binder implements IActivityResponse {
		/**
		 * Must be the same on both ends: enforceInterface rejects a call whose token differs.
		 */
		private static final String DESCRIPTOR = "com.zalrelor.uac.android.common.callback.IActivityResponse";
		/**
		 * Stub and Proxy share these codes. A new method must take the next code, not shift these.
		 */
		static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IActivityResponse asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the local object is returned and called directly. Calls then run
			// synchronously on the caller's thread, not one-way.
			if ((iin != null) && (iin instanceof IActivityResponse)) {
				return ((IActivityResponse) iin);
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
				// Answers the standard query for the interface name.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				Bundle arg0 = null;
				// The presence flag mirrors Proxy.onResult: 0 means the bundle was null.
				if (0 != data.readInt()) {
					arg0 = Bundle.CREATOR.createFromParcel(data);
				}
				this.onResult(arg0);
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				// Read in the order Proxy.onError writes: the code first, then the message.
				int arg0 = data.readInt();
				String arg1 = data.readString();
				this.onError(arg0, arg1);
				return true;
			}
			case TRANSACTION_onCancel: {
				data.enforceInterface(DESCRIPTOR);
				this.onCancel();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IActivityResponse {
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
			public void onResult(Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (bundle != null) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// One-way with no reply parcel: transact returns without waiting, and an
					// exception in the receiver is not reported back.
					mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// In finally, so the parcel is returned to the pool even when transact throws.
					_data.recycle();
				}
			}

			@Override
			public void onError(int code, String message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(code);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onCancel() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onCancel, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	public void onResult(Bundle bundle) throws RemoteException;

	public void onError(int code, String message) throws RemoteException;

	public void onCancel() throws RemoteException;
}
