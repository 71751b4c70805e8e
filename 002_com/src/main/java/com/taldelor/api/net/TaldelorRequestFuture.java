/*
 * FutureTask whose cancel also aborts the HTTP request the task is running. cancel and setMethod
 * both lock the future and share the aborted flag, so whichever comes second does the abort: a
 * request attached after cancellation is aborted at once.
 */
package com.taldelor.api.net;

import com.taldelor.api.TaldelorProgressListener;

import java.util.concurrent.FutureTask;

import org.apache.http.client.methods.HttpRequestBase;

public class TaldelorRequestFuture extends FutureTask<Boolean> {

	private HttpRequestBase method;
	private boolean aborted = false;
	private TaldelorProgressListener listener;
	private int code;

	public TaldelorRequestFuture(Runnable runnable) {
		// Normal completion of the runnable yields false unless set supplies another result.
		super(runnable, false);
	}

	public HttpRequestBase getMethod() {
		return method;
	}

	public synchronized void setMethod(HttpRequestBase method) {
		this.method = method;
		if (aborted && method != null) {
			method.abort();
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			aborted = true;
			if (method != null) {
				method.abort();
			}
		}
		return super.cancel(mayInterruptIfRunning);
	}

	public TaldelorProgressListener getProgressListener() {
		return listener;
	}

	private void setProgressListener(TaldelorProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void set(Boolean result) {
		super.set(result);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
