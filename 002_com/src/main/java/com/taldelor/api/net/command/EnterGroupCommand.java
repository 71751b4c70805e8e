/*
 * Applies to join a group and reduces the JSON reply to a result code kept on the command's
 * future. requestEnterGroup stores the group and sends its ID as GroupID. handleResponse buffers
 * and decodes the whole reply and turns the status field into a code. It uses the same table as
 * the other group commands (for example 200 to 0, 404 to 501, unknown to 9999), and it closes the
 * input stream whatever happens.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 申请入群
 * 
 */
public class EnterGroupCommand extends BaseCommand implements CommandCallback {

	private static String NAME = "EnterGroup";

	private int statusCode = 0;

	private TaldelorGroup group;

	public EnterGroupCommand(){
		super(NAME);
	}

	public final void requestEnterGroup(TaldelorGroup group) {
		// Because the assignment runs first, a null group is stored before getGroupId throws a
		// NullPointerException.
		this.group = group;
		addParam("GroupID", group.getGroupId());
	}

	@Override
	public final boolean handleResponse(InputStream in, long len) {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(in);
			byte[] buffer = new byte[1024];
			int size = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((size = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, size);
			}
			byte[] tmPtr = baos.toByteArray();
			String json = StringUtil.decode(encrypt(tmPtr));
			if (!TextUtils.isEmpty(json)) {
				JSONObject doc = new JSONObject(json);
				// A reply without an integer status raises JSONException, which is caught below as
				// 304.
				statusCode = doc.getInt("status");
				// map the server status to the result code
				if (statusCode == 200) {
					notifyResult(group, 0);
					return true;
				} else if (statusCode == 310) {

					notifyResult(group, 700);
					return true;
				} else if (statusCode == 300) {
					notifyResult(group, 301);
					return true;
				} else if (statusCode == 500) {
					notifyResult(group, 800);
					return true;
				} else if (statusCode == 402) {
					notifyResult(group, 421);
					return true;
				} else if (statusCode == 403) {
					notifyResult(group, 420);
					return true;
				} else if (statusCode == 401) {
					notifyResult(group, 306);
					return true;
				} else if (statusCode == 404) {
					notifyResult(group, 501);
					return true;
				} else { // 未知错误
					notifyResult(group, 9999);
					return true;
				}

			} else { // 未知错误
				// An empty decoded reply also ends as 9999.
				notifyResult(group, 9999);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in reading, decoding or parsing gives 304, the code onError also
			// reports.
			notifyResult(group, 304);
			return true;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onStart() {

	}

	public void notifyResult(TaldelorGroup group, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

	@Override
	public final void onError(int code) {
		notifyResult(group, 304);
	}

}
