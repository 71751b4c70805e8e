/*
 * Turns a Message built by HttpRequester into a RequestTask wrapped in a ResultFuture2 and submits
 * it. What 0 goes to a cached thread pool and what 1 to a single-thread scheduled executor, and
 * the future is returned straight away.
 */
package com.taldelor.api.net.http;

import android.os.Message;

import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.net.request.Request;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求调度器，维护HTTP请求队列，调用HTTP客户端执行HTTP网络请求
 * 
 */
final class RequestDispatcher {

	private ExecutorService cachedExecutor;
	private ExecutorService scheduledExecutor;
	private HttpRequester client;

	public RequestDispatcher(HttpRequester client) {
		this.client = client;

		this.cachedExecutor = Executors.newCachedThreadPool();
		this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	public final ResultFuture2 dispatch(Message message, boolean isConnected) {

		HashMap obj = (HashMap) message.obj;
		Request command = (Request) obj.get("command");
		String url = (String) obj.get("url");

		int connTimeout = message.arg1;
		int readTimeout = message.arg2;

		ExecutorService e = null;
		switch (message.what) {
		case 0:
			e = cachedExecutor;
			break;
		case 1:
			e = scheduledExecutor;
			break;
		default:
			break;
		}

		RequestTask task = new RequestTask(client, connTimeout, readTimeout,
				command, url, true);
		ResultFuture2 future = new ResultFuture2(task);
		// The future is linked to the task before execution, so sendRequest can complete the same
		// future the caller holds.
		task.result = future;

		e.execute(future);
		return future;
	}

}
