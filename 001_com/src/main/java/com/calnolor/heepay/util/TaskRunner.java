package com.calnolor.heepay.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 在后台线程执行网络任务
public final class TaskRunner {
	/**
	 * A new thread starts whenever none is idle, so tasks never wait behind a slow request.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private TaskRunner() {
	}

	public static void execute(Runnable task) {
		EXECUTOR.execute(task);
	}
}
