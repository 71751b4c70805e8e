/*
 * Sends the ChangeGroupOwner request for a group and an account, and turns the server's JSON reply
 * into a numeric result code on the attached future. setParams must run first, since it adds the
 * GroupID and Account parameters. handleResponse then reads the body and maps its status field,
 * while onError covers a failed request; both report through setResultCode.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 群设群主
 * 
 */
public class ChangeGroupOwnerCommand extends BaseCommand implements
		CommandCallback {

	private static String COMMAND_NAME = "ChangeGroupOwner";

	private TaldelorUser user;
	private TaldelorGroup group;
	private int status = 0;// 默认得非200的异常状态值

	public ChangeGroupOwnerCommand() {
		super(COMMAND_NAME);
	}

	/**
	 * Both arguments must be non-null, because the group id and username are read at once.
	 */
	public final void setParams(TaldelorGroup group, TaldelorUser user) {
		this.group = group;
		this.user = user;
		addParam("GroupID", group.getGroupId());
		addParam("Account", user.getUsername());
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onError(int result) {
		setResultCode(group, user, 304);
	}

	@Override
	public final boolean handleResponse(InputStream responseStream,
			long responseLength) {
		// The whole body is buffered in 1024-byte chunks before decoding, since the JSON can only
		// be parsed once it is complete.
		try {
			BufferedInputStream in = new BufferedInputStream(responseStream);
			byte[] buf = new byte[1024];
			int len;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			byte[] body = encrypt(out.toByteArray());
			String resultString = StringUtil.decode(body);
			if (!TextUtils.isEmpty(resultString)) {
				JSONObject jsonObject = new JSONObject(resultString);
				// A missing or non-integer status throws JSONException, which lands in the catch
				// below and yields code 304. Known statuses map to fixed codes, for example 403
				// gives 420 and 404 gives 501; any other status, or an empty body, gives 9999.
				status = jsonObject.getInt("status");
				if (status == 200) {
					// 200
					setResultCode(group, user, 0);
				} else if (status == 310) {
					// 310
					setResultCode(null, user, 700);
				} else if (status == 300) {
					// 300
					setResultCode(null, user, 301);
				} else if (status == 500) {
					// 500
					setResultCode(null, user, 800);
				} else if (status == 402) {
					// 402
					setResultCode(null, user, 421);
				} else if (status == 403) {
					// 403
					setResultCode(null, user, 420);
				} else if (status == 401) {
					// 401
					setResultCode(null, user, 306);
				} else if (status == 404) {
					// 404
					setResultCode(null, user, 501);
				} else {
					setResultCode(null, user, 9999);
				}
			} else {
				setResultCode(null, user, 9999);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResultCode(null, user, 304);
		} finally {
			// Closed here on every path, including parse failures; the method then returns true
			// whether or not the reply was usable.
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public void setResultCode(TaldelorGroup target, TaldelorUser anotherUser,
			int resultCode) {
		// Only resultCode reaches the future, and getFuture must not be null here; locking on this
		// keeps two callbacks on the same command from setting it at once.
		synchronized (this) {
			final TaldelorRequestFuture future = getFuture();
			future.setCode(resultCode);
		}
	}
}
