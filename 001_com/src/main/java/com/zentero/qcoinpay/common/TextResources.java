package com.zentero.qcoinpay.common;

import android.content.Context;
import android.content.res.Resources;

import com.zentero.qcoinpay.ActPageStack;

import java.util.EnumMap;
import java.util.Map;

/**
 * 界面文字
 *
 * The texts of the Qcoin pay screens, one StringKey each. A text comes from the host app's string
 * resource of the key's name (R.string.&lt;key&gt;), looked up once and kept; a key the app has no
 * resource for reads as its own name. The app is the one given to init, or else the app of the
 * current pay screen.
 */
public final class TextResources {

	/**
	 * Constant names are used as resource names and as the fallback text, so renaming one changes
	 * both the lookup and what is shown.
	 */
	public enum StringKey {
		alipay_wap_error,
		app_title,
		bind_mobile_success,
		bindmobile_num_error,
		cancel,
		confirm,
		confirm_mobile_pwd,
		dialog_exit,
		dialog_vertify_failed,
		empty_set_identify,
		enter_mobile_hint,
		error_net_work,
		error_nosupport,
		error_pwd_none,
		error_set_identify,
		error_set_pwd_length,
		error_set_pwd_pwddif,
		error_set_pwd_same_username,
		error_set_pwd_samepwd,
		error_set_pwd_two_format,
		get_identify,
		illegal_input_loopdown,
		illegal_input_loopup,
		illegal_input_other,
		illegal_input_repeat,
		input_legal_pwd,
		input_mobile_pwd_to_validate_identity,
		invalid_user,
		message_tag_1,
		message_tag_2,
		message_tag_3,
		message_tag_4,
		message_tag_5,
		message_tag_6,
		message_tag_7,
		mobile_invalid_binded,
		mobile_pwd_hint1,
		mobile_pwd_hint3,
		mp_check_fail,
		msg_setpwd_failed,
		msg_setpwd_success,
		net_ex,
		net_io,
		net_nullpointer,
		net_timeout,
		pay_amount,
		pay_fail,
		paymode_360coin,
		paymode_360coin_reset,
		paymode_btn_nor,
		process_loading,
		reget_identify,
		request_setpwd_fail,
		request_sms_failed,
		request_sms_success,
		reset_mobile_pwd_fail_toast,
		reset_mobile_pwd_succ_toast,
		result_msg_back,
		result_msg_card_title,
		result_msg_content,
		result_msg_order,
		result_msg_title,
		set_confirm_mobile_pwd,
		set_mobile_pwd,
		set_mobile_pwd_fail,
		set_mobile_pwd_fail_toast,
		set_mobile_pwd_succ_toast,
		set_mobile_pwd_unknown_toast,
		sms_auto_input,
		tip_findpassword,
		tip_ge,
		tip_logname,
		tip_nomobilepwd,
		tip_nomore,
		tip_nomore2,
		tip_nomore3,
		tip_nopaypwd,
		tip_paypwd,
		tip_product,
		tip_qcoin_amount,
		tip_setmobilepwd,
		tip_setpaypwd,
		tip_yuan,
		user_cancel_loading,
		user_exit,
		version_start,
		bind_mobile_title,
		bind_mobile_next,
		mobile_pwd_manage,
		modify_mobile_pwd,
		forget_mobile_pwd,
		set_mobile_pwd_succ,
		reset_mobile_pwd_succ,
		setpwd_title,
		setpwd_pwd_hint,
		setpwd_confirm_hint,
		setpwd_question_hint,
		setpwd_answer_hint,
		resetpwd_title,
		resetpwd_sms_hint,
		resetpwd_answer_hint,
		resetpwd_new_pwd_hint,
		input_sms_code
	}

	private static Context appContext;

	/**
	 * Read and written only inside the synchronized methods, under the class lock.
	 */
	private static final Map<StringKey, String> cache = new EnumMap<StringKey, String>(StringKey.class);

	private TextResources() {
	}

	/**
	 * Gives the texts' app.
	 */
	public static synchronized void init(Context context) {
		// The first non-null context wins, and later calls are ignored.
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
		if (appContext == null) {
			// Without init, the top pay activity is used. If that is null, loadString returns null
			// and the key name is shown uncached.
			init(ActPageStack.getTopActivity());
		}
		text = loadString(key);
		if (text == null) {
			// Not cached, so the resource is looked up again once an app is known.
			return key.name();
		}
		cache.put(key, text);
		return text;
	}

	/**
	 * Same as getString.
	 */
	public static String getText(StringKey key) {
		return getString(key);
	}

	private static String loadString(StringKey key) {
		if (appContext == null) {
			return null;
		}
		try {
			Resources res = appContext.getResources();
			// Looks up the host app's package by name. The result is 0 when no such string exists.
			int id = res.getIdentifier(key.name(), "string", appContext.getPackageName());
			if (id != 0) {
				return res.getString(id);
			}
		} catch (Throwable e) {
			// no such resource: the key's name is shown
		}
		// A missing resource returns the key name, and getString caches it, so the lookup is not
		// retried.
		return key.name();
	}
}
