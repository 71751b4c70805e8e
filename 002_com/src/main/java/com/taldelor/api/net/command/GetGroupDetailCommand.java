/*
 * Fetches a group's details, writes them into the TaldelorGroup the caller passed in, and stores a
 * result code on the command's future. requestGroupDetail keeps that group and sends its ID.
 * handleResponse reads and decodes the whole reply, fills the group on status 200 and maps the
 * other statuses to codes. The caller's object is changed in place, and its fields are set before
 * code 0 is recorded.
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

import org.json.JSONObject;

/**
 * 获取群组详细（基本信息）的命令
 * 
 */
public class GetGroupDetailCommand extends BaseCommand implements CommandCallback {
	private int statusCode = 0;

	private TaldelorGroup group;

	private static String NAME = "GetGroupDetail";

	public GetGroupDetailCommand() {
		super(NAME);
	}

	public final void requestGroupDetail(TaldelorGroup group) {
		// The group must be non-null. It is kept so that handleResponse can fill it.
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
				// A reply with no integer status throws and is reported as 304.
				statusCode = doc.getInt("status");
				// map the server status to the result code
				if (statusCode == 200) {
					JSONObject groupDoc = doc.getJSONObject("group");
					// Every field is required here, including groupHead, groupInfo and approval. A
					// missing key throws and gives 304, but the setters that already ran have
					// changed the group.
					group.setGroupId(groupDoc.getString("groupID"));
					group.setGroupName(groupDoc.getString("groupName"));
					group.setLimit(groupDoc.getInt("ceilingNumber"));
					group.setGroupHead(groupDoc.getString("groupHead"));
					group.setGroupInfo(groupDoc.getString("groupInfo"));
					TaldelorUser ownerUser=new TaldelorUser(groupDoc.getString("ownerAccount"));
					group.setOwner(ownerUser);
					group.setOwnerType(groupDoc.getInt("ownerType"));
					group.setApproval(groupDoc.getInt("approval"));
					notifyResult(group, 0);
					return true;
					}else if (statusCode == 310) {

					// 310 gives 700. After that, 300 gives 301, 500 gives 800, 402 gives 421, 403
					// gives 420, 401 gives 306, 404 gives 501 and any other status gives 9999.
					notifyResult(group,
							700);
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
				notifyResult(group, 9999);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read, decode or parse exception gives 304, as onError does.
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
