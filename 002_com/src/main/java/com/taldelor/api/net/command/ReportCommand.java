/*
 * Files a report about a message, packing the report target, type, message type, related object
 * and text as request parameters. The encoded reply's "status" field becomes the future's result
 * code, and every path through handleResponse closes the stream.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReportCommand extends BaseCommand implements CommandCallback {

	private static String commandName = "Report";
	private int responseStatus = 0;

	public ReportCommand() {
		super(commandName);
	}

	/** msgID starting with "n" is sent as a message index, otherwise as a message id */
	public final void buildReport(int type, String objectID, int msgType, String msg, String dmID, String msgID) {
		addParam("Report", Objects.toString(objectID, ""));
		addParam("Type", type);
		addParam("MsgType", msgType);
		addParam("ObjectId", dmID);
		addParam("Msg", Objects.toString(msg, ""));
		// The prefix is removed before parsing, so "n42" sends MessageIndex 42, while "m42" sends
		// MsgID 42.
		long index = Long.valueOf(msgID.substring(1));
		if (msgID.startsWith("n")) {
			addParam("MessageIndex", index);
		} else {
			addParam("MsgID", index);
		}
		return;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onError(int error) {
		// A positive error code gives 304; zero or a negative one gives 9999.
		if (error > 0) {
			setResult(304);
		} else {
			setResult(9999);
		}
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
			// encrypt and StringUtil.decode run over the fully buffered body; a null or empty
			// result gives 9999.
			if (!TextUtils.isEmpty(json = StringUtil.decode(encrypt(os.toByteArray())))) {
				JSONObject obj = new JSONObject(json);
				responseStatus = obj.getInt("status");
				if (responseStatus == HttpStatus.SC_OK) {
					setResult(0);
				} else if (responseStatus == 310) {
					setResult(700);
				} else if (responseStatus == 300) {
					setResult(301);
				} else if (responseStatus == 500) {
					setResult(800);
				} else {
					setResult(9999);
				}
			} else {
				setResult(9999);
			}
		} catch (Exception e) {
			// Read failures, malformed JSON or a missing "status" key all give 304.
			e.printStackTrace();
			setResult(304);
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

	public void setResult(int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

}
