/*
 * Bridges callback-style and blocking use: the instance is given to an operation as its
 * OnResultListener, stores the outcome in its public fields, wakes any thread blocked in
 * getResult, and then forwards the same outcome to the wrapped listener. The callback thread and
 * the waiting threads share done, cancel, error and result. Forwarding is posted to the Handler
 * when one is given; otherwise it runs on the caller's thread. Subclasses can reshape the bundle
 * through toResult.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.TimeUnit;

public class ResultFutureHandler implements OnResultListener, ResultFuture {

	private static final String TAG = "ResultFutureHandler";

	public boolean done = false;
	public boolean cancel = false;
	/**
	 * Stays ErrInfo(1) until an outcome arrives.
	 */
	public ErrInfo error = new ErrInfo(1);
	public Bundle result = null;
	private String prefix = null;
	private Handler handler = null;
	private OnResultListener listener = null;

	public ResultFutureHandler(String prefix, Handler handler,
			OnResultListener listener) {

		this.prefix = prefix;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public boolean isCanceled() {
		return cancel;
	}

	@Override
	public ErrInfo getError() {
		return error;
	}

	/**
	 * Blocks until an outcome is set and refuses the main thread only while not done. result is
	 * null after a cancel or an error; an interrupt is logged and the current result is returned.
	 */
	@Override
	public Bundle getResult() {

		if (!done) {
			ensureNotOnMainThread();
		}

		synchronized (this) {

			if (!done) {
				try {

					wait();

				} catch (InterruptedException e) {

					LOG.e(TAG, "wait future result failed(InterruptedException)",
							e);
				}
			}
		}

		return result;
	}

	@Override
	public Bundle getResult(long timeLong, TimeUnit timeUnit) {

		if (!done) {
			ensureNotOnMainThread();
		}

		synchronized (this) {

			if (!done) {
				try {

					// Object.wait(0) waits without a limit, so e.g. 500 microseconds converts to 0
					// ms and never times out. On timeout, null is returned with no error set.
					wait(timeUnit.toMillis(timeLong));

				} catch (InterruptedException e) {

					LOG.e(TAG, "[time:][unit:" + timeUnit
							+ "] wait future result failed(InterruptedException)",
							e);
				}
			}
		}

		return result;
	}

	@Override
	public void onResult(Bundle bundle) {

		LOG.i(TAG, prefix + " callback result");

		// Remains 1 if toResult throws. The finally block then still wakes the waiters and reports
		// 4006 to the listener while the throwable propagates, and the error field becomes
		// ErrInfo(1).
		int errCode = 1;

		try {

			result = toResult(bundle);
			errCode = 0;

		} finally {

			cancel = false;
			error = new ErrInfo(errCode);

			// Setting done while holding the lock means a waiter can only resume after this block
			// ends, and by then done is already true.
			synchronized (this) {
				notifyAll();
				done = true;
			}

			if (0 != errCode) {

				callbackError(new ErrInfo(4006), handler, listener);

			} else {

				callbackResult(result, handler, listener);
			}

		}

	}

	@Override
	public void onCancel() {

		cancel = true;
		error = new ErrInfo(-1, "cancel", "The operation has been canceled");

		LOG.i(TAG, prefix + " callback cancel");

		synchronized (this) {
			notifyAll();
			done = true;
		}

		callbackCancel(handler, listener);
	}

	@Override
	public void onError(ErrInfo error) {

		cancel = false;
		this.error = error;

		LOG.i(TAG, prefix + " callback error(" + error + ")");

		synchronized (this) {
			notifyAll();
			done = true;
		}

		callbackError(error, handler, listener);
	}

	/**
	 * A thread without a Looper has a null myLooper and is allowed to block.
	 */
	private void ensureNotOnMainThread() {
		Looper myLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		if (null != myLooper && myLooper == mainLooper) {
			throw new IllegalStateException(
					"calling on main thread may lead to deadlock and/or ANRs");
		}
	}

	/**
	 * With a handler the listener call runs later on the handler's thread; without one it runs
	 * synchronously, and any exception is logged.
	 */
	private void callbackError(final ErrInfo error, Handler handler,
			final OnResultListener listener) {
		if (null != handler) {
			handler.post(new Executor.RunNoThrowable("callbackError") {
				@Override
				public void rundo() {
					if (null != listener) {
						listener.onError(error);
					}
				}
			});
		} else {
			try {

				if (null != listener) {
					listener.onError(error);
				}

			} catch (Throwable e) {
				LOG.e(TAG, "callback error failed(Throwable)", e);
			}
		}
	}

	private void callbackResult(final Bundle result, Handler handler,
			final OnResultListener listener) {
		if (null != handler) {
			handler.post(new Executor.RunNoThrowable("callbackResult") {
				@Override
				public void rundo() {
					if (null != listener) {
						listener.onResult(result);
					}
				}
			});
		} else {
			try {

				if (null != listener) {
					listener.onResult(result);
				}

			} catch (Throwable e) {
				LOG.e(TAG, "callback result failed(Throwable)", e);
			}
		}
	}

	private void callbackCancel(Handler handler, final OnResultListener listener) {
		if (null != handler) {
			handler.post(new Executor.RunNoThrowable("callbackCancel") {
				@Override
				public void rundo() {
					if (null != listener) {
						listener.onCancel();
					}
				}
			});
		} else {
			try {

				if (null != listener) {
					listener.onCancel();
				}

			} catch (Throwable e) {
				LOG.e(TAG, "callback cancel failed(Throwable)", e);
			}
		}
	}

	/**
	 * Identity by default; whatever this returns becomes result and is what the listener receives.
	 */
	protected Bundle toResult(Bundle bundle) {
		return bundle;
	}

}
