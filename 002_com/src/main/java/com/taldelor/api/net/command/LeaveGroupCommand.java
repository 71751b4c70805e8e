/*
 * Asks the server to remove the current account from one group and stores the result code on the
 * command's future. setGroup supplies the only parameter and must run before sending; the reply is
 * buffered, passed through encrypt and StringUtil.decode, and its "status" is mapped to a code.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class LeaveGroupCommand extends BaseCommand implements CommandCallback {

	private static String commandName = "LeaveGroup";
	private TaldelorGroup group;
	private int responseStatus = 0;

	public LeaveGroupCommand() {
		super(commandName);
	}

	/**
	 * The group must be non-null, since its ID is read immediately.
	 */
	public final void setGroup(TaldelorGroup group) {
		this.group = group;
		addParam("GroupID", group.getGroupId());
		return;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onError(int error) {
		// Every transport error becomes 304, whatever error code is passed in.
		setResult(group, 304);
	}

	@Override
	public final boolean handleResponse(InputStream sc, long length) {
		try {
			BufferedInputStream bis = new BufferedInputStream(sc);

			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while ((len = bis.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}

			String json = null;
			// TextUtils.isEmpty is true for both null and empty text, so either outcome of
			// decoding gives 9999 instead of a JSON parse.
			if (!TextUtils.isEmpty(json = StringUtil.decode(encrypt(os.toByteArray())))) {
				// A reply without a "status" key throws here and ends in the catch block with 304.
				responseStatus = new JSONObject(json).getInt("status");
				if (responseStatus == HttpStatus.SC_OK) {
					setResult(group, 0);
				} else if (responseStatus == 310) {
					setResult(group, 700);
				} else if (responseStatus == 300) {
					setResult(group, 301);
				} else if (responseStatus == 500) {
					setResult(group, 800);
				} else if (responseStatus == 402) {
					setResult(group, 421);
				} else if (responseStatus == 403) {
					setResult(group, 420);
				} else if (responseStatus == 401) {
					setResult(group, 306);
				} else if (responseStatus == HttpStatus.SC_NOT_FOUND) {
					setResult(group, 501);
				} else {
					setResult(group, 9999);
				}
			} else {
				setResult(group, 9999);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(group, 304);
		} finally {
			if (sc != null) {
				try {
					sc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	public void setResult(TaldelorGroup group, int code) {
		// Synchronizing on the command means a concurrent onError and handleResponse cannot
		// interleave their writes to the future.
		synchronized (this) {
			getFuture().setCode(code);
		}
	}
}
