/*
 * Requests a customer service contact from the server and turns the reply into a CustomerService,
 * a message and a result code. setRequestParams adds appKey, userID, groupId and tag.
 * handleResponse reads and decodes the whole reply, reads msg on status 200 and 404, and builds
 * the CustomerService on 200. notifyResult stores the code on the command's future. The command
 * reports itself as encrypted and as command type 1.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;
import android.util.Log;

import com.taldelor.api.bean.CustomerService;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 向服务器请求转接到某个客服
 * 
 */
public class RequestCsCommand extends BaseCommand implements CommandCallback {
	
	private static String NAME = "RequestCs";

	private int statusCode = 0;

	/**
	 * Set only by a 200 reply. The error branches pass this field, which stays null unless this
	 * same instance handled an earlier 200.
	 */
	private CustomerService customerService;
	
	private  String message  = null;

	
	public RequestCsCommand() {
		super(NAME);
	}

	public final void setRequestParams(String appKey, String userID, String groupId, String tag) {
		
		// A null appKey is sent as an empty string. The other three values are passed as given.
		addParam("appKey", Objects.toString(appKey, ""));

		addParam("userID", userID);

		addParam("groupId", groupId);
		
		addParam("tag", tag);

	}

	public void notifyResult(CustomerService customerService, String msg, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

	/**
	 * On status 200 the assigned customer service is built from csID and csUsername.
	 */
	@Override
	public final boolean handleResponse(InputStream in, long len) {
		BufferedInputStream bis = new BufferedInputStream(in);
		byte[] buffer = new byte[1024];
		int size = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((size = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, size);
			}
			byte[] tmPtr = baos.toByteArray();
			String json = StringUtil.decode(encrypt(tmPtr));
			Log.d("Cserver", "json = " + json);			
			if (!TextUtils.isEmpty(json)) {
				JSONObject doc = new JSONObject(json);
				statusCode = doc.getInt("status");
				if (statusCode == 200) {
					// csID must be numeric and csUsername present. If either is missing, getLong
					// or getString throws and the result is 304.
					long csId = doc.getLong("csID");
					String csName = doc.getString("csUsername");
					if(json.contains("msg")){
					   message = doc.getString("msg");
					}else{
					   // When the reply text contains no msg, the message falls back to an empty
					   // string.
					   message =  "";
					}
					
					customerService = new CustomerService(csName);
					customerService.setUserID(csId);
					notifyResult(customerService, message, 0);
					return true;
				}else if(statusCode == 404){
					//找不到客服并提示
					if(json.contains("msg")){
					   message = doc.getString("msg");
					}else{
					   message =  "";
					}
						// Here a 404 maps to 405, not to 501 as in the group commands. Statuses
						// 401, 402 and 403 have no branch, so they fall to 9999.
						notifyResult(customerService, message, 405);
						return true;
					
				}else if (statusCode == 310) {
					notifyResult(customerService, null, 700);
					return true;
				} else if (statusCode == 300) {
					notifyResult(customerService,null, 301);
					return true;
				} else if (statusCode == 500) {
					notifyResult(customerService,null, 800);
					return true;
				} else { // 未知错误
					notifyResult(customerService,null, 9999);
					return true;
				}

			} else { // 未知错误
				notifyResult(customerService,null, 9999);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(customerService,null, 304);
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
	public final void onError(int code) {
		// super.onError runs before the code is set to 304.
		super.onError(code);
		notifyResult(customerService,null, 304);
	}

	@Override
	public final int getCommandType() {
		return 1;
	}

	@Override
	public final boolean isEncrypted() {
		return true;
	}
	
}
