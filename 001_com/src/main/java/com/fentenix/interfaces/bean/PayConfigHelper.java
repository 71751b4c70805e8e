package com.fentenix.interfaces.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的收银台参数（ParamList）与客户端配置，存于本地；配置版本随开始会话请求上送，
 * 服务器只在配置有变时重发。
 * 充值面值为参数 ChargeList_支付方式，逗号分隔的金额（元）。
 */
public class PayConfigHelper {
	private static final String FILE = "fentenix_pay_config";
	private static final String KEY_CFG_VERSION = "CfgVersion";
	private static final String CHARGE_LIST_PREFIX = "ChargeList_";

	private static PayConfigHelper instance;

	private PayConfigHelper() {
	}

	public static synchronized PayConfigHelper getInstance() {
		if (instance == null) {
			instance = new PayConfigHelper();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		Context context = DeviceInfo.getInstance().getContext();
		// Without a context every read gives null and every write is skipped.
		return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		SharedPreferences sp = prefs();
		// An empty key is refused; a null value removes the key.
		if (sp == null || TextUtils.isEmpty(key)) {
			return;
		}
		// commit writes on the calling thread before it returns.
		sp.edit().putString(key, value).commit();
	}

	public String get(String key) {
		SharedPreferences sp = prefs();
		return sp == null ? null : sp.getString(key, null);
	}

	public void put(Param_Schema[] params) {
		SharedPreferences sp = prefs();
		if (sp == null || params == null) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		for (Param_Schema p : params) {
			// Each parameter is stored under its own name in the same file as CfgVersion;
			// parameters without a name are skipped.
			if (p != null && !TextUtils.isEmpty(p.ParamName)) {
				editor.putString(p.ParamName, p.ParamValue);
			}
		}
		// One commit for the whole list, so all parameters are written together.
		editor.commit();
	}

	public void updateClientCfg(ClientCfg_Schema cfg) {
		if (cfg == null) {
			return;
		}
		if (cfg.ParamList != null) {
			put(cfg.ParamList);
		}
		// An empty CfgVersion keeps the stored one, so the next request still sends the old
		// version.
		if (!TextUtils.isEmpty(cfg.CfgVersion)) {
			put(KEY_CFG_VERSION, cfg.CfgVersion);
		}
	}

	public String getCfgVersion() {
		return get(KEY_CFG_VERSION);
	}

	/**
	 * 该支付方式可充值的面值（元），没有配置时为空表
	 */
	public List getChargeList(Paytype_Schema payType) {
		List list = new ArrayList();
		if (payType == null) {
			return list;
		}
		// For example PayType 3 reads ChargeList_3, and "10, 50,x" gives [10, 50].
		String values = get(CHARGE_LIST_PREFIX + payType.PayType);
		if (TextUtils.isEmpty(values)) {
			return list;
		}
		for (String v : values.split(",")) {
			try {
				list.add(Integer.valueOf(v.trim()));
			} catch (NumberFormatException e) {
				// A bad entry is logged and left out; the rest of the list is kept.
				Logger.error("bad charge value " + v);
			}
		}
		return list;
	}
}
