package com.taldelor.api.net.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * HTTP响应：状态码、响应流和长度，连同产生它的连接，读完后由调用者断开
 */
final class HttpResponse {
	/**
	 * Kept so that the caller can disconnect it once the stream has been read.
	 */
	private final HttpURLConnection connection;
	private final int statusCode;
	private final InputStream inputStream;
	/**
	 * -1 when the server declared no length.
	 */
	private final long contentLength;

	HttpResponse(HttpURLConnection connection, int statusCode, InputStream inputStream, long contentLength) {
		this.connection = connection;
		this.statusCode = statusCode;
		this.inputStream = inputStream;
		this.contentLength = contentLength;
	}

	public final HttpURLConnection getConnection() {
		return connection;
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @return the length the server declared, -1 when unknown
	 */
	public final long getContentLength() {
		return contentLength;
	}
}
