package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Carries an {@link IActivityResponse} through an Intent extra to the account screen. The screen
 * answers exactly once: the first of onResult, onError or onCancel is forwarded and later calls
 * are dropped, so a screen that finishes after answering does not also report a cancel.
 */
public class ActivityResponse implements Parcelable {
	private static final String TAG = "ActivityResponse";

	/**
	 * Not final: take clears it, so that only the first answer gets through.
	 */
	private IActivityResponse response;

	public ActivityResponse(IActivityResponse response) {
		this.response = response;
	}

	private ActivityResponse(Parcel source) {
		// Within the same process this is the caller's own object; across processes it is a proxy.
		// A null binder gives null, and every answer is then dropped.
		this.response = IActivityResponse.Stub.asInterface(source.readStrongBinder());
	}

	public void onResult(Bundle bundle) {
		IActivityResponse target = take();
		if (null != target) {
			try {
				target.onResult(bundle);
			} catch (RemoteException e) {
				LOG.e(TAG, "send result failed(RemoteException)", e);
			}
		}
	}

	public void onError(int code, String message) {
		IActivityResponse target = take();
		if (null != target) {
			try {
				target.onError(code, message);
			} catch (RemoteException e) {
				LOG.e(TAG, "[code:" + code + "] send error failed(RemoteException)", e);
			}
		}
	}

	public void onCancel() {
		IActivityResponse target = take();
		if (null != target) {
			try {
				target.onCancel();
			} catch (RemoteException e) {
				LOG.e(TAG, "send cancel failed(RemoteException)", e);
			}
		}
	}

	/**
	 * Synchronized so that when two threads answer at once, exactly one of them gets the target.
	 */
	private synchronized IActivityResponse take() {
		IActivityResponse target = response;
		response = null;
		return target;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder(null == response ? null : response.asBinder());
	}

	public static final Parcelable.Creator<ActivityResponse> CREATOR = new Parcelable.Creator<ActivityResponse>() {
		@Override
		public ActivityResponse createFromParcel(Parcel source) {
			return new ActivityResponse(source);
		}

		@Override
		public ActivityResponse[] newArray(int size) {
			return new ActivityResponse[size];
		}
	};
}
