/*
 * Stand-in for the upload helper's file part: httpmime's file body with the given MIME type.
 */
package com.qihoo.upload.mime.multipart.body;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

@SuppressWarnings("deprecation")
public class FileUploadBody extends FileBody {

	public FileUploadBody(File file, String mimeType) {
		super(file, mimeType);
	}
}
