package com.taldelor.api.request;

import android.os.Message;
import android.os.SystemClock;

import com.taldelor.api.absl.AbsHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Handler for hosts without an Android looper: posted runnables and messages run one at a time, in
 * order, on a single background thread.
 */
public class EventHandler implements AbsHandler {

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "taldelor-events");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Does nothing by default; a subclass overrides it to take the messages it is sent.
	 */
	@Override
	public void handleMessage(Message message) {
	}

	/**
	 * A message carrying a callback runs the callback, any other goes to handleMessage.
	 */
	@Override
	public void dispatchMessage(Message message) {
		Runnable callback = message.getCallback();
		if (callback != null) {
			callback.run();
		} else {
			handleMessage(message);
		}
	}

	/**
	 * uptimeMillis is on the SystemClock.uptimeMillis clock; a time already past runs at once.
	 * Returns false once the handler's thread is shut down.
	 */
	@Override
	public boolean sendMessageAtTime(final Message message, long uptimeMillis) {
		long delay = Math.max(0, uptimeMillis - SystemClock.uptimeMillis());
		try {
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					dispatchMessage(message);
				}
			}, delay, TimeUnit.MILLISECONDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void postAbs(Runnable r) {
		((ExecutorService) executor).execute(r);
	}
}
