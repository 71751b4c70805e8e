package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;

/**
 * 登录插件的界面文字
 *
 * The texts of the login screens, one StringKey each. As with the SDK's other texts, a text is
 * the host app's string resource of the key's name, and a key the app has no resource for reads
 * as its own name.
 */
public class StringRes {

	/**
	 * The constants are looked up by name (key.name()), so each must be spelled exactly as the
	 * string resource it reads. Renaming one makes it read a different resource, or fall back to
	 * its own name.
	 */
	public enum StringKey {
		apn_wap_tips,
		checkphone_resetpwd_dlg_title,
		find_pwd_email,
		find_pwd_input_btn_txt,
		find_pwd_input_edit_hint,
		find_pwd_input_edit_txt,
		find_pwd_input_tip1_1,
		find_pwd_input_tip1_2,
		find_pwd_input_tip1_3,
		find_pwd_input_tip2,
		find_pwd_tip_1,
		find_pwd_tip_2,
		find_pwd_url,
		findpwd_dlg_title,
		io_exception,
		kefu_email,
		loading_tip,
		login_errcode_tip_fmt,
		login_onekey_first_title,
		login_onekey_first_title_nogame,
		login_onekey_other_account,
		login_onekey_second_title,
		login_ongoing,
		login_parent_guardianship_tip,
		login_success,
		logininput_dlg_title,
		mail_choice_title,
		network_not_connected,
		no_mail_client_tip,
		no_web_brower_tip,
		nosimcard_dlg_title,
		onkeylogin_dlg_title,
		pay_click_security_code_tip,
		pay_iknow_btn,
		pay_login_account_invalid,
		pay_login_expiry,
		pay_login_fail,
		pay_login_forget_pwd,
		pay_login_name_can_not_be_empty,
		pay_login_name_or_pwd_error,
		pay_login_too_times,
		pay_login_user_name_hint_tip,
		pay_login_user_name_tip,
		pay_login_user_pwd_hint_tip,
		pay_login_user_pwd_tip,
		pay_security_code_error,
		pay_security_code_hint_tip,
		pay_security_code_tip,
		pay_username_or_password_null,
		phone_check_failed,
		phonenumgetfailed_dlg_title,
		phonenumused_dlg_title,
		real_name_reg_btn,
		real_name_reg_id_number_hint,
		real_name_reg_id_number_input_right_number,
		real_name_reg_id_number_tip,
		real_name_reg_logo_tip,
		real_name_reg_name_hint,
		real_name_reg_name_input_right_name,
		real_name_reg_name_tip,
		real_name_reg_tip,
		reg360account_dlg_title,
		reg_account_invalid,
		reg_account_length,
		reg_account_process,
		reg_account_type,
		reg_account_used,
		reg_account_vacant,
		reg_encryption_invalid,
		reg_mail_format,
		reg_mail_too_long,
		reg_mid_invalid,
		reg_name_empty,
		reg_name_invalid,
		reg_name_too_long,
		reg_name_too_short,
		reg_name_used,
		reg_name_vacant,
		reg_name_with_special,
		reg_phone_account,
		reg_phone_pwd,
		reg_phone_set_pwd_tip,
		reg_phone_success,
		reg_phone_tips2,
		reg_phone_used_dlg_tip,
		reg_pwd_hint,
		reg_pwd_invalid,
		reg_pwd_poor,
		reg_pwd_too_long,
		reg_pwd_too_short,
		reg_req_source,
		reg_resetpwd_start_game,
		reg_set_pwd_fail,
		reg_set_pwd_process,
		reg_setpwd_start_game,
		reg_start_game,
		reg_user_experience_join,
		reg_verify_error,
		reg_verify_need,
		reg_wait_sms_refetch_btn_txt,
		reset_pwd_btn_txt,
		reset_pwd_newpwd_hint,
		reset_pwd_newpwd_txt,
		reset_pwd_refetch_btn_txt,
		reset_pwd_sms_code_input_hint,
		reset_pwd_sms_send,
		security_code_tip,
		serverret_account_disabled,
		serverret_account_empty,
		serverret_account_format_wronge,
		serverret_account_invalid,
		serverret_account_length,
		serverret_account_not_exist,
		serverret_autch_wronge_toomuch_times,
		serverret_login_failed,
		serverret_phone_length,
		serverret_phonenum_empty,
		serverret_phonenum_invilad,
		serverret_pwd_set_toomuch_times,
		serverret_resetpwd_toomuch_times,
		serverret_smscode_empty,
		serverret_smscode_wrong,
		serverret_smscode_wrong_toomuch_times,
		soft_license_tip,
		switch_account,
		use_ohter_phone_btn,
		use_other_phone_edit_hint,
		use_other_phone_edit_txt,
		use_other_phone_second_choice,
		use_other_phone_tip,
		use_other_phone_tip2,
		user360
	}

	/**
	 * The texts of the login requests' answers, by their short name.
	 */
	public static final class S {
		/**
		 * Each field is the very same enum constant, so S.x == StringKey.x and either can be
		 * passed to getString. A key added here must exist in StringKey first.
		 */
		public static final StringKey pay_login_account_invalid = StringKey.pay_login_account_invalid;
		public static final StringKey pay_login_expiry = StringKey.pay_login_expiry;
		public static final StringKey pay_login_fail = StringKey.pay_login_fail;
		public static final StringKey pay_login_name_can_not_be_empty = StringKey.pay_login_name_can_not_be_empty;
		public static final StringKey pay_login_name_or_pwd_error = StringKey.pay_login_name_or_pwd_error;
		public static final StringKey pay_login_too_times = StringKey.pay_login_too_times;
		public static final StringKey pay_security_code_error = StringKey.pay_security_code_error;
		public static final StringKey pay_security_code_hint_tip = StringKey.pay_security_code_hint_tip;
		public static final StringKey serverret_account_disabled = StringKey.serverret_account_disabled;
		public static final StringKey serverret_account_invalid = StringKey.serverret_account_invalid;
		public static final StringKey serverret_autch_wronge_toomuch_times = StringKey.serverret_autch_wronge_toomuch_times;
		public static final StringKey serverret_login_failed = StringKey.serverret_login_failed;
		public static final StringKey serverret_phone_length = StringKey.serverret_phone_length;
		public static final StringKey serverret_phonenum_empty = StringKey.serverret_phonenum_empty;

		/**
		 * No instances; S only holds constants.
		 */
		private S() {
		}
	}

	/**
	 * A null key gives an empty text without asking the resolver. Any other key is resolved by its
	 * name, e.g. StringKey.login_success reads the resource "login_success".
	 */
	public static String getString(StringKey key) {
		return (null == key) ? "" : StringResolver.getText(key.name());
	}

	/**
	 * The same as getString, under the shorter name some callers use.
	 */
	public static String get(StringKey key) {
		return getString(key);
	}
}
