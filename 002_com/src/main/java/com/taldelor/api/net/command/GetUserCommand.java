/*
 * Requests one user's profile by bindAccount and writes the reply into the TaldelorUser given to
 * setUser. setUser must run first, since handleResponse writes the icon, sex, nickname, user ID
 * and optional extra info onto that same object. Every path ends in deliverResult, which sets a
 * code on the command's future.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.bean.TaldelorSex;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Fetches one user's profile and fills the TaldelorUser passed to setUser in place.
 */
public class GetUserCommand extends BaseCommand implements CommandCallback {

	private static String commandName = "GetUser";
	private TaldelorUser user;
	/**
	 * Holds the last parsed status, and stays 0 if nothing was parsed.
	 */
	private int status = 0;
	private AbsHttpQueue httpQueue;
	
	public GetUserCommand(AbsHttpQueue httpQueue) {
		super(commandName);
	}

	/**
	 * user must not be null; its username becomes the bindAccount parameter.
	 */
	public final void setUser(TaldelorUser user) {
		this.user = user;
		addParam("bindAccount", user.getUsername());
	}

	@Override
	public final boolean handleResponse(InputStream inputStream, long responseLength) {
		try {
			BufferedInputStream in = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				copyStream.write(buffer, 0, len);
			}
			String jsonStr = StringUtil.decode(encrypt(copyStream.toByteArray()));
			// An empty body reports 9999 and leaves user unchanged.
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject json = new JSONObject(jsonStr);
		
			status = json.getInt("status");
			if (status == 200) {
				// name, userId and headValue are required, and all of them are read before any
				// setter runs, so a missing one reports 304 with user untouched.
				String name = json.getString("name");
				// A missing sex defaults to 0. A value outside TaldelorSex.values() becomes NOT_SET
				// instead of failing the request.
				int sex;
				try{
					sex = json.getInt("sex");
				}catch(Exception ex){
					 sex = 0;
				}
				long userId = json.getLong("userId");
				String headValue = json.getString("headValue");
				user.setUserIcon(headValue);
				try {
					user.setSex(TaldelorSex.values()[sex]);
				} catch (Exception ex) {
					user.setSex(TaldelorSex.NOT_SET);
				}
				user.setNickName(name);
				user.setUserID(userId);
				// userEx is optional; without it, the user's extra info keeps its earlier value.
				if(json.has("userEx")){
					user.setExtraInfo(json.getString("userEx"));
				}
				deliverResult(user,0);
			} else if (status == 310) {
				deliverResult(user, 700);
			} else if (status == 300) {
				deliverResult(user, 301);
			} else if (status == 500) {
				deliverResult(user, 800);
			} else if(status == 404){
				deliverResult(user, 501);
			}else{
				deliverResult(user, 9999);
			}
			return true;
			}else{
				deliverResult(user,  9999);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			deliverResult(user,  304);
			return true;
		}finally{
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void deliverResult(TaldelorUser user,int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}
	@Override
	public final void onStart() {

	}

	@Override
	public final void onError(int error) {
		// Reports 304 and leaves user as it was.
		deliverResult(user,  304);
	}

}
