/*
 * Models the profile response and turns its JSON body into objects. parse takes the body, an
 * optional existing instance and the package name, fills rank, user, modules and benefits only for
 * keys present in the JSON, and returns the instance; PersonalInfoTask calls it after storing the
 * response code and extra text. The lists are raw ArrayLists holding ModuleItem and FloatAdItem
 * objects.
 */
package com.qihoo.gamecenter.sdk.suspend.request.model;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo {
	private UserInfo2 user;
	private ArrayList modules;
	private ArrayList benefits;
	private String extra;
	private int code;
	private String packName;
	private boolean rank;

	public static PersonalInfo parse(String data, PersonalInfo info,
			String packName) {
		// An empty body returns the passed instance untouched, which is null if null was passed;
		// only a non-empty body creates a fresh instance.
		if (TextUtils.isEmpty(data)) {
			return info;
		}

		if (null == info) {
			info = new PersonalInfo();
		}
		info.setPackName(packName);
		// A JSONException, such as a user or module value of the wrong type, stops parsing there:
		// sections already set stay, later ones are skipped, and a half-built list is dropped
		// because it is stored only after its loop.
		try {
			JSONObject json = new JSONObject(data);
			if (json.has("hasrank")) {
				// Only the value 1 sets rank; 0, 2 or a non-numeric value gives false.
				info.setRank(1 == json.optInt("hasrank") ? true : false);
			}
			
			if (json.has("user")) {
				JSONObject userObject = json.getJSONObject("user");
				UserInfo2 user = new UserInfo2();
				// optString yields an empty string for absent fields, so missing user fields
				// become empty rather than null.
				user.setQid(userObject.optString("qid"));
				user.setNick(userObject.optString("nick"));
				user.setAvatar(userObject.optString("avatar"));
				user.setAvatarLarge(userObject.optString("avatar_large"));
				user.setWordScore(userObject.optString("word_score"));
				user.setWordInvite(userObject.optString("word_invite"));
				user.setMobile(userObject.optString("mobile"));
				
				// 进行头像和昵称的替换
				if (ZalreLorLoginManager.getInstance().isEnabled()) {
					String avatar = UserSession.getAvatar();
					String nick = UserSession.getNickname();

					// When the login manager is enabled, non-empty session values replace the
					// server's, and the single session avatar fills both avatar sizes.
					if (!TextUtils.isEmpty(avatar)) {
						user.setAvatar(avatar);
						user.setAvatarLarge(avatar);
					}
					if (!TextUtils.isEmpty(nick)) {
						user.setNick(nick);
					}
				}
				
				info.setUser(user);
			}

			if (json.has("module")) {
				JSONArray moduleArray = json.getJSONArray("module");
				ArrayList<ModuleItem> modules = new ArrayList<ModuleItem>();
				for (int i = 0; i < moduleArray.length(); i++) {
					JSONObject sub = moduleArray.getJSONObject(i);
					ModuleItem item = new ModuleItem();
					item.setKey(sub.optString("key"));
					item.setValue(sub.optString("value"));
					// Entries without packname, activityname or function_code fall back to the
					// profile package, the container activity and 2049.
					if (sub.has("packname")) {
						item.setPackName(sub.optString("packname"));
					} else {
						item.setPackName(packName);
					}
					if (sub.has("activityname")) {
						item.setActivityName(sub.optString("activityname"));
					} else {
						item.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
					}

					if (sub.has("function_code")) {
						item.setFunctionCode(sub.optInt("function_code"));
					} else {
						item.setFunctionCode(2049);
					}
					if (sub.has("app_name")) {
						item.setAppName(sub.optString("app_name"));
					}
					if (sub.has("sms")) {
						item.setSms(sub.optString("sms"));
					}

					modules.add(item);
				}
				info.setModules(modules);
			}

			if (json.has("benefit")) {
				JSONArray benefitArray = json.getJSONArray("benefit");
				ArrayList<FloatAdItem> benefits = new ArrayList<FloatAdItem>();
				for (int j = 0; j < benefitArray.length(); j++) {
					JSONObject sub = benefitArray.getJSONObject(j);
					FloatAdItem item = new FloatAdItem();
					item.setId(sub.optString("id"));
					item.setIcon(sub.optString("icon"));
					item.setTitle(sub.optString("title"));
					item.setContent(sub.optString("content"));
					item.setUrl(sub.optString("url"));
					item.setType(sub.optString("type"));
					// Only a super value of 1 marks the item as super; empty, absent or other
					// values leave it false.
					String superVal = sub.optString("super");
					boolean isSuper = false;
					if (!TextUtils.isEmpty(superVal)) {
						isSuper = (0 == superVal.compareToIgnoreCase("1")) ? true
								: false;
					}
					item.setSuper(isSuper);
					item.setFlag(sub.optString("flag"));				

					benefits.add(item);
				}

				info.setBenefits(benefits);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	public ArrayList getBenefits() {
		return benefits;
	}

	public int getCode() {
		return code;
	}

	public ArrayList getModules() {
		return modules;
	}

	public String getPackName() {
		return packName;
	}

	public UserInfo2 getUser() {
		return user;
	}
	
	/**
	 * @return the rank
	 */
	public boolean isRank() {
		return rank;
	}

	public void setBenefits(ArrayList benefits) {
		this.benefits = benefits;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * @param rank the rank to set
	 */
	public void setRank(boolean rank) {
		this.rank = rank;
	}

	public void setModules(ArrayList modules) {
		this.modules = modules;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setUser(UserInfo2 user) {
		this.user = user;
	}
}
