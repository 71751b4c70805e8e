/*
 * Sends a multipart request that creates a group and turns the JSON reply into a numeric result
 * code. requestCreateGroup attaches the form body. handleResponse later parses the reply stream,
 * and onError covers a failed request. Both paths end in notifyResult, which stores the code on
 * the command's future. handleResponse closes the input stream on every path.
 */
package com.taldelor.api.net.command;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 创建群组命令
 * 
 */
public class CreateGroupCommand extends BaseCommand implements CommandCallback {
	
	private static String NAME = "CreateGroup";

	private int statusCode = 0;


	public CreateGroupCommand() {
		super(NAME);
	}

	public final void requestCreateGroup(TaldelorGroup group, Bitmap bitmap) {

        MultipartEntity body = new MultipartEntity();

		StringBody stringPart1, stringPart2, stringPart3, stringPart4, stringPart5;
		try {
			// The name and info parts carry an explicit UTF-8 charset. The numeric parts hold only
			// digits, so they use StringBody's default charset.
			stringPart1 = new StringBody(group.getGroupName(), Charset.forName("utf-8"));
		    body.addPart("GroupName", stringPart1);

		    // The group type is always sent as 1.
		    stringPart2 = new StringBody("1");
		    body.addPart("GroupType", stringPart2);

		    stringPart3 = new StringBody(String.valueOf(group.getOwnerType()));
		    body.addPart("OwnerType", stringPart3);

		    stringPart4 = new StringBody(String.valueOf(group.getApproval()));
		    body.addPart("Approval", stringPart4);

		    // A null group info is sent as an empty part rather than left out.
		    stringPart5 = new StringBody(group.getGroupInfo() == null ? "" : group.getGroupInfo() , Charset.forName("utf-8"));
		    body.addPart("GroupInfo", stringPart5);

		    if(bitmap != null){
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    	// The bitmap is encoded in memory as JPEG at quality 100 and sent under the part
		    	// and file name GroupHead. A null bitmap adds no image part.
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		    	ByteArrayBody bytesPart = new ByteArrayBody(baos.toByteArray(), "GroupHead");
				body.addPart("GroupHead", bytesPart);
		    }

		    // If any part throws UnsupportedEncodingException, control jumps to the catch before
		    // this line, so the command is left without an entity.
		    setEntity(body);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
	
		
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
				// A reply without an integer status throws into the catch, which gives 304.
				statusCode = doc.getInt("status");
				// map the server status to the result code
				if (statusCode == 200) {
					// groupID, groupName, ceilingNumber, ownerAccount and ownerType are required,
					// so a missing one throws and yields 304. approval, groupHead and groupInfo
					// are read only when present.
					JSONObject docGroup = doc.getJSONObject("group");
					TaldelorGroup group = new TaldelorGroup(
							docGroup.getString("groupID"));
					group.setGroupName(docGroup.getString("groupName"));
					group.setLimit(docGroup.getInt("ceilingNumber"));
					if(docGroup.has("approval"))
						group.setApproval(docGroup.getInt("approval"));
					if(docGroup.has("groupHead"))
						group.setGroupHead(docGroup.getString("groupHead"));
					if(docGroup.has("groupInfo"))
						group.setGroupInfo(docGroup.getString("groupInfo"));
					TaldelorUser ownerUser=new TaldelorUser(docGroup.getString("ownerAccount"));
					group.setOwner(ownerUser);
					group.setOwnerType(docGroup.getInt("ownerType"));
					notifyResult(group, 0);
					return true;
					}else if(statusCode == 310){
						
						// The other statuses map to fixed codes: 310 to 700, 300 to 301, 500 to
						// 800, 402 to 421, 403 to 420, 401 to 306 and 404 to 501. Any other status
						// gives 9999, and so does an empty decoded reply.
						notifyResult(null, 700);
						return true;
					}else if (statusCode == 300) {
					notifyResult(null, 301);
					return true;
				} else if (statusCode == 500) {
					notifyResult(null, 800);
					return true;
				} else if (statusCode == 402) {
					notifyResult(null, 421);
					return true;
				} else if (statusCode == 403) {
					notifyResult(null, 420);
					return true;
				} else if (statusCode == 401) {
					notifyResult(null, 306);
					return true;
				} else if (statusCode == 404) {
					notifyResult(null, 501);
					return true;
				} else { // 未知错误
					notifyResult(null, 9999);
					return true;
				}

			} else { // 未知错误
				notifyResult(null, 9999);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading, decoding or parsing yields 304, the same code onError
			// reports.
			notifyResult(null, 304);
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
		notifyResult(null, 304);
	}

	@Override
	public final boolean isEncrypted() {
		return false;
	}

}
