package com.zalrelor.uac.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads of the account SDK. Tasks run on a shared cached pool of daemon threads.
 */
public class Executor {
	private static final String TAG = "Executor";

	/**
	 * This counter gives each pool thread a distinct name, "uac-executor-1", "-2", and so on.
	 */
	private static final AtomicInteger COUNT = new AtomicInteger();

	/**
	 * The cached pool creates threads as tasks need them and reuses idle ones.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "uac-executor-" + COUNT.incrementAndGet());
			// Daemon threads do not keep the JVM alive for pending work.
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable task) {
		// A null task is dropped with a warning instead of reaching the pool.
		if (null == task) {
			LOG.w(TAG, "execute null task ignored");
			return;
		}
		POOL.execute(task);
	}

	/**
	 * A task whose failures are logged with its prefix instead of ending the thread.
	 */
	public abstract static class RunNoThrowable implements Runnable {
		private final String prefix;

		public RunNoThrowable() {
			this("");
		}

		public RunNoThrowable(String prefix) {
			this.prefix = (null == prefix) ? "" : prefix;
		}

		@Override
		public final void run() {
			try {
				rundo();
			} catch (Throwable t) {
				LOG.e(TAG, prefix + " run failed(Throwable)", t);
			}
		}

		public abstract void rundo();
	}
}
