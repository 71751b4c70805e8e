/*
 * FutureTask over a Runnable that yields false when the task simply finishes, while complete and
 * set can store any Boolean result instead.
 */
package com.taldelor.api.net;

import java.util.concurrent.FutureTask;

public final class ResultFuture2 extends FutureTask<Boolean> {
	public ResultFuture2(Runnable r) {
		super(r, Boolean.valueOf(false));
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// waits until no other thread holds this lock before cancelling
		synchronized (this) {
		}
		return super.cancel(mayInterruptIfRunning);
	}

	/**
	 * Same as set; FutureTask ignores the value once the task is already done or cancelled.
	 */
	public final void complete(Boolean value) {
		super.set(value);
	}

	public final void ping(int timeout) {
	}

	public final void set(Boolean v) {
		super.set(v);
	}
}
