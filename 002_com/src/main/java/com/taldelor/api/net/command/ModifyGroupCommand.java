/*
 * Builds a multipart form that updates a group's name, info, owner type, approval flag and
 * optionally its head image, then reads a plain UTF-8 JSON reply. buildRequest must run first
 * because it stores the group and the modifyHead flag that handleResponse later relies on. On
 * success with a new image, the server's head URL is written back into the same group object the
 * caller passed in.
 */
package com.taldelor.api.net.command;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ModifyGroupCommand extends BaseCommand {

	private TaldelorGroup group;

	private int statusCode;

	private boolean modifyHead;

	public ModifyGroupCommand() {
		super("ModifyGroup");
	}

	/**
	 * If StringBody reports an unsupported encoding, the exception is only printed and setEntity
	 * is skipped.
	 */
	public final void buildRequest(TaldelorGroup group, Bitmap headBitmap) {
		try {
			this.group = group;
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("GroupID", new StringBody(group.getGroupId()));
			entity.addPart("GroupName", new StringBody(group.getGroupName(), Charset.forName("utf-8")));
			// A null group info is sent as an empty string.
			entity.addPart("GroupInfo", new StringBody(group.getGroupInfo() == null ? "" : group.getGroupInfo(), Charset.forName("utf-8")));
			entity.addPart("OwnerType", new StringBody(String.valueOf(group.getOwnerType())));
			entity.addPart("Approval", new StringBody(String.valueOf(group.getApproval())));
			// IsModifyHead is "0" or "1" so the server knows whether a GroupHead part follows.
			if (headBitmap == null) {
				entity.addPart("IsModifyHead", new StringBody("0", Charset.forName("utf-8")));
				modifyHead = false;
			} else {
				entity.addPart("IsModifyHead", new StringBody("1", Charset.forName("utf-8")));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// The bitmap is encoded as JPEG at quality 100, the maximum.
				headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
				entity.addPart("GroupHead", new ByteArrayBody(b.toByteArray(), "HeadValue"));
				modifyHead = true;
			}
			setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean getNeedResponse() {
		return false;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onError(int error) {
		// A positive error code gives 304; zero or a negative code gives 9999.
		if (error > 0) {
			setResult(group, 304);
		} else {
			setResult(group, 9999);
		}
	}

	protected void setResult(TaldelorGroup group, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

	@Override
	public final boolean handleResponse(InputStream sc, long length) {
		try {
			// Unlike the byte-based commands, the reply is read as UTF-8 text directly, without
			// encrypt or StringUtil.decode.
			InputStreamReader isr = new InputStreamReader(sc, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			char[] buf = new char[1024];
			int len = -1;
			StringBuffer sb = new StringBuffer();
			while ((len = br.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				JSONObject doc = new JSONObject(sb.toString());
				int status = doc.getInt("status");
				sb.setLength(0);
				if (status == HttpStatus.SC_OK) {
					if (modifyHead) {
						// Reads the nested group object's groupHead; if it is missing, a
						// JSONException sends the result to 304 even though the status was 200.
						String groupHead = doc.getJSONObject("group").getString("groupHead");
						group.setGroupHead(groupHead);
					}
					setResult(group, 0);
				} else if (status == 310) {
					setResult(group, 700);
				} else if (status == 300) {
					setResult(group, 301);
				} else if (status == 500) {
					setResult(group, 800);
				} else if (status == 402) {
					setResult(group, 421);
				} else if (status == 403) {
					setResult(group, 420);
				} else if (status == 401) {
					setResult(group, 306);
				} else {
					setResult(group, 9999);
				}
			} else {
				setResult(group, 9999);
			}
		} catch (Exception e) {
			setResult(group, 304);
			e.printStackTrace();
		} finally {
			try {
				if (sc != null) {
					sc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
