/*
 * Runnable that forwards its command, url and timeouts to HttpRequester.sendRequest, reading the
 * requester's key and baseUrl only when run; result must be set first, since sendRequest completes
 * it.
 */
package com.taldelor.api.net.http;

import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.net.request.Request;

final class RequestTask implements Runnable{
	private int connectTimeout;
	private int readTimeout;
	
	private Request command;
	private String url;
	private HttpRequester client;
	ResultFuture2 result;
	
	public RequestTask(HttpRequester client, int connectTimeout,int readTimeout,Request command,String url,boolean future){
		this.client = client;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.command = command;
		this.url = url;
	}

	@Override
	public final void run() {
		client.sendRequest(result, client.key ,client.baseUrl, command, url, connectTimeout, readTimeout);
	}
}
