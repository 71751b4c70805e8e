package com.zalrelor.uac.android.api.provider;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.List;
import java.util.Set;

/**
 * The provider used inside applications: per-application tickets live in the SQLite provider,
 * while the root ticket and the meta switches, which LocalSqlite3Provider does not keep, are kept
 * in the SDK's preferences. Everything else goes to the SQLite provider.
 */
public class LocalComplexProvider implements Provider {
	private static final String TAG = "LocalComplexProvider";

	private static final String KEY_RTKT = "provider.rtkt";
	private static final String KEY_META = "provider.meta.";

	/**
	 * One instance per process, built on the first get and kept for the process's life.
	 */
	private static Provider provider = null;

	private final Provider local;

	private LocalComplexProvider(Context appContext) {
		this.local = LocalSqlite3Provider.get(appContext);
		// The preferences are initialised here, so the root ticket and meta calls below work only
		// on an instance made through get.
		PreferenceUtil.getInstance().init(appContext);
	}

	public static synchronized Provider get(Context context) {
		if (null == provider) {
			// The application context is kept so the singleton holds no Activity.
			provider = new LocalComplexProvider(context.getApplicationContext());
		}
		return provider;
	}

	@Override
	public TKTEntity getTKT(String appId) {
		return local.getTKT(appId);
	}

	@Override
	public boolean putTKT(String appId, TKTEntity tkt) {
		return local.putTKT(appId, tkt);
	}

	@Override
	public boolean removeTKT(String appId) {
		return local.removeTKT(appId);
	}

	/**
	 * The default and the synced ticket are both just the stored one; nothing is fetched here.
	 */
	@Override
	public RTKTEntity getDefaultRTKT() {
		return getRTKT();
	}

	@Override
	public RTKTEntity syncRTKT() {
		return getRTKT();
	}

	/**
	 * The stored root ticket, or null when none is stored or it no longer parses.
	 */
	@Override
	public RTKTEntity getRTKT() {
		String body = PreferenceUtil.getInstance().getString(KEY_RTKT, null);
		// An empty stored value is treated like a missing one.
		if (TextUtils.empty(body)) {
			return null;
		}
		RTKTEntity rtkt = RTKTEntity.parse(body);
		if (null == rtkt) {
			// The unreadable value is left stored; it stays until a put or clear replaces it.
			LOG.w(TAG, "stored rtkt unreadable");
		}
		return rtkt;
	}

	@Override
	public boolean putRTKT(RTKTEntity rtkt) {
		// Putting null is the same as clearing.
		if (null == rtkt) {
			return clearRTKT();
		}
		return PreferenceUtil.getInstance().putString(KEY_RTKT, rtkt.toString());
	}

	@Override
	public boolean clearRTKT() {
		// Writing null under the key is how both the ticket and a meta switch are cleared.
		return PreferenceUtil.getInstance().putString(KEY_RTKT, null);
	}

	/**
	 * Changes the password kept with the root ticket when key names its user.
	 */
	@Override
	public boolean updatePwd(String key, String pwd) {
		RTKTEntity rtkt = getRTKT();
		// Without a root ticket, or when key names another user, the SQLite provider handles the
		// change.
		if (null == rtkt || !TextUtils.equal(key, rtkt.getUser())) {
			return local.updatePwd(key, pwd);
		}
		// The whole ticket is written back, so the new password is kept in its serialised text.
		rtkt.setPwd(pwd);
		return putRTKT(rtkt);
	}

	/**
	 * Renames the user kept with the root ticket when oldKey names it.
	 */
	@Override
	public boolean updateUser(String oldKey, String newKey) {
		RTKTEntity rtkt = getRTKT();
		if (null == rtkt || !TextUtils.equal(oldKey, rtkt.getUser())) {
			return local.updateUser(oldKey, newKey);
		}
		rtkt.setUser(newKey);
		return putRTKT(rtkt);
	}

	@Override
	public boolean getMetaBoolean(String key, boolean def) {
		// Keys are prefixed: key "x" is stored as "provider.meta.x". Any stored text other than
		// "true" (any case) reads as false; only a missing value gives def.
		String value = PreferenceUtil.getInstance().getString(KEY_META + key, null);
		return (null == value) ? def : Boolean.parseBoolean(value);
	}

	@Override
	public boolean putMetaBoolean(String key, boolean b) {
		return PreferenceUtil.getInstance().putString(KEY_META + key, String.valueOf(b));
	}

	@Override
	public boolean removeMetaBoolean(String key) {
		return PreferenceUtil.getInstance().putString(KEY_META + key, null);
	}

	@Override
	public String getUserItem(String key, String item) {
		return local.getUserItem(key, item);
	}

	@Override
	public boolean putUserItem(String key, String item, String value) {
		return local.putUserItem(key, item, value);
	}

	@Override
	public boolean removeUserItem(String key, String item) {
		return local.removeUserItem(key, item);
	}

	@Override
	public Bundle getUserInfo(String key) {
		return local.getUserInfo(key);
	}

	@Override
	public boolean putUserInfo(String key, Bundle extras) {
		return local.putUserInfo(key, extras);
	}

	@Override
	public boolean removeUserInfo(String key) {
		return local.removeUserInfo(key);
	}

	@Override
	public boolean putAccountHistory(String key, Bundle user) {
		return local.putAccountHistory(key, user);
	}

	@Override
	public List getAccountHistory() {
		return local.getAccountHistory();
	}

	@Override
	public Set getHistoryInputAccount() {
		return local.getHistoryInputAccount();
	}
}
