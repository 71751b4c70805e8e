/*
 * Models a customer-service group as a TaldelorTargetable with the customer-service type. The
 * group id is kept in the inherited Id and the customer-service id in the inherited name. Both
 * jsonToCustomerService overloads build one from server JSON, also filling the icon and an
 * optional nested creator. The string overload parses the text and delegates to the JSONObject
 * overload. Missing keys fall back to optLong and optString defaults instead of failing.
 */
package com.taldelor.api;

import com.taldelor.api.bean.TaldelorMedia;
import com.taldelor.api.bean.TaldelorTargetType;
import com.taldelor.api.bean.TaldelorTargetable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldelorCustomerService extends TaldelorTargetable {
	private String nickname;
	private String customerServiceInfo;
	/**
	 * Filled only from the "creater" object during parsing or by
	 * SetTaldelorCustomerServiceCreater, and null otherwise.
	 */
	private TaldelorCustomerServiceCreater mTaldelorCustomerServiceCreater;
	public TaldelorCustomerServiceCreater GetTaldelorCustomerServiceCreater(){
		return mTaldelorCustomerServiceCreater;
	}
	public void SetTaldelorCustomerServiceCreater(TaldelorCustomerServiceCreater createInfo){
		mTaldelorCustomerServiceCreater = createInfo;
	}
	private TaldelorCustomerServiceCreater csServiceCreater;
	public void SetCSInfo(String info){
		customerServiceInfo = info;
	}
	public String GetCSInfo(){
		return customerServiceInfo;
	}
	private static final long serialVersionUID = 7231374233786348824L;

	/**
	 * Stores the id in the inherited Id, the same field that setGroupId and getGroupId use.
	 */
	public TaldelorCustomerService(long groupId) {
		Id = groupId;
		type = TaldelorTargetType.TALDELOR_CUSTOMER_SERVICE;
	}

	public TaldelorCustomerService() {
		type = TaldelorTargetType.TALDELOR_CUSTOMER_SERVICE;
	}

	/**
	 * 设置昵称
	 * 
	 * @param nickname
	 *            昵称
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * 获取昵称
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * 设置群ID
	 * 
	 * @param groupId
	 *            群ID
	 */
	public void setGroupId(long groupId) {
		this.Id = groupId;
	}

	/**
	 * 获取群ID
	 */
	public long getGroupId() {
		return this.Id;
	}

	/**
	 * 设置客服ID
	 * 
	 * @param csId
	 *            客服ID
	 */

	public void setCSId(String csId) {
		// Writes the inherited name, the same field that setName fills from the "name" key during
		// parsing, so getCSId returns that value.
		this.name = csId;
	}

	/**
	 * 获取客服ID
	 */
	public String getCSId() { 
		return this.name;
	}

	/**
	 * Returns null when the text is not valid JSON, after printing the stack trace.
	 */
	static TaldelorCustomerService jsonToCustomerService(String jsonCustomerService) {
		try {
			JSONObject object = new JSONObject(jsonCustomerService);
			return TaldelorCustomerService.jsonToCustomerService(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	static TaldelorCustomerService jsonToCustomerService(JSONObject object) {
		TaldelorCustomerService cs = new TaldelorCustomerService();
		// optLong gives 0 when "id" is missing or not numeric, so a parsed group id of 0 can mean
		// it was absent.
		cs.setGroupId(object.optLong("id"));
		// optString gives an empty string, not null, when the key is missing.
		cs.setNickname(object.optString("nickname"));
		cs.setName(object.optString("name"));
		cs.SetCSInfo(object.optString("customerServiceInfo"));

		// An icon is always set. When "icon" is absent, it is an empty TaldelorMedia rather than
		// null.
		TaldelorMedia icon = new TaldelorMedia();
		JSONObject iconObject = object.optJSONObject("icon");
		if(iconObject != null)
		{
			String mPath = iconObject.optString("path");
			String mPath_ex = iconObject.optString("path_ex");
        	String mUrl = iconObject.optString("url");
        	icon.setPath(mPath);
        	icon.setPathEx(mPath_ex);
        	icon.setUrl(mUrl);
		}	
		cs.setIcon(icon);
		// When "creater" is absent the creator stays null, so callers of
		// GetTaldelorCustomerServiceCreater must handle null.
		JSONObject createrObject = object.optJSONObject("creater");
		if(createrObject != null)
		{
			TaldelorCustomerServiceCreater creater = TaldelorCustomerServiceCreater.jsonToCustomerServiceCreater(createrObject);
			cs.SetTaldelorCustomerServiceCreater(creater);
		}	
		return cs;
	}
}
