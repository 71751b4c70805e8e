/*
 * Stand-in for the upload helper's multipart entity: httpmime's multipart entity, in strict mode.
 */
package com.qihoo.upload.mime.multipart;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class MultipartUploadEntity extends MultipartEntity {

	public MultipartUploadEntity() {
		super(HttpMultipartMode.STRICT);
	}
}
