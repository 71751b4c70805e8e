/*
 * Sends a kick-out request naming a group and a member account, then turns the server's JSON reply
 * into a result code on the command's future. setGroupAndUser must run before sending; afterwards
 * either handleResponse or onError records the outcome.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class KickOutCommand extends BaseCommand implements CommandCallback {

	private static String commandName = "KickOut";
	private TaldelorGroup group;
	private TaldelorUser user;
	private int responseStatus = 0;

	public KickOutCommand() {
		super(commandName);
	}

	/**
	 * Both arguments must be non-null, because getGroupId and getUsername are called on them at
	 * once.
	 */
	public final void setGroupAndUser(TaldelorGroup group, TaldelorUser user) {
		this.group = group;
		this.user = user;
		addParam("GroupID", group.getGroupId());
		addParam("Account", user.getUsername());
		return;
	}

	@Override
	public final void onStart() {
	}
 
	@Override
	public final void onError(int error) {
		// Any transport error, whatever its code, gives 304, the same code used when reading or
		// parsing the reply throws.
		setResult(group, user, 304);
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
			// The whole body is buffered first because encrypt and StringUtil.decode take the full
			// byte array; a null or empty result skips parsing and gives 9999.
			if (!TextUtils.isEmpty(json = StringUtil.decode(encrypt(os.toByteArray())))) {
				// Server statuses map to client codes, for example 403 to 420 and 404 to 501; a
				// status not listed, such as 201, falls through to 9999.
				responseStatus = new JSONObject(json).getInt("status");
				if (responseStatus == HttpStatus.SC_OK) {
					setResult(group, user, 0);
				} else if (responseStatus == 310) {
					setResult(group, user, 700);
				} else if (responseStatus == 300) {
					setResult(group, user, 301);
				} else if (responseStatus == 500) {
					setResult(group, user, 800);
				} else if (responseStatus == 402) {
					setResult(group, user, 421);
				} else if (responseStatus == 403) {
					setResult(group, user, 420);
				} else if (responseStatus == 401) {
					setResult(group, user, 306);
				} else if (responseStatus == HttpStatus.SC_NOT_FOUND) {
					setResult(group, user, 501);
				} else {
					setResult(group, user, 9999);
				}
			} else {
				setResult(group, user, 9999);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(group, user, 304);
		} finally {
			// The stream is closed on every path, so the caller must not read it after this
			// returns.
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

	public void setResult(TaldelorGroup group, TaldelorUser user, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}
}
