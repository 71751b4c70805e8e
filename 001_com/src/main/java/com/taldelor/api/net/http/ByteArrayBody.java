/*
 * Request body that writes a fixed byte array unchanged as application/octet-stream; post uses it
 * for the encrypted payload.
 */
package com.taldelor.api.net.http;

import java.io.IOException;
import java.io.OutputStream;

public final class ByteArrayBody implements RequestBody {

	private byte[] bytes;
	
	public ByteArrayBody(byte[] bytes){
		this.bytes = bytes; 
	}
	
	@Override
	public final String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}

}
