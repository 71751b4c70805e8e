package com.taldelor.api;

import com.taldelor.api.bean.TaldelorMedia;
import com.taldelor.api.bean.TaldelorSex;
import com.taldelor.api.bean.TaldelorTargetType;
import com.taldelor.api.bean.TaldelorTargetable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the profile of the person who created a customer-service group: nickname, email, phone,
 * gender, a free-text info string and an icon. It uses the same target type constant as
 * TaldelorCustomerService. jsonToCustomerServiceCreater fills it from the "creater" object that
 * TaldelorCustomerService parsing hands over. The string overload returns null on malformed JSON.
 */
public class TaldelorCustomerServiceCreater extends TaldelorTargetable {
	private String nickname;
	private String email;
	private String phone;
	private String createrInfo;
	private TaldelorSex gender;

	private static final long serialVersionUID = 2433L;

	/**
	 * Stores the id in the inherited Id. The JSON parser uses the no-argument constructor, so a
	 * parsed creator keeps the default Id.
	 */
	public TaldelorCustomerServiceCreater(long groupId) {
		Id = groupId;
		type = TaldelorTargetType.TALDELOR_CUSTOMER_SERVICE;
	}

	public TaldelorCustomerServiceCreater() {
		type = TaldelorTargetType.TALDELOR_CUSTOMER_SERVICE;
	}

	/**
	 * 设置昵称
	 * 
	 * @param nicknameStr
	 *            昵称
	 */
	public void setNickname(String nicknameStr) {
		this.nickname = nicknameStr;
	}

	/**
	 * 获取昵称
	 */
	public String getNickname() {
		return nickname;
	}

	public void setEmail(String emailStr) {
		this.email = emailStr;
	}

	public String getEmail() {
		return this.email;
	}

	public void setPhone(String phoneStr) {
		this.phone = phoneStr;
	}

	/**
	 * The argument is ignored; the stored phone is returned.
	 */
	public String getPhone(String phoneStr) {
		return this.phone;
	}
	public void setGender(TaldelorSex genderStr) {
		this.gender = genderStr;
	}
	public String getCustomerServiceCreaterInfo(){
		return this.createrInfo;
	}
	
	public void setCustomerServiceCreaterInfo(String createrInfoStr){
		this.createrInfo = createrInfoStr;
	}

	public TaldelorSex getGender(){
		return this.gender;
	}
	
	/**
	 * Returns null after printing the stack trace when the text cannot be parsed as a JSON object.
	 */
	static TaldelorCustomerServiceCreater jsonToCustomerServiceCreater(String jsonCustomerServiceCreater) {
		try {
			JSONObject object = new JSONObject(jsonCustomerServiceCreater);
			return TaldelorCustomerServiceCreater.jsonToCustomerServiceCreater(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the profile fields and the icon are read. Id and name are never set here.
	 */
	static TaldelorCustomerServiceCreater jsonToCustomerServiceCreater(JSONObject object) {
		TaldelorCustomerServiceCreater cs = new TaldelorCustomerServiceCreater();
		// optString gives an empty string for a missing key, so phone, email, nickname and info
		// are never null after parsing.
		cs.setPhone(object.optString("phone"));
		cs.setEmail(object.optString("email"));
		// This key is "nickName", unlike the "nickname" key read for TaldelorCustomerService.
		cs.setNickname(object.optString("nickName"));
		// "gender" is read as an ordinal of TaldelorSex. A missing key gives 0, the first
		// constant, and a value outside the range throws.
		cs.setGender(TaldelorSex.values()[object.optInt("gender")]);
		cs.setCustomerServiceCreaterInfo(object.optString("customerServiceCreaterInfo"));
		// As with the service, an icon object is always attached, empty when "icon" is absent.
		TaldelorMedia icon = new TaldelorMedia();
		JSONObject obj = object.optJSONObject("icon");
		if(obj != null)
		{
			String mPath = obj.optString("path");
			String mPath_ex = obj.optString("path_ex");
        	String mUrl = obj.optString("url");
        	icon.setPath(mPath);
        	icon.setPathEx(mPath_ex);
        	icon.setUrl(mUrl);
		}	
		cs.setIcon(icon);
		return cs;
	}
}
