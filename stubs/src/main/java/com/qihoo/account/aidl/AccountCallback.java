/*
 * Stand-in for the account service's AIDL callback interface: turns a bound service's binder into
 * the interface, as generated AIDL code does.
 */
package com.qihoo.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AccountCallback extends IInterface {

	/**
	 * Never calls attachInterface, as generated AIDL does, so a local Stub gets a Proxy.
	 */
	abstract class Stub extends Binder implements AccountCallback {
		private static final String DESCRIPTOR = "com.qihoo.account.aidl.AccountCallback";

		public static AccountCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof AccountCallback) {
				return (AccountCallback) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	final class Proxy implements AccountCallback {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}
	}
}
