package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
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
 * 搜索群组命令
 *
 */
public class GroupSearchCommand extends BaseCommand implements CommandCallback {

	private static String NAME = "SearchGroup";

	private int statusCode = 0;

	public GroupSearchCommand() {
		super(NAME);
	}

	/**
	 * The page is sent as an index shifted left by 4, as for the other paged lists.
	 */
	public final void setQuery(String keyword, int pageNo) {
		addParam("Keyword", keyword);
		// For example, page 2 goes out as 32 and page 0 as 0.
		addParam("PageNumber", pageNo << 4);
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
			// Empty text reports 9999 with no groups, the same code as an unknown status.
			if (TextUtils.isEmpty(json)) {
				deliver(new ArrayList<TaldelorGroup>(), 9999);
				return true;
			}
			JSONObject doc = new JSONObject(json);
			statusCode = doc.getInt("status");
			if (statusCode == 200) {
				List<TaldelorGroup> groups = new ArrayList<TaldelorGroup>();
				JSONArray array = doc.getJSONArray("groupList");
				// groupID is required: getString throws when it is missing, and the whole search
				// then reports 304.
				for (int i = 0; i < array.length(); i++) {
					JSONObject docGroup = array.getJSONObject(i);
					TaldelorGroup group = new TaldelorGroup(docGroup.getString("groupID"));
					// A missing groupName becomes an empty string through optString.
					group.setGroupName(docGroup.optString("groupName"));
					group.setLimit(docGroup.optInt("ceilingNumber"));
					group.setApproval(docGroup.optInt("approval"));
					// Absent head, info and owner stay null rather than empty.
					if (docGroup.has("groupHead"))
						group.setGroupHead(docGroup.getString("groupHead"));
					if (docGroup.has("groupInfo"))
						group.setGroupInfo(docGroup.getString("groupInfo"));
					if (docGroup.has("ownerAccount"))
						group.setOwner(new TaldelorUser(docGroup.getString("ownerAccount")));
					group.setOwnerType(docGroup.optInt("ownerType"));
					groups.add(group);
				}
				deliver(groups, 0);
			} else if (statusCode == 310) {
				deliver(new ArrayList<TaldelorGroup>(), 700);
			} else if (statusCode == 300) {
				deliver(new ArrayList<TaldelorGroup>(), 301);
			} else if (statusCode == 500) {
				deliver(new ArrayList<TaldelorGroup>(), 800);
			} else if (statusCode == 402) {
				deliver(new ArrayList<TaldelorGroup>(), 421);
			} else if (statusCode == 403) {
				deliver(new ArrayList<TaldelorGroup>(), 420);
			} else if (statusCode == 401) {
				deliver(new ArrayList<TaldelorGroup>(), 306);
			} else if (statusCode == 404) {
				deliver(new ArrayList<TaldelorGroup>(), 501);
			} else {
				deliver(new ArrayList<TaldelorGroup>(), 9999);
			}
		} catch (Exception e) {
			e.printStackTrace();
			deliver(new ArrayList<TaldelorGroup>(), 304);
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

	public void deliver(List<TaldelorGroup> groups, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

	@Override
	public final void onError(int code) {
		// Transport errors report 304, the same code as a response that cannot be parsed.
		deliver(new ArrayList<TaldelorGroup>(), 304);
	}
}
