/*
 * Serializes parts as a multipart/form-data body, in the order they were added: each part gets a
 * boundary line, disposition and content-type headers, then its own bytes, and a closing boundary
 * ends the body.
 */
package com.taldelor.api.net.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class MultipartBody implements RequestBody {

	private List<FormPart> parts = new ArrayList<FormPart>();
	
	public final void addPart(FormPart part){
		parts.add(part);
	}
	
	@Override
	public final String getContentType() {
		return "multipart/form-data; boundary=--------sampleformboundaryfD4fH3gL0hK7aI6";
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException {
				// The caller must pass a DataOutputStream, or this cast throws ClassCastException.
				DataOutputStream dos = (DataOutputStream) out;
				FormPart part = null;
				
				for(int i = 0; i < parts.size(); i++){
					part = parts.get(i);
					
					dos.writeBytes("\r\n");
					// Body delimiters are "--" followed by the boundary declared in
					// getContentType.
					dos.writeBytes("----------sampleformboundaryfD4fH3gL0hK7aI6\r\n");
					// The part name is used as both the field name and the filename.
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ part.getName() + "\"; filename=\"" + part.getName()
							+ "\"\r\n");
					dos.writeBytes("Content-Type: " + part.getContentType()
							+ "\r\n");
					dos.writeBytes("\r\n");

					part.writeTo(dos);
				}

				dos.writeBytes("\r\n");
				// The trailing "--" marks the final boundary.
				dos.writeBytes("----------sampleformboundaryfD4fH3gL0hK7aI6--");
				dos.writeBytes("\r\n");
				
				out.flush();
	}
}
