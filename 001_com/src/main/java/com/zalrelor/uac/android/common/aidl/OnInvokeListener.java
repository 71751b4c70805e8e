/*
 * Defines a Binder callback through which one process reports the outcome of a request to another:
 * a result Bundle, an error code with text, or a cancel. Stub is the receiving side and turns each
 * incoming transaction into a call on the matching abstract method. Proxy is the sending side and
 * writes the same fields in the same order. Every Proxy call is one-way, so the sender does not
 * wait and never sees the receiver's exceptions. Both sides must agree on the descriptor, the
 * transaction numbers and the field order.
 */
package com.zalrelor.uac.android.common.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnInvokeListener extends IInterface {
	public static abstract class Stub extends Binder implements
			OnInvokeListener {
		private static final String DESCRIPTOR = "com.zalrelor.uac.android.common.aidl.OnInvokeListener";
		/**
		 * The numbers start at FIRST_CALL_TRANSACTION, and both processes must use the same
		 * mapping; renumbering breaks peers built with the old one.
		 */
		static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder living in this process yields the original object through queryLocalInterface,
		 * so no marshalling happens. A remote binder is wrapped in a Proxy, and a null binder
		 * gives null.
		 */
		public static OnInvokeListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof OnInvokeListener)) {
				return ((OnInvokeListener) iin);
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
				// This answers the framework's descriptor query with the same string that Proxy
				// writes as its token.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onResult: {
				// enforceInterface checks the token that writeInterfaceToken put first and throws
				// SecurityException on a mismatch.
				data.enforceInterface(DESCRIPTOR);
				Bundle arg0 = null;
				// The leading int is a presence flag: 0 means a null Bundle, and any other value
				// means a Bundle follows.
				if (0 != data.readInt())
					arg0 = Bundle.CREATOR.createFromParcel(data);
				this.onResult(arg0);
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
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
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OnInvokeListener {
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
			public void onResult(Bundle resultInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (resultInfo != null) {
						_data.writeInt(1);
						resultInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// With FLAG_ONEWAY and a null reply, transact returns without waiting for
					// onResult to run.
					mRemote.transact(Stub.TRANSACTION_onResult, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// recycle in finally returns the parcel to the pool even when transact throws.
					_data.recycle();
				}
			}

			@Override
			public void onError(int code, String errorInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(code);
					_data.writeString(errorInfo);
					mRemote.transact(Stub.TRANSACTION_onError, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onCancel() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onCancel, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	public void onResult(Bundle resultInfo) throws RemoteException;

	public void onError(int code, String errorInfo) throws RemoteException;

	public void onCancel() throws RemoteException;
}
