/*
 * Sends a multipart form updating the user's nickname, extra info, sex and optionally the head
 * image, then parses a UTF-8 JSON reply into a result code. buildRequest must be called first; it
 * records the user and whether an image was attached. On status 200 with an image, the returned
 * picture URL is stored back into that user object.
 */
package com.taldelor.api.net.command;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ModifyUserCommand extends BaseCommand {

	private TaldelorUser user;
	
	private int statusCode;

	private boolean modifyHead;

	public ModifyUserCommand() {
		super("ModifyUser");
	}

	public final void buildRequest(TaldelorUser user, Bitmap headBitmap) {
		try {
			this.user = user;
			MultipartEntity entity = new MultipartEntity();
			// Objects.toString turns a null nickname or extra info into an empty string, so no
			// part carries a null value.
			entity.addPart("Name", new StringBody(Objects.toString(user.getNickName(), ""), Charset.forName("utf-8")));
			entity.addPart("UserEx", new StringBody(Objects.toString(user.getExtraInfo(), ""), Charset.forName("utf-8")));
			// A null sex is sent as "0"; otherwise the enum ordinal is sent, so an ordinal of 2
			// becomes "2".
			entity.addPart("Sex", new StringBody(
					user.getSex() == null ? "0" : user.getSex().ordinal()+"", Charset.forName("utf-8")));
			if (headBitmap == null) {
				entity.addPart("IsModifyHead", new StringBody("0", Charset.forName("utf-8")));
				modifyHead = false;
			} else {
				entity.addPart("IsModifyHead", new StringBody("1", Charset.forName("utf-8")));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// The head is encoded as JPEG at full quality and sent in the HeadValue part.
				headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
				entity.addPart("HeadValue", new ByteArrayBody(b.toByteArray(), "HeadValue"));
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
		// Positive error codes map to 304; zero and negative ones map to 9999.
		if (error > 0) {
			setResult(user, 304);
		} else {
			setResult(user, 9999);

		}
	}

	protected void setResult(TaldelorUser user, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}
	
	@Override
	public final boolean handleResponse(InputStream sc, long length) {
		try {
			InputStreamReader isr = new InputStreamReader(sc, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			char[] buf = new char[1024];
			int len = -1;
			StringBuffer sb = new StringBuffer();
			while ((len = br.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			// An empty reply gives 9999 without any JSON parsing.
			if (!TextUtils.isEmpty(sb.toString())) {
				JSONObject doc = new JSONObject(sb.toString());
				int status = doc.getInt("status");
				sb.setLength(0);
				if (status == HttpStatus.SC_OK) {
					if (modifyHead) {
						// headPic is read from the top level of the reply; if it is absent, the
						// exception handler records 304.
						String headPic = doc.getString("headPic");
						user.setUserIcon(headPic);
					}
					setResult(user, 0);
				} else if (status == 310) {
					setResult(user, 700);
				} else if (status == 300) {
					setResult(user, 301);
				} else if (status == 500) {
					setResult(user, 800);
				} else {
					setResult(user, 9999);
				}
			} else {
				setResult(user, 9999);
			}
		} catch (Exception e) {
			setResult(user, 304);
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
