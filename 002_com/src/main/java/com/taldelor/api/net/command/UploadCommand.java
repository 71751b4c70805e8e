package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

/**
 * Uploads one file as the multipart part "file" and keeps the url the server returns, from which
 * the receivers download it.
 */
public class UploadCommand extends BaseCommand implements CommandCallback {

	private static String NAME = "UploadFile";

	private String url;

	public UploadCommand() {
		super(NAME);
	}

	public final void setData(byte[] data) {
		// Each call replaces the whole entity, so only the last data given is uploaded.
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new ByteArrayBody(data, "file"));
		setEntity(entity);
	}

	/**
	 * The download url, or null until an upload has succeeded.
	 */
	public final String getUrl() {
		return url;
	}

	@Override
	public final boolean handleResponse(InputStream in, long len) {
		try {
			BufferedInputStream bis = new BufferedInputStream(in);
			byte[] buffer = new byte[1024];
			int size = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((size = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, size);
			}
			String json = StringUtil.decode(encrypt(baos.toByteArray()));
			// Empty text reports 9999, the same code as an unknown status.
			if (TextUtils.isEmpty(json)) {
				setResult(9999);
				return true;
			}
			JSONObject doc = new JSONObject(json);
			int status = doc.getInt("status");
			if (status == 200) {
				// getString throws when url is missing, so a 200 without a url ends as 304 with
				// url unset.
				url = doc.getString("url");
				setResult(0);
			} else if (status == 500) {
				setResult(800);
			} else {
				setResult(9999);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(304);
		} finally {
			// Runs on every path, so the stream is also closed after the early return for empty
			// text.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * The sender waits on the future the queue returned and may not have attached it here, so
	 * the code is recorded only when a future is set.
	 */
	private void setResult(int code) {
		synchronized (this) {
			TaldelorRequestFuture future = getFuture();
			if (future != null) {
				future.setCode(code);
			}
		}
	}

	@Override
	public final void onError(int code) {
		// Transport errors report 304, the same code as a response that cannot be parsed.
		setResult(304);
	}

	/**
	 * The file goes out as a plain multipart body and the answer comes back unencrypted.
	 */
	@Override
	public final boolean isEncrypted() {
		return false;
	}
}
