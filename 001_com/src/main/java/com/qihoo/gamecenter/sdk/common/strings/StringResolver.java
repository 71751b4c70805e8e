package com.qihoo.gamecenter.sdk.common.strings;

import android.content.Context;
import android.content.res.Resources;

import java.util.EnumMap;
import java.util.Map;

/**
 * 界面文字
 * 
 * The texts of the SDK's screens, one StringKey each. A text comes from the host app's string
 * resource of the key's name (R.string.&lt;key&gt;), looked up once and kept; a key the app has no
 * resource for reads as its own name.
 */
public class StringResolver {

	public enum StringKey {
		account_360_name,
		account_recharge,
		account_recharge_record,
		bind_card_label,
		bind_card_tips,
		bind_no_card_tips,
		bind_phone_comment1,
		bind_phone_tips,
		card_num,
		confirm,
		cservice_btn_send,
		cservice_editor_hint,
		cservice_had_reply,
		cservice_had_send,
		cservice_msg_send_failure,
		cservice_msg_sending,
		cservice_new_replied,
		debug_mode_pro,
		error_card_num,
		error_card_password,
		flight_mode_forbid_data,
		loading_error_tips,
		loading_tip,
		manage_bind_bank_card,
		manage_bind_phone_num,
		network_not_connected,
		no_consume_record,
		no_recharge_record,
		note_tips,
		order_account,
		order_num,
		order_num_achieve_fail,
		order_submitted,
		order_submitted_tip,
		page_title_reg,
		password,
		pay_fail,
		pay_fail_record,
		pay_jcard_input_tips,
		pay_learn_more,
		pay_mobile_card_tips,
		pay_on_going,
		pay_succeed,
		pay_success_record,
		pls_check_net_then_retry,
		qib_balance_label,
		qib_query_fail,
		qib_query_success,
		quit_btn,
		recharge_center,
		refresh,
		reinput_card_num,
		reinput_card_password,
		restart_then_refresh,
		retry_for_recharge,
		retry_for_recharge_order,
		suggest_name_tips,
		to_bbs_btn,
		turn_off,
		turn_on,
		wait_for_data_connect,
		wait_for_wifi_opt,
		waiting_for_recharge,
		web_page_error,
		yuan
	}

	private static Context appContext;

	/**
	 * Holds the texts found so far. It is read and written only under the class lock, like
	 * appContext.
	 */
	private static final Map<StringKey, String> cache = new EnumMap<StringKey, String>(StringKey.class);

	/**
	 * Gives the resolver the app whose resources hold the texts.
	 */
	public static synchronized void init(Context context) {
		// Only the first non-null context counts. The application context is kept so that no
		// activity is held.
		if (context != null && appContext == null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static synchronized String getString(StringKey key) {
		if (key == null) {
			return "";
		}
		String text = cache.get(key);
		if (text != null) {
			return text;
		}
		// null only before init. After init the text is either the resource or the key's name.
		text = loadString(key);
		if (text == null) {
			// Not cached, so the resource is looked up again once the resolver has an app.
			return key.name();
		}
		// Once an app is known, a key with no resource is cached as its own name as well.
		cache.put(key, text);
		return text;
	}

	public static String resolve(StringKey key) {
		return getString(key);
	}

	public static String get(StringKey key) {
		return getString(key);
	}

	/**
	 * @return the text of the host app's string resource of that name, else the name
	 */
	public static synchronized String getText(String name) {
		// Unlike getString, nothing is cached here, so each call looks the resource up again.
		String text = lookup(name);
		return text == null ? name : text;
	}

	private static String loadString(StringKey key) {
		if (appContext == null) {
			return null;
		}
		String text = lookup(key.name());
		return text == null ? key.name() : text;
	}

	private static String lookup(String name) {
		if (appContext == null || name == null) {
			return null;
		}
		try {
			Resources res = appContext.getResources();
			// getIdentifier returns 0 when the app has no string of that name.
			int id = res.getIdentifier(name, "string", appContext.getPackageName());
			if (id != 0) {
				return res.getString(id);
			}
		} catch (Throwable e) {
			// no such resource
		}
		return null;
	}
}
