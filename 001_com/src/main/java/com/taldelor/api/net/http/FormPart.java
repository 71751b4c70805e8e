/*
 * Named binary part with a fixed octet-stream type; writeTo copies the whole content array to the
 * stream.
 */
package com.taldelor.api.net.http;

import java.io.DataOutputStream;
import java.io.IOException;

public class FormPart {

	private String name;
	private byte[] content;

	public void writeTo(DataOutputStream out) throws IOException {
		out.write(content, 0, content.length);
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return "application/octet-stream";
	}

	public FormPart(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

}
