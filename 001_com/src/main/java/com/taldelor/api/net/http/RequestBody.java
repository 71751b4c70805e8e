/*
 * Contract for an HTTP body: the Content-Type value to send and how to write its bytes.
 */
package com.taldelor.api.net.http;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {
	public String getContentType();

	public void writeTo(OutputStream out) throws IOException;
}
