/*
 * Requests the list of groups and converts the JSON reply into TaldelorGroup objects plus a result
 * code. No parameters are added. handleResponse reads and decodes the whole reply and, on status
 * 200, builds one group per entry of the groupList array. It passes that list with the code to
 * notifyResult, which stores the code on the command's future. Every other path passes a new empty
 * list instead.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取群组列表
 * 
 */
public class GetGroupListCommand extends BaseCommand implements CommandCallback {

	private static String NAME = "GetGroupList";

	private int statusCode = 0;



	public GetGroupListCommand() {
		super(NAME);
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
				statusCode = doc.getInt("status");
				// map the server status to the result code
				if (statusCode == 200) {
					// Each entry contributes only its groupID. An empty groupList array yields an
					// empty list with code 0.
					List<TaldelorGroup> groupList = new ArrayList<TaldelorGroup>();
					JSONArray groupArray = doc.getJSONArray("groupList");
					for (int i = 0; i < groupArray.length(); i++) {
						// An entry that is not an object or lacks groupID throws. The call then
						// ends as 304 with an empty list, not a partial one.
						JSONObject docGroup = groupArray.getJSONObject(i);
						TaldelorGroup group = new TaldelorGroup(
								docGroup.getString("groupID"));
						groupList.add(group);


					}
					notifyResult(groupList, 0);
					return true;
				}else if (statusCode == 310) {

					// Every failure passes a fresh empty list, never null. The statuses map as in
					// the other group commands: 310 to 700, 300 to 301, 500 to 800, 402 to 421,
					// 403 to 420, 401 to 306, 404 to 501 and any other to 9999.
					notifyResult(new ArrayList<TaldelorGroup>(),
							700);
					return true;
				} else if (statusCode == 300) {
					notifyResult(new ArrayList<TaldelorGroup>(), 301);
					return true;
				} else if (statusCode == 500) {
					notifyResult(new ArrayList<TaldelorGroup>(), 800);
					return true;
				} else if (statusCode == 402) {
					notifyResult(new ArrayList<TaldelorGroup>(), 421);
					return true;
				} else if (statusCode == 403) {
					notifyResult(new ArrayList<TaldelorGroup>(), 420);
					return true;
				} else if (statusCode == 401) {
					notifyResult(new ArrayList<TaldelorGroup>(), 306);
					return true;
				} else if (statusCode == 404) {
					notifyResult(new ArrayList<TaldelorGroup>(), 501);
					return true;
				} else { // 未知错误
					notifyResult(new ArrayList<TaldelorGroup>(), 9999);
					return true;
				}

			} else { // 未知错误
				notifyResult(new ArrayList<TaldelorGroup>(), 9999);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Read, decode and parse errors give 304 with an empty list, matching onError.
			notifyResult(new ArrayList<TaldelorGroup>(), 304);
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

	public void notifyResult(List<TaldelorGroup> groupList, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

	@Override
	public final void onError(int code) {
		notifyResult(new ArrayList<TaldelorGroup>(), 304);
	}

}
