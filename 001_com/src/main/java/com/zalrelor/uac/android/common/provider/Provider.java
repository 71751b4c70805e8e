package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

import java.util.List;
import java.util.Set;

/**
 * Storage of account tickets: one TKT per application id, and the root ticket (RTKT) of the
 * account logged in on the device, plus per-user items and the account history.
 */
public interface Provider {

	/**
	 * A TKT is kept per application id. The RTKT is the single root ticket of the account on the
	 * device.
	 */
	public TKTEntity getTKT(String appId);

	public boolean putTKT(String appId, TKTEntity tkt);

	public boolean removeTKT(String appId);

	public RTKTEntity getDefaultRTKT();

	public RTKTEntity syncRTKT();

	public RTKTEntity getRTKT();

	public boolean putRTKT(RTKTEntity rtkt);

	public boolean clearRTKT();

	/**
	 * Writes return whether they succeeded.
	 */
	public boolean updatePwd(String key, String pwd);

	public boolean updateUser(String oldKey, String newKey);

	public boolean getMetaBoolean(String key, boolean def);

	public boolean putMetaBoolean(String key, boolean b);

	public boolean removeMetaBoolean(String key);

	public String getUserItem(String key, String item);

	public boolean putUserItem(String key, String item, String value);

	public boolean removeUserItem(String key, String item);

	public Bundle getUserInfo(String key);

	public boolean putUserInfo(String key, Bundle extras);

	public boolean removeUserInfo(String key);

	public boolean putAccountHistory(String key, Bundle user);

	/**
	 * These are raw collections. Their element types are set by the implementation.
	 */
	public List getAccountHistory();

	public Set getHistoryInputAccount();
}
