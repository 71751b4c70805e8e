/*
 * Mutable slot in which post records the RequestBody it has chosen before writing it.
 */
package com.taldelor.api.net.http;

public final class BodyHolder {
	private RequestBody body;

	public final RequestBody getBody() {
		return body;
	}

	public final void setBody(RequestBody body) {
		this.body = body;
	}
}
