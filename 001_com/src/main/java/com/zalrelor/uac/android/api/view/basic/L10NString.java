/*
 * Holds two static tables that map keys to Simplified Chinese interface and error texts, and
 * answers lookups by key. Each table is filled in the static block only when Config.PKGNAME
 * matches that table's package name. Then loadPrivateConfig reads a JSON array named uacConfig
 * through CustomResourceMgmt and writes every replaceStr entry into both tables, so configured
 * text replaces built-in text. getString(key) picks a table by package name and falls back to
 * zh_rCN_string when the chosen table yields no text. getString(key, objects) formats that result
 * with the locale captured when the class loaded. All state is static, is built once during class
 * initialization, and lives in concurrent maps that can be read from any thread.
 */
package com.zalrelor.uac.android.api.view.basic;

import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the two getString methods directly and never need an
 * instance; the tables exist once per class loader and are shared by every caller.
 */
public final class L10NString {
	
	/**
	 * Log tag for the warnings written when the uacConfig JSON cannot be parsed or when a single
	 * replacement entry cannot be applied.
	 */
	private static final String TAG = "L10NString";
	
	/**
	 * Value an entry's operation field must equal to be treated as a text replacement;
	 * loadPrivateConfig passes over entries with any other operation, so they have no effect on
	 * the tables.
	 */
	private static final String REPLACETEXT = "replaceStr";

    /**
     * Table read when Config.PKGNAME matches the second package name checked in the static block.
     * Values are stored through a raw Map, so every read casts to String. When a lookup here
     * yields no text, getString retries in zh_rCN_string.
     */
    private static Map zh_rCN_ZalreLor_string = new ConcurrentHashMap();
    /**
     * Table read for the first package name, and the fallback for every other lookup. For a
     * package name that matches neither check, it gets no built-in text and holds only entries
     * written by doReplceStr. In that case every getString result comes from the override config
     * or is null.
     */
    private static Map zh_rCN_string = new ConcurrentHashMap();
	
	private static String language = Locale.getDefault().toString();
	
	/**
	 * Taken from the default locale once, when the class initializes. getString(key, objects)
	 * formats with this value, so a later change of the default locale in the same process does
	 * not change how numbers are rendered here.
	 */
	private static Locale locale = Locale.getDefault();

	static {
		
        // Filled only for the first package name. Everything put below lands in zh_rCN_string,
        // which also serves as the fallback table for lookups under the other package name.
        if(TextUtils.equal(Config.PKGNAME, "com.qiku.android.cloudsync")){
            
            // Labels and steps for moving an existing account over to this one. The oldaccount tip
            // holds one %s, so getString(key, objects) needs at least one argument for it. Extra
            // arguments are ignored by String.format.
            zh_rCN_string.put("umgr_third_forward_start","1.登录及绑定帐户");
            zh_rCN_string.put("umgr_third_forward_end","2.迁移成功");
            zh_rCN_string.put("umgr_third_forward_useold","已有奇酷帐户");
            zh_rCN_string.put("umgr_third_forward_getnew","创建奇酷帐户并绑定");
            zh_rCN_string.put("umgr_third_forward_oldaccount_tip","您将要升级的%s帐户是：");
            zh_rCN_string.put("umgr_third_forward_account","您的奇酷帐户：");
            zh_rCN_string.put("umgr_third_forward_passward","您的奇酷帐户密码：");
            zh_rCN_string.put("umgr_third_forward_account_hint","请输入您的奇酷帐户");
            zh_rCN_string.put("umgr_third_forward_pwd_hint","请输入奇酷帐户密码");
            

            // Logout dialog texts. uac_logout_prompty_body has a single %s and is meant for
            // getString(key, objects); the other three have no specifier and come back unchanged
            // from either getString form.
            zh_rCN_string.put("uac_logout_title", "注销帐户");
            zh_rCN_string.put("uac_logout_prompty_body", "当前帐户 %s");
            zh_rCN_string.put("uac_logout_pwd_is_null", "密码不能为空");
            zh_rCN_string.put("uac_logout_progress_text", "正在退出中");
            
            // Screen titles follow, then prompts and button labels. Several values are format
            // strings: the please_login and third-party format keys expect a string for %s.
            // Passing a String where a value below has %d makes String.format throw
            // IllegalFormatConversionException.
            zh_rCN_string.put("umgr_title_login", "奇酷帐户");
            zh_rCN_string.put("umgr_title_register", "注册奇酷帐户");
            zh_rCN_string.put("umgr_title_bind", "帐户绑定");
            zh_rCN_string.put("umgr_title_findpwd", "找回密码");
            zh_rCN_string.put("umgr_title_auth", "帐户授权");
            zh_rCN_string.put("umgr_title_agreement", "用户协议");
            zh_rCN_string.put("umgr_title_privacy", "隐私条款");
            zh_rCN_string.put("umgr_title_forward", "帐户升级");
            zh_rCN_string.put("umgr_title_switch_user", "切换帐户");
            zh_rCN_string.put("umgr_title_forwand_bind", "帐户升级绑定");
            zh_rCN_string.put("umgr_title_password_manage", "密码管理");
            zh_rCN_string.put("umgr_please_holdon", "请稍候......");
            zh_rCN_string.put("umgr_please_login", "请登录奇酷帐户");
            zh_rCN_string.put("umgr_please_forward_format", "只需在此输入您的奇酷帐户，即可将您的%s帐户和奇酷帐户绑定");
            zh_rCN_string.put("umgr_please_forward_default", "只需在此输入您的奇酷帐户，即可将您的社区帐户和奇酷帐户绑定");
            zh_rCN_string.put("umgr_please_login_format", "使用奇酷帐户登录 %s");
            zh_rCN_string.put("umgr_please_login_third_format1", "使用%s帐户登录");
            zh_rCN_string.put("umgr_login_use_third_format", "%s帐户登录");
            zh_rCN_string.put("umgr_login_use_third_format_default", "帐户登录");
            zh_rCN_string.put("umgr_login_use_third_default", "社区帐户登录");
            zh_rCN_string.put("umgr_please_input_username", "请输入手机号/邮箱");
            zh_rCN_string.put("umgr_please_input_phone", "请输入手机号");
            zh_rCN_string.put("umgr_please_input_email", "请输入邮箱");
            zh_rCN_string.put("umgr_please_input_password", "请输入6至20位密码");
            zh_rCN_string.put("umgr_please_input_password_temp", "临时帐户退出不需要输入密码");
            zh_rCN_string.put("umgr_please_input_authcode", "短信验证码");
            zh_rCN_string.put("umgr_please_confirm_password", "请再次确认密码");
            zh_rCN_string.put("umgr_please_set_password", "请设置帐户密码");
            zh_rCN_string.put("umgr_please_input_username_registered", "请输入注册或绑定的手机号");
            zh_rCN_string.put("umgr_please_input_authcode_received", "请输入您手机收到的验证码");
            zh_rCN_string.put("umgr_please_input_new_password", "请输入您的新密码");
            zh_rCN_string.put("umgr_show_psw", "显示密码");
            zh_rCN_string.put("umgr_whether_forget_password_ornot", "忘记密码");
            zh_rCN_string.put("umgr_whether_register_ornot", "注册用户");
            // The runs of spaces inside labels such as this one are part of the stored text.
            // getString returns them exactly as written, so any trimming or padding must be done
            // by the caller.
            zh_rCN_string.put("umgr_login", "登   录");
            zh_rCN_string.put("umgr_register", "注 册");
            zh_rCN_string.put("umgr_bind", "绑   定");
            zh_rCN_string.put("umgr_skip", "直接跳过");
            zh_rCN_string.put("umgr_login_lightly", "快速登录");
            zh_rCN_string.put("umgr_register_agree_clause_1", "注册帐户即表示您同意遵守");
            zh_rCN_string.put("umgr_login_agree_clause_1", "登录帐户即表示您同意遵守");
            zh_rCN_string.put("umgr_agree_clause_2_user", "奇酷帐户的");
            zh_rCN_string.put("umgr_agree_clause_2_agreement", "用户协议");
            zh_rCN_string.put("umgr_agree_clause_2_and", "、");
            zh_rCN_string.put("umgr_agree_clause_2_privacy", "隐私条款");
            zh_rCN_string.put("umgr_prologue_prompt_1", "奇酷帐户可以同步短信、联系人、照片等");
            zh_rCN_string.put("umgr_prologue_prompt_2", "手机数据，享受积分和奇酷提供的多种服务");
            zh_rCN_string.put("umgr_login_registered", "使用已有帐户登录");
            zh_rCN_string.put("umgr_prologue_register", "注册新帐户");
            zh_rCN_string.put("umgr_get_authcode", "获取验证码");
            // The two literals are joined into one constant at compile time, so this key maps to a
            // single value just like the one-line entries.
            zh_rCN_string.put("umgr_psw_rules", "您的密码必须为6至20位字符，且必须包含一个数字、一个字母。可以使用" +
            		"特殊字符，字母区分大小写");
            zh_rCN_string.put("umgr_last_step", "上一步");
            zh_rCN_string.put("umgr_next_step", "下一步");
            zh_rCN_string.put("umgr_complete_register", "完成注册");
            zh_rCN_string.put("umgr_phonenumber", "号码");
            zh_rCN_string.put("umgr_email", "邮箱");
            zh_rCN_string.put("umgr_login_directly", "直接登录");
            zh_rCN_string.put("umgr_registe_by_other", "其他方式注册");
            zh_rCN_string.put("umgr_complete", "完   成");
            zh_rCN_string.put("umgr_findpwd", "找回密码");
            zh_rCN_string.put("umgr_allow_3th_access", "将允许当前应用使用您的奇酷帐户进行以下操作");
            zh_rCN_string.put("umgr_allow_3th_access_format", "将允许 %s 使用您的奇酷帐户进行以下操作");
            zh_rCN_string.put("umgr_auth_and_login", "授权并登录");
            // Example: getString("umgr_auth_and_login_format", 5) finds this text and
            // String.format replaces %d with 5; an Integer or Long argument works, but a String
            // argument throws.
            zh_rCN_string.put("umgr_auth_and_login_format", "即将自动授权并登录（%d秒）");
            zh_rCN_string.put("umgr_zalrelor_name", "奇酷帐户");
            zh_rCN_string.put("umgr_3th_name", "第三方");
            // Example: getString("umgr_countdown_format", 3) returns "3 秒", because %d is filled
            // with 3 and the rest of the text is kept as stored.
            zh_rCN_string.put("umgr_countdown_format", "%d 秒");
            zh_rCN_string.put("umgr_register_complete_format", "您的%s帐户注册成功");
            zh_rCN_string.put("umgr_findpwd_complete_format", "您的%s帐户密码找回成功");
            zh_rCN_string.put("umgr_register_light_user", "您已注册以下帐户");
            zh_rCN_string.put("umgr_username_is", "用户名：");
            zh_rCN_string.put("umgr_login_account", "帐户");
            zh_rCN_string.put("umgr_login_password", "密码");
            zh_rCN_string.put("umgr_use_current", "使用当前帐户");
            zh_rCN_string.put("umgr_switch_user", "切换帐户");
            zh_rCN_string.put("umgr_switch_format", "已经检测到您系统有帐户登录");
            zh_rCN_string.put("umgr_coolpad_bbs", "社区");
            zh_rCN_string.put("umgr_user_present_in_bbs", "当前奇酷帐户已经登录过%s");
            zh_rCN_string.put("umgr_third_binded", "请使用绑定奇酷帐户登录");
            zh_rCN_string.put("umgr_gameassist_tempuser_forward_succeed", "临时账号升级成功");
            zh_rCN_string.put("uac_gameassist_loading", "正在获取用户信息");
            // From here the umgr_rcode_ keys hold result messages. getString takes these key
            // names, not numeric codes, so turning a numeric result into one of these keys is not
            // done in this class.
            zh_rCN_string.put("umgr_rcode_illigel_request", "参数不合法");
            zh_rCN_string.put("umgr_rcode_user_unlogined", "用户尚未登录");
            zh_rCN_string.put("umgr_rcode_bind_device_error", "绑定设备发生错误");
            zh_rCN_string.put("umgr_rcode_register_failure", "注册失败");
            zh_rCN_string.put("umgr_rcode_username_used", "用户名已经被使用");
            zh_rCN_string.put("umgr_rcode_accountid_illigel", "非法的用户ID");
            zh_rCN_string.put("umgr_rcode_user_absent", "用户不存在");
            zh_rCN_string.put("umgr_rcode_password_mismatch", "用户密码不匹配");
            zh_rCN_string.put("umgr_rcode_get_uid_by_accountid_error", "根据帐户ID获取用户ID失败");
            zh_rCN_string.put("umgr_rcode_user_disabled", "帐户被停用，或者需要激活");
            zh_rCN_string.put("umgr_rcode_user_probation_expired", "帐户试用期已过");
            zh_rCN_string.put("umgr_rcode_device_register_user_too_much", "设备注册用户太多，超过限制");
            zh_rCN_string.put("umgr_rcode_link_failure", "链接失效");
            zh_rCN_string.put("umgr_rcode_session_illigel", "SESSION不合法");
            zh_rCN_string.put("umgr_rcode_modification_failure", "修改操作发生错误");
            zh_rCN_string.put("umgr_rcode_database_failure", "数据库操作失败");
            zh_rCN_string.put("umgr_rcode_device_login_user_too_much", "设备登录用户太多，超过限制");
            zh_rCN_string.put("umgr_rcode_get_password_failure", "获取密码失败");
            zh_rCN_string.put("umgr_rcode_incorrect_original_password", "原始密码不正确");
            zh_rCN_string.put("umgr_rcode_get_userinfo_failure", "获取用户信息失败");
            zh_rCN_string.put("umgr_rcode_user_activated", "帐户已经激活");
            zh_rCN_string.put("umgr_rcode_activate_link_failure", "激活链接已失效");
            zh_rCN_string.put("umgr_rcode_userinfo_modification_failure", "修改个人信息失败");
            zh_rCN_string.put("umgr_rcode_logout_failure", "帐户注销失败");
            zh_rCN_string.put("umgr_rcode_retry_beyond_maximum", "重试登录次数超过最大限度");
            zh_rCN_string.put("umgr_rcode_private_password_modification_failure", "修改私密密码失败");
            zh_rCN_string.put("umgr_rcode_phoneno_binded", "手机号已经被其他用户绑定，或者注册");
            zh_rCN_string.put("umgr_rcode_device_disabled", "设备已经被停用");
            zh_rCN_string.put("umgr_rcode_authcode_failure", "验证码错误");
            zh_rCN_string.put("umgr_rcode_authcode_expired", "验证码过期");
            zh_rCN_string.put("umgr_rcode_user_unbind_phoneno", "用户还没有绑定手机号");
            zh_rCN_string.put("umgr_rcode_password_modification_failure", "修改密码失败");
            zh_rCN_string.put("umgr_rcode_password_modification_succeed", "修改密码成功");
            zh_rCN_string.put("umgr_rcode_phoneno_register_required", "该号码尚未注册");
            zh_rCN_string.put("umgr_rcode_illigel_private_password", "私密密码不合法");
            zh_rCN_string.put("umgr_rcode_illigel_device", "非法设备");
            zh_rCN_string.put("umgr_rcode_user_unactivited", "帐号未激活");
            zh_rCN_string.put("umgr_rcode_user_password_empty", "尚未设置用户密码");
            zh_rCN_string.put("umgr_rcode_network_failure", "网络操作失败");
            zh_rCN_string.put("umgr_rcode_user_unauthed", "帐户未验证");
            zh_rCN_string.put("umgr_rcode_authcode_sent_beyond_maximum", "验证码发送次数超过最大限制");
            zh_rCN_string.put("umgr_rcode_nickname_existed", "昵称已存在");
            zh_rCN_string.put("umgr_rcode_user_forbidden", "帐号已被禁用");
            zh_rCN_string.put("umgr_rcode_session_expired", "会话Session失效");
            zh_rCN_string.put("umgr_rcode_deviceid_absent", "设备号不存在");
            zh_rCN_string.put("umgr_rcode_third_binded", "已经绑定了社区帐户");
            zh_rCN_string.put("umgr_rcode_api_unauthed", "应用使用API用户未授权");
            zh_rCN_string.put("umgr_rcode_illigel_response_type", "缺少响应类型或者响应类型非法");
            zh_rCN_string.put("umgr_rcode_appid_required", "缺少应用ID参数");
            zh_rCN_string.put("umgr_rcode_appkey_required", "缺少应用校验密码参数");
            zh_rCN_string.put("umgr_rcode_illigel_http_authorization", "HTTP包头中缺少鉴权信息");
            zh_rCN_string.put("umgr_rcode_illigel_grant_type", "缺少授权类型或者授权类型非法");
            zh_rCN_string.put("umgr_rcode_code_required", "缺少验证码参数");
            zh_rCN_string.put("umgr_rcode_refresh_token_required", "缺少刷新令牌参数");
            zh_rCN_string.put("umgr_rcode_access_token_required", "缺少刷新令牌参数");
            zh_rCN_string.put("umgr_rcode_appid_absent", "应用ID不存在或者应用未注册");
            zh_rCN_string.put("umgr_rcode_illigel_appkey", "应用应用校验密码非法或者不匹配");
            zh_rCN_string.put("umgr_rcode_illigel_redirect_url", "非法的回调地址");
            zh_rCN_string.put("umgr_rcode_app_offline", "应用没有上线");
            zh_rCN_string.put("umgr_rcode_illigel_access_token", "非法令牌参数");
            zh_rCN_string.put("umgr_rcode_access_token_expired", "过期的令牌");
            zh_rCN_string.put("umgr_rcode_access_token_abolished", "令牌被废除");
            zh_rCN_string.put("umgr_rcode_validate_access_token_failure", "验证令牌失败");
            zh_rCN_string.put("umgr_rcode_illigel_uid", "用户id不合法");
            zh_rCN_string.put("umgr_rcode_device_binded", "设备已经被解绑");
            zh_rCN_string.put("umgr_rcode_unbind_device_failure", "解除绑定失败");
            zh_rCN_string.put("umgr_rcode_unbindlist_illegalthird", "所选设备列表为空");
            zh_rCN_string.put("umgr_rcode_imsi_ccid_registered", "此号码已经注册");
            zh_rCN_string.put("umgr_rcode_account_is_not_active", "该帐户未激活");
            zh_rCN_string.put("umgr_rcode_login_error", "应用登录失败");
            zh_rCN_string.put("umgr_rcode_activate_sms_unarrived", "激活短信尚未到达");
            zh_rCN_string.put("umgr_error_contains_keywords", "包含非法字符");
            zh_rCN_string.put("umgr_rcode_session_absent", "用户登录的会话ID不存在");
            zh_rCN_string.put("umgr_rcode_session_overdue", "用户登录的SESSION过期失效");
            zh_rCN_string.put("umgr_rcode_logined_in_bbs", "奇酷帐户已经在社区登录过");
            zh_rCN_string.put("umgr_rcode_binded_by_third", "奇酷帐户已经绑定了其他第三方帐户");
            zh_rCN_string.put("umgr_rcode_bind_third_failure", "绑定第三方帐户信息出现错误");
            zh_rCN_string.put("umgr_rcode_activate_code_expired", "激活码过期");
            zh_rCN_string.put("umgr_rcode_illegal_signature", "签名不合法");
            zh_rCN_string.put("umgr_rcode_check_session_failure", "检查会话ID时发生错误");
            zh_rCN_string.put("umgr_rcode_cache_failure", "缓存发生故障");
            zh_rCN_string.put("umgr_rcode_encrypt_failure", "加密过程发生错误");
            zh_rCN_string.put("umgr_rcode_ret_statu_invalid", "上报状态信息失败");
            zh_rCN_string.put("umgr_rcode_login_third_server_failure", "登录第三方服务器失败");
            // The account brand word inside this and the neighbouring binding messages is what
            // differs between this table and the second one; the keys stay the same, so callers
            // need not know which table answered.
            zh_rCN_string.put("umgr_rcode_binded_by_zalrelor", "360帐户已经被奇酷帐户绑定");
            zh_rCN_string.put("umgr_rcode_ret_invalid", "事件结果为空或不合法");
            zh_rCN_string.put("umgr_rcode_puv_invalid", "PV、UV事件为空或不合法");
            zh_rCN_string.put("umgr_rcode_tm_invalid", "状态发生时间戳为空或不合法");
            zh_rCN_string.put("umgr_rcode_generate_activate_code_failure", "生成激活码失败");
            zh_rCN_string.put("umgr_rcode_nickname_present", "昵称已经存在");
            zh_rCN_string.put("umgr_rcode_illegal_nickname", "获取绑定信息失败");
            zh_rCN_string.put("umgr_rcode_get_bind_info_failure", "获取绑定信息失败");
            zh_rCN_string.put("umgr_rcode_bind_phone_error", "绑定手机号时发生错误");
            zh_rCN_string.put("umgr_rcode_illegal_thirdid", "第三方应用帐户ID不合法");
            zh_rCN_string.put("umgr_rcode_get_appid_failure", "获取应用ID失败");
            zh_rCN_string.put("umgr_rcode_get_code_failure", "获取验证码失败");
            zh_rCN_string.put("umgr_rcode_get_access_token_by_code_failure", "根据验证码获取数据访问令牌失败");
            zh_rCN_string.put("umgr_rcode_code_reused", "Code被重复使用");
            zh_rCN_string.put("umgr_rcode_get_access_token_failure", "获取数据访问令牌失败");
            zh_rCN_string.put("umgr_rcode_get_refresh_token_failure", "获取刷新令牌失败");
            zh_rCN_string.put("umgr_rcode_get_app_scope_failure", "获取APP权限列表失败");
            zh_rCN_string.put("umgr_rcode_get_app_scope_on_user_failure", "获取指定用户对指定应用的授权列表失败");
            zh_rCN_string.put("umgr_rcode_get_api_failure", "获取API信息失败");
            zh_rCN_string.put("umgr_rcode_authorize_scope_failure", "用户对指定APP授权失败");
            zh_rCN_string.put("umgr_rcode_authorize_expiretime_failure", "用户对指定APP授权失败");
            zh_rCN_string.put("umgr_rcode_api_unauthorized", "该应用使用API未经过用户授权");
            zh_rCN_string.put("umgr_rcode_app_apply_permissions_required", "应用尚未申请该API的权限");
            zh_rCN_string.put("umgr_rcode_unsupport_request_method", "错误的http请求");
            zh_rCN_string.put("umgr_rcode_user_do_not_authorize", "用户没有对该API进行授权");
            zh_rCN_string.put("umgr_rcode_third_app_not_authorize", "第三方应用没有对该api操作的权限");
            zh_rCN_string.put("umgr_rcode_openid_is_null", "缺少参数openid");
            zh_rCN_string.put("umgr_rcode_http_failure", "无网络连接,请联网后重试!");
            zh_rCN_string.put("umgr_rcode_http_post_required", "网络请求方法错误");
            zh_rCN_string.put("umgr_rcode_http_req_failure", "网络请求错误");
            zh_rCN_string.put("umgr_rcode_http_res_failure", "网络响应错误");
            zh_rCN_string.put("umgr_rcode_http_recv_failure", "网络接收数据时发生错误");
            zh_rCN_string.put("umgr_rcode_http_client_protocol_failure", "客户端协议错误");
            zh_rCN_string.put("umgr_rcode_http_ioexception", "网络请求出现异常");
            zh_rCN_string.put("umgr_rcode_input_appid_mismatch", "输入的应用ID和登记的应用ID不匹配");
            zh_rCN_string.put("umgr_rcode_json_parse_failure", "JSON解析失败");
            zh_rCN_string.put("umgr_rcode_server_uninstalled", "服务未安装");
            zh_rCN_string.put("umgr_rcode_server_startup_failure", "服务启动失败");
            zh_rCN_string.put("umgr_rcode_illigel_appid_configuration", "不合法的应用ID配置信息");
            zh_rCN_string.put("umgr_rcode_response_mismatch", "响应和请求不匹配");
            zh_rCN_string.put("umgr_rcode_rpc_failure", "远程调用失败");
            zh_rCN_string.put("umgr_rcode_json_encoding_failure", "JSON编码失败");
            zh_rCN_string.put("umgr_rcode_zip_failure", "数据压缩失败");
            zh_rCN_string.put("umgr_rcode_req_unsupported", "不支持该请求");
            zh_rCN_string.put("umgr_rcode_rpc_connect_timeout", "远程调用连接超时");
            zh_rCN_string.put("umgr_rcode_invalid_response", "非法的响应数据");
            zh_rCN_string.put("umgr_rcode_unzip_failure", "数据解压失败");
            zh_rCN_string.put("umgr_rcode_userid_required", "需要传入用户ID");
            zh_rCN_string.put("umgr_rcode_get_local_logininfo_failed", "获取本地登录信息失败");
            zh_rCN_string.put("umgr_rcode_rpc_no_response", "远程无响应");
            zh_rCN_string.put("umgr_rcode_send_message_failure", "一键激活时发送短信失败");
            zh_rCN_string.put("umgr_rcode_activate_no_reponse", "一键激活无响应，没有轮训到注册结果");
            // umgr_rcode_ok and umgr_rcode_fail contain no format specifier, so both getString
            // forms return them unchanged whatever arguments are passed.
            zh_rCN_string.put("umgr_rcode_ok", "所有操作成功");
            zh_rCN_string.put("umgr_rcode_fail", "出现未知类型错误");
            zh_rCN_string.put("umgr_exception", "程序执行过程出现异常");
            zh_rCN_string.put("umgr_http_method_unsupported", "不支持的HTTP请求方法");
            zh_rCN_string.put("umgr_http_illegal_request", "HTTP请求非法");
            zh_rCN_string.put("umgr_http_timeout", "超时");
            zh_rCN_string.put("umgr_error_local_storage_failure", "无法保存信息到本地");
            zh_rCN_string.put("umgr_error_illigel_username", "用户不合法");
            zh_rCN_string.put("umgr_rcode_sms_beyond_maximum", "短信发送超过最大限制");
            zh_rCN_string.put("umgr_error_illigel_authcode", "验证码不是数字");
            zh_rCN_string.put("umgr_error_illigel_pwd", "密码不符合规则");
            zh_rCN_string.put("umgr_error_illigel_confirm_pwd", "两次密码不相同");
            zh_rCN_string.put("umgr_rcode_illigel_phone", "电话号码不符合规则");
            zh_rCN_string.put("umgr_rcode_illegal_activate_code", "验证码为空");
            zh_rCN_string.put("umgr_rcode_illigel_mail", "邮箱不符合规则");
            zh_rCN_string.put("umgr_rcode_modify_pwd_success", "密码修改成功");
            
            // SIM card error text, looked up like every other entry by its key alone.
            zh_rCN_string.put("umgr_rcode_illegal_siminfo", "SIM卡信息无效");
            
            // Permission scope names. umgr_scope_unknown is a separate entry; this class does not
            // pick it automatically when a scope key is missing, and getString returns null for a
            // key that is absent.
            zh_rCN_string.put("umgr_scope_unknown", "其它权限");
            zh_rCN_string.put("umgr_scope_getuserinfo", "获取用户基本信息");
            
            // Errors about third-party account identifiers, tokens and binding state.
            zh_rCN_string.put("umgr_rcode_tuid_invalid", "第三方UID为空或者不合法");
            zh_rCN_string.put("umgr_rcode_ttoken_invalid", "第三方Token为空或者不合法");
            zh_rCN_string.put("umgr_rcode_tappid_invalid", "第三方APPID为空或者不合法");
            zh_rCN_string.put("umgr_rcode_tappname_invalid", "第三方APPNAME为空或者不合法");
            zh_rCN_string.put("umgr_rcode_tuid_not_bind", "用户尚未绑定奇酷帐号");
            zh_rCN_string.put("umgr_rcode_login_system_error", "登录帐户系统失败");
            zh_rCN_string.put("umgr_rcode_get_tuid_error", "获取第三方UID失败");
            zh_rCN_string.put("umgr_rcode_bind_account_failure", "绑定360帐户失败");
            zh_rCN_string.put("umgr_rcode_operate_shadow_account_failure", "第三方登录失败");
            zh_rCN_string.put("umgr_rcode_update_bindaccount_error", "更新绑定表失败");
            zh_rCN_string.put("umgr_rcode_tappid_error", "第三应用名称不合法");
            zh_rCN_string.put("umgr_rcode_uac_already_binded", "奇酷帐户已绑定360帐户");
            zh_rCN_string.put("umgr_rcode_third_already_binded", "该账号已经被绑定，请使用新的账号");
            zh_rCN_string.put("umgr_rcode_userinfo_illegalthird", "第三方用户信息为空");
            // These three keys were already put a little earlier in this table with the same
            // texts. The later put replaces each entry with an equal value, so the table content
            // does not change.
            zh_rCN_string.put("umgr_rcode_unbindlist_illegalthird", "所选设备列表为空");
            zh_rCN_string.put("umgr_rcode_unbind_device_failure", "解除绑定失败");
            zh_rCN_string.put("umgr_rcode_device_binded", "设备已经被解绑");
            zh_rCN_string.put("umgr_rcode_third_unbind_error", "解绑第三方帐户失败");

            // Shared dialog button texts that several dialogs can look up under separate keys.
            zh_rCN_string.put("umgr_modify_success", "修改成功");
            zh_rCN_string.put("uac_dialog_cancel", "取消");
            zh_rCN_string.put("uac_dialog_ok", "确认");
            
            // Texts for the game assistant screens. umgr_gameassist_phone and umgr_gameassist_mail
            // each carry one %s for getString(key, objects).
            zh_rCN_string.put("umgr_gameassist_forum", "论坛");
            zh_rCN_string.put("umgr_gameassist_info", "个人信息");
            zh_rCN_string.put("umgr_gameassist_gift", "礼包");
            zh_rCN_string.put("umgr_gameassist_message", "消息");
            zh_rCN_string.put("umgr_gameassist_account_tip", "帐户信息");
            zh_rCN_string.put("umgr_gameassist_phone", "绑定手机号码:%s");
            zh_rCN_string.put("umgr_gameassist_mail", "绑定邮箱:%s");
            zh_rCN_string.put("umgr_gameassist_phone_tip", "绑定手机号码可以通过手机号码登录找回密码");
            zh_rCN_string.put("umgr_gameassist_pwd_manage_tip", "密码管理");
            // Several values from here down start with a space. The space is part of the stored
            // text and is returned with it.
            zh_rCN_string.put("umgr_gameassist_pwd_url_tip", " 密码管理或修改密码功能请登录：");
            zh_rCN_string.put("umgr_gameassist_pwd_url", " passport.accounts.example");
            zh_rCN_string.put("umgr_gameassist_switch_account", " 切换帐户");
            zh_rCN_string.put("umgr_gameassist_developing", " 功能正在开发中");
            zh_rCN_string.put("umgr_gameassist_upgrade", " 手机号码绑定");
            zh_rCN_string.put("umgr_gameassist_input_phone", " 手机号码：");
            zh_rCN_string.put("umgr_gameassist_code_tip", "验证码：");
            zh_rCN_string.put("umgr_gameassist_get_code", "获取验证码");
            zh_rCN_string.put("umgr_gameassist_pwd_tip", "输入密码：");
            zh_rCN_string.put("umgr_gameassist_confirm_pwd_tip", "确认密码：");
            zh_rCN_string.put("umgr_gameassist_submi", "确认");
            zh_rCN_string.put("umgr_gameassist_bind_phone_tip", "您的账户没有绑定手机号，请尽快绑定手机号码");
            zh_rCN_string.put("uac_logout_succeed", "退出成功");
            zh_rCN_string.put("uac_cancal", "取消");
            zh_rCN_string.put("uac_yes", "确认");
            // One-tap registration texts. umgr_activate_phone_present_format takes one string
            // argument for its %s.
            zh_rCN_string.put("umgr_title_activate", "一键注册");
            zh_rCN_string.put("umgr_activate_clause", "一键注册将发送验证短信，短信费由运营商收取。");
            zh_rCN_string.put("umgr_activate_phone_present_format", "手机号%s已注册，点击“手动注册”，您可以重新注册不同的手机号，或者您也可以使用当前已注册的号码直接登录奇酷帐号！");
            zh_rCN_string.put("uac_dialog_other", "手动注册");
            zh_rCN_string.put("uac_dialog_activate", "一键注册");

            // Third-party login and binding texts. umgr_third_login_and_bind and
            // umgr_third_bind_message use the positional %1$s, so the first argument fills it no
            // matter how many arguments are passed.
            zh_rCN_string.put("umgr_third_login_qihoo", "360");
            zh_rCN_string.put("umgr_third_login_and_bind", "登录并绑定%1$s帐号");
            zh_rCN_string.put("umgr_third_bind_title", "帐号绑定");
            zh_rCN_string.put("umgr_third_bind_message", "系统检测到您的%1$s帐号首次使用云服务，如果您之前有使注册统一帐户使用过云服务，建议您绑定统一帐户继续使用原有数据");
            zh_rCN_string.put("umgr_third_bind_cancel", "不绑定");
            zh_rCN_string.put("umgr_third_bind_ensure", "现在就去绑定");
            // Same key and text as the put a few lines above; this put replaces that entry with an
            // equal value.
            zh_rCN_string.put("umgr_third_login_and_bind", "登录并绑定%1$s帐号");
            zh_rCN_string.put("umgr_third_login_jump_submit", "没有奇酷帐户，直接360登录");
            zh_rCN_string.put("umgr_third_login_qihoo_tip", "使用360帐户登录");
            zh_rCN_string.put("qihoo_accounts_image_captcha_hint", "请输入验证码");
            zh_rCN_string.put("umgr_third_login_coolyun_btn_tip", "登录奇酷帐户");
            zh_rCN_string.put("umgr_third_login_coolyun_tip", "使用奇酷帐户登录");
            zh_rCN_string.put("qihoo_accounts_login_account_hint", "请输入手机号/邮箱/用户名");
            zh_rCN_string.put("qihoo_accounts_login_password_hint", "请输入密码");
            zh_rCN_string.put("qihoo_accounts_login_top_title", "360帐号登录");
            zh_rCN_string.put("umgr_third_login_qihoo_btn_tip", "登录360帐户");
            zh_rCN_string.put("umgr_coolaccount", "奇酷帐户");
            // The pwd_error_first and pwd_error_last values are two fragments with no format
            // specifier between them. Any count shown between them has to be joined by the caller,
            // not filled in through getString(key, objects).
            zh_rCN_string.put("qihoo_accounts_login_pwd_error_first", "密码错误，今天还有");
            zh_rCN_string.put("qihoo_accounts_login_pwd_error_last", "次登录机会");
            zh_rCN_string.put("qihoo_accounts_login_error_captcha", "验证码错误，请重新输入");
            zh_rCN_string.put("qihoo_accounts_login_error_active_email", "登录失败，请先激活登录邮箱");

            // Further error texts for codes added for the third-party binding and registration
            // flows.
            zh_rCN_string.put("umgr_third_login_bind_coolyun_btn_tip", "登录并绑定奇酷帐户");
            zh_rCN_string.put("umgr_rcode_activatecode_error", "验证码错误");
            zh_rCN_string.put("umgr_rcode_mail_used", "邮箱已经被使用");
            zh_rCN_string.put("umgr_rumgr_uid_illigel", "非法的UID");
            zh_rCN_string.put("umgr_rcode_email_illigel", "非法的邮箱地址");
            zh_rCN_string.put("umgr_rcode_imei_illigel", "非法的IMEI号");
            zh_rCN_string.put("umgr_rcode_ccid_illigel", "非法的CCID号");
            zh_rCN_string.put("umgr_rcode_account_illigel", "帐号不合法");
            zh_rCN_string.put("umgr_rcode_contains_invalid_character", "包含非法字符");
            zh_rCN_string.put("umgr_rcode_get_360shadow_error", "系统错误");
            zh_rCN_string.put("umgr_rcode_refresh_360token_error", "刷新360token失败");
            zh_rCN_string.put("umgr_rcode_notify_360_error", "通知360绑定关系失败");
            zh_rCN_string.put("umgr_rcode_account_not_bind_qihoo", "该账户未绑定奇虎账户");
            zh_rCN_string.put("umgr_360_name", "360账号");
            zh_rCN_string.put("umgr_rcode_easyactivate_error_manually", "注册验证失败，请手动获取验证码");

            // Texts for recovering a third-party account password, for the licence and user-plan
            // clauses, and for switching to a system account.
            zh_rCN_string.put("umgr_title_findpwd_360", "找回360账户密码");
            zh_rCN_string.put("umgr_agree_clause_with", "及");
            zh_rCN_string.put("umgr_agree_clause_licens", "软件许可隐私协议");
            zh_rCN_string.put("umgr_login_joinuserplan", "参与");
            zh_rCN_string.put("umgr_login_userplan", "用户体验改善计划");
            zh_rCN_string.put("umgr_login_licens_title", "软件使用许可协议");
            zh_rCN_string.put("umgr_login_userplan_title", "用户体验改进计划");
            zh_rCN_string.put("umgr_rcode_check360password_error_error", "校验360密码失败");
            zh_rCN_string.put("umgr_change_account_tip", "使用系统账号登录");
            // Takes three positional strings, %1$s, %2$s and %3$s. With fewer than three arguments
            // String.format throws MissingFormatArgumentException; with three, each lands in its
            // numbered slot.
            zh_rCN_string.put("umgr_change_account_msg", "检测到您正在使用%1$s账号：%2$s,是否使用此账号登录%3$s");
            zh_rCN_string.put("umgr_change_use_new", "换个账户");
            zh_rCN_string.put("umgr_change_use_old", "确认使用");
            // The two short keys on these lines hold bare names rather than sentences. The second
            // table stores a different name under the first of them and the same name under the
            // second.
            zh_rCN_string.put("qiku", "奇酷");
            zh_rCN_string.put("360", "360");
            // Texts for the SDK logout dialog. uac_sdk_logout_msg carries one %s for
            // getString(key, objects).
            zh_rCN_string.put("uac_sdk_logout_title", "退出登录");
            zh_rCN_string.put("uac_sdk_logout_msg", "您的%s应用将退出，不影响其他应用的登陆状态");
            zh_rCN_string.put("uac_sdk_logout_logout", "确认退出");
            zh_rCN_string.put("uac_sdk_logout_switch", "换个账号");
            zh_rCN_string.put("uac_sdk_logout_cancel", "取消");

        }
        
        
        // Filled only for the second package name. The keys mirror the first table in the same
        // order, and the texts differ mainly in the account brand word. For this package
        // zh_rCN_string gets no built-in text, so a key missing here and from the override config
        // resolves to null.
        if(TextUtils.equal(Config.PKGNAME, "com.android.coolwind")){
            
            // Account migration labels, matching the first table's entries with this table's
            // account name.
            zh_rCN_ZalreLor_string.put("umgr_third_forward_start","1.登录及绑定帐户");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_end","2.迁移成功");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_useold","已有酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_getnew","创建酷云帐户并绑定");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_oldaccount_tip","您将要升级的%s帐户是：");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_account","您的酷云帐户：");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_passward","您的酷云帐户密码：");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_account_hint","请输入您的酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_third_forward_pwd_hint","请输入酷云帐户密码");
            

            // Logout dialog texts, identical in wording to the first table's; only the
            // account-name entries change between the two tables.
            zh_rCN_ZalreLor_string.put("uac_logout_title", "注销帐户");
            zh_rCN_ZalreLor_string.put("uac_logout_prompty_body", "当前帐户 %s");
            zh_rCN_ZalreLor_string.put("uac_logout_pwd_is_null", "密码不能为空");
            zh_rCN_ZalreLor_string.put("uac_logout_progress_text", "正在退出中");
            
            // Titles, prompts and labels. The format keys take the same argument types as in the
            // first table: strings for %s and integers for %d.
            zh_rCN_ZalreLor_string.put("umgr_title_login", "酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_title_register", "注册酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_title_bind", "帐户绑定");
            zh_rCN_ZalreLor_string.put("umgr_title_findpwd", "找回密码");
            zh_rCN_ZalreLor_string.put("umgr_title_auth", "帐户授权");
            zh_rCN_ZalreLor_string.put("umgr_title_agreement", "用户协议");
            zh_rCN_ZalreLor_string.put("umgr_title_privacy", "隐私条款");
            zh_rCN_ZalreLor_string.put("umgr_title_forward", "帐户升级");
            zh_rCN_ZalreLor_string.put("umgr_title_switch_user", "切换帐户");
            zh_rCN_ZalreLor_string.put("umgr_title_forwand_bind", "帐户升级绑定");
            zh_rCN_ZalreLor_string.put("umgr_title_password_manage", "密码管理");
            zh_rCN_ZalreLor_string.put("umgr_please_holdon", "请稍候......");
            zh_rCN_ZalreLor_string.put("umgr_please_login", "请登录酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_please_forward_format", "只需在此输入您的酷云帐户，即可将您的%s帐户和酷云帐户绑定");
            zh_rCN_ZalreLor_string.put("umgr_please_forward_default", "只需在此输入您的酷云帐户，即可将您的社区帐户和酷云帐户绑定");
            zh_rCN_ZalreLor_string.put("umgr_please_login_format", "使用酷云帐户登录 %s");
            zh_rCN_ZalreLor_string.put("umgr_please_login_third_format1", "使用%s帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_login_use_third_format", "%s帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_login_use_third_format_default", "帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_login_use_third_default", "社区帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_please_input_username", "请输入手机号/邮箱");
            zh_rCN_ZalreLor_string.put("umgr_please_input_phone", "请输入手机号");
            zh_rCN_ZalreLor_string.put("umgr_please_input_email", "请输入邮箱");
            zh_rCN_ZalreLor_string.put("umgr_please_input_password", "请输入6至20位密码");
            zh_rCN_ZalreLor_string.put("umgr_please_input_password_temp", "临时帐户退出不需要输入密码");
            zh_rCN_ZalreLor_string.put("umgr_please_input_authcode", "短信验证码");
            zh_rCN_ZalreLor_string.put("umgr_please_confirm_password", "请再次确认密码");
            zh_rCN_ZalreLor_string.put("umgr_please_set_password", "请设置帐户密码");
            zh_rCN_ZalreLor_string.put("umgr_please_input_username_registered", "请输入注册或绑定的手机号");
            zh_rCN_ZalreLor_string.put("umgr_please_input_authcode_received", "请输入您手机收到的验证码");
            zh_rCN_ZalreLor_string.put("umgr_please_input_new_password", "请输入您的新密码");
            zh_rCN_ZalreLor_string.put("umgr_show_psw", "显示密码");
            zh_rCN_ZalreLor_string.put("umgr_whether_forget_password_ornot", "忘记密码");
            zh_rCN_ZalreLor_string.put("umgr_whether_register_ornot", "注册用户");
            zh_rCN_ZalreLor_string.put("umgr_login", "登   录");
            zh_rCN_ZalreLor_string.put("umgr_register", "注 册");
            zh_rCN_ZalreLor_string.put("umgr_bind", "绑   定");
            zh_rCN_ZalreLor_string.put("umgr_skip", "直接跳过");
            zh_rCN_ZalreLor_string.put("umgr_login_lightly", "快速登录");
            zh_rCN_ZalreLor_string.put("umgr_register_agree_clause_1", "注册帐户即表示您同意遵守");
            zh_rCN_ZalreLor_string.put("umgr_login_agree_clause_1", "登录帐户即表示您同意遵守");
            zh_rCN_ZalreLor_string.put("umgr_agree_clause_2_user", "酷云帐户的");
            zh_rCN_ZalreLor_string.put("umgr_agree_clause_2_agreement", "用户协议");
            zh_rCN_ZalreLor_string.put("umgr_agree_clause_2_and", "、");
            zh_rCN_ZalreLor_string.put("umgr_agree_clause_2_privacy", "隐私条款");
            zh_rCN_ZalreLor_string.put("umgr_prologue_prompt_1", "酷云帐户可以同步短信、联系人、照片等");
            zh_rCN_ZalreLor_string.put("umgr_prologue_prompt_2", "手机数据，享受积分和酷云提供的多种服务");
            zh_rCN_ZalreLor_string.put("umgr_login_registered", "使用已有帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_prologue_register", "注册新帐户");
            zh_rCN_ZalreLor_string.put("umgr_get_authcode", "获取验证码");
            // Compile-time concatenation again, giving one stored value for the password rules
            // key.
            zh_rCN_ZalreLor_string.put("umgr_psw_rules", "您的密码必须为6至20位字符，且必须包含一个数字、一个字母。可以使用" +
            		"特殊字符，字母区分大小写");
            zh_rCN_ZalreLor_string.put("umgr_last_step", "上一步");
            zh_rCN_ZalreLor_string.put("umgr_next_step", "下一步");
            zh_rCN_ZalreLor_string.put("umgr_complete_register", "完成注册");
            zh_rCN_ZalreLor_string.put("umgr_phonenumber", "号码");
            zh_rCN_ZalreLor_string.put("umgr_email", "邮箱");
            zh_rCN_ZalreLor_string.put("umgr_login_directly", "直接登录");
            zh_rCN_ZalreLor_string.put("umgr_registe_by_other", "其他方式注册");
            zh_rCN_ZalreLor_string.put("umgr_complete", "完   成");
            zh_rCN_ZalreLor_string.put("umgr_findpwd", "找回密码");
            zh_rCN_ZalreLor_string.put("umgr_allow_3th_access", "将允许当前应用使用您的酷云帐户进行以下操作");
            zh_rCN_ZalreLor_string.put("umgr_allow_3th_access_format", "将允许 %s 使用您的酷云帐户进行以下操作");
            zh_rCN_ZalreLor_string.put("umgr_auth_and_login", "授权并登录");
            // Countdown and auto-authorise texts with %d; they need a numeric argument when
            // formatted, as in the first table.
            zh_rCN_ZalreLor_string.put("umgr_auth_and_login_format", "即将自动授权并登录（%d秒）");
            zh_rCN_ZalreLor_string.put("umgr_zalrelor_name", "酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_3th_name", "第三方");
            zh_rCN_ZalreLor_string.put("umgr_countdown_format", "%d 秒");
            zh_rCN_ZalreLor_string.put("umgr_register_complete_format", "您的%s帐户注册成功");
            zh_rCN_ZalreLor_string.put("umgr_findpwd_complete_format", "您的%s帐户密码找回成功");
            zh_rCN_ZalreLor_string.put("umgr_register_light_user", "您已注册以下帐户");
            zh_rCN_ZalreLor_string.put("umgr_username_is", "用户名：");
            zh_rCN_ZalreLor_string.put("umgr_login_account", "帐户");
            zh_rCN_ZalreLor_string.put("umgr_login_password", "密码");
            zh_rCN_ZalreLor_string.put("umgr_use_current", "使用当前帐户");
            zh_rCN_ZalreLor_string.put("umgr_switch_user", "切换帐户");
            zh_rCN_ZalreLor_string.put("umgr_switch_format", "已经检测到您系统有帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_coolpad_bbs", "社区");
            zh_rCN_ZalreLor_string.put("umgr_user_present_in_bbs", "当前酷云帐户已经登录过%s");
            zh_rCN_ZalreLor_string.put("umgr_third_binded", "请使用绑定酷云帐户登录");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_tempuser_forward_succeed", "临时账号升级成功");
            zh_rCN_ZalreLor_string.put("uac_gameassist_loading", "正在获取用户信息");
            // Result-code messages for this table. A key left out here and absent from the
            // override config makes getString return null, and getString(key, objects) then fails
            // on the null format.
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_request", "参数不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_unlogined", "用户尚未登录");
            zh_rCN_ZalreLor_string.put("umgr_rcode_bind_device_error", "绑定设备发生错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_register_failure", "注册失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_username_used", "用户名已经被使用");
            zh_rCN_ZalreLor_string.put("umgr_rcode_accountid_illigel", "非法的用户ID");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_absent", "用户不存在");
            zh_rCN_ZalreLor_string.put("umgr_rcode_password_mismatch", "用户密码不匹配");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_uid_by_accountid_error", "根据帐户ID获取用户ID失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_disabled", "帐户被停用，或者需要激活");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_probation_expired", "帐户试用期已过");
            zh_rCN_ZalreLor_string.put("umgr_rcode_device_register_user_too_much", "设备注册用户太多，超过限制");
            zh_rCN_ZalreLor_string.put("umgr_rcode_link_failure", "链接失效");
            zh_rCN_ZalreLor_string.put("umgr_rcode_session_illigel", "SESSION不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_modification_failure", "修改操作发生错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_database_failure", "数据库操作失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_device_login_user_too_much", "设备登录用户太多，超过限制");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_password_failure", "获取密码失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_incorrect_original_password", "原始密码不正确");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_userinfo_failure", "获取用户信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_activated", "帐户已经激活");
            zh_rCN_ZalreLor_string.put("umgr_rcode_activate_link_failure", "激活链接已失效");
            zh_rCN_ZalreLor_string.put("umgr_rcode_userinfo_modification_failure", "修改个人信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_logout_failure", "帐户注销失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_retry_beyond_maximum", "重试登录次数超过最大限度");
            zh_rCN_ZalreLor_string.put("umgr_rcode_private_password_modification_failure", "修改私密密码失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_phoneno_binded", "手机号已经被其他用户绑定，或者注册");
            zh_rCN_ZalreLor_string.put("umgr_rcode_device_disabled", "设备已经被停用");
            zh_rCN_ZalreLor_string.put("umgr_rcode_authcode_failure", "验证码错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_authcode_expired", "验证码过期");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_unbind_phoneno", "用户还没有绑定手机号");
            zh_rCN_ZalreLor_string.put("umgr_rcode_password_modification_failure", "修改密码失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_password_modification_succeed", "修改密码成功");
            zh_rCN_ZalreLor_string.put("umgr_rcode_phoneno_register_required", "该号码尚未注册");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_private_password", "私密密码不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_device", "非法设备");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_unactivited", "帐号未激活");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_password_empty", "尚未设置用户密码");
            zh_rCN_ZalreLor_string.put("umgr_rcode_network_failure", "网络操作失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_unauthed", "帐户未验证");
            zh_rCN_ZalreLor_string.put("umgr_rcode_authcode_sent_beyond_maximum", "验证码发送次数超过最大限制");
            zh_rCN_ZalreLor_string.put("umgr_rcode_nickname_existed", "昵称已存在");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_forbidden", "帐号已被禁用");
            zh_rCN_ZalreLor_string.put("umgr_rcode_session_expired", "会话Session失效");
            zh_rCN_ZalreLor_string.put("umgr_rcode_deviceid_absent", "设备号不存在");
            zh_rCN_ZalreLor_string.put("umgr_rcode_third_binded", "已经绑定了社区帐户");
            zh_rCN_ZalreLor_string.put("umgr_rcode_api_unauthed", "应用使用API用户未授权");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_response_type", "缺少响应类型或者响应类型非法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_appid_required", "缺少应用ID参数");
            zh_rCN_ZalreLor_string.put("umgr_rcode_appkey_required", "缺少应用校验密码参数");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_http_authorization", "HTTP包头中缺少鉴权信息");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_grant_type", "缺少授权类型或者授权类型非法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_code_required", "缺少验证码参数");
            zh_rCN_ZalreLor_string.put("umgr_rcode_refresh_token_required", "缺少刷新令牌参数");
            zh_rCN_ZalreLor_string.put("umgr_rcode_access_token_required", "缺少刷新令牌参数");
            zh_rCN_ZalreLor_string.put("umgr_rcode_appid_absent", "应用ID不存在或者应用未注册");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_appkey", "应用应用校验密码非法或者不匹配");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_redirect_url", "非法的回调地址");
            zh_rCN_ZalreLor_string.put("umgr_rcode_app_offline", "应用没有上线");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_access_token", "非法令牌参数");
            zh_rCN_ZalreLor_string.put("umgr_rcode_access_token_expired", "过期的令牌");
            zh_rCN_ZalreLor_string.put("umgr_rcode_access_token_abolished", "令牌被废除");
            zh_rCN_ZalreLor_string.put("umgr_rcode_validate_access_token_failure", "验证令牌失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_uid", "用户id不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_device_binded", "设备已经被解绑");
            zh_rCN_ZalreLor_string.put("umgr_rcode_unbind_device_failure", "解除绑定失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_unbindlist_illegalthird", "所选设备列表为空");
            zh_rCN_ZalreLor_string.put("umgr_rcode_imsi_ccid_registered", "此号码已经注册");
            zh_rCN_ZalreLor_string.put("umgr_rcode_account_is_not_active", "该帐户未激活");
            zh_rCN_ZalreLor_string.put("umgr_rcode_login_error", "应用登录失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_activate_sms_unarrived", "激活短信尚未到达");
            zh_rCN_ZalreLor_string.put("umgr_error_contains_keywords", "包含非法字符");
            zh_rCN_ZalreLor_string.put("umgr_rcode_session_absent", "用户登录的会话ID不存在");
            zh_rCN_ZalreLor_string.put("umgr_rcode_session_overdue", "用户登录的SESSION过期失效");
            zh_rCN_ZalreLor_string.put("umgr_rcode_logined_in_bbs", "酷云帐户已经在社区登录过");
            zh_rCN_ZalreLor_string.put("umgr_rcode_binded_by_third", "酷云帐户已经绑定了其他第三方帐户");
            zh_rCN_ZalreLor_string.put("umgr_rcode_bind_third_failure", "绑定第三方帐户信息出现错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_activate_code_expired", "激活码过期");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_signature", "签名不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_check_session_failure", "检查会话ID时发生错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_cache_failure", "缓存发生故障");
            zh_rCN_ZalreLor_string.put("umgr_rcode_encrypt_failure", "加密过程发生错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_ret_statu_invalid", "上报状态信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_login_third_server_failure", "登录第三方服务器失败");
            // Binding messages that use this table's account name in place of the first table's.
            zh_rCN_ZalreLor_string.put("umgr_rcode_binded_by_zalrelor", "360帐户已经被酷云帐户绑定");
            zh_rCN_ZalreLor_string.put("umgr_rcode_ret_invalid", "事件结果为空或不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_puv_invalid", "PV、UV事件为空或不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_tm_invalid", "状态发生时间戳为空或不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_generate_activate_code_failure", "生成激活码失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_nickname_present", "昵称已经存在");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_nickname", "获取绑定信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_bind_info_failure", "获取绑定信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_bind_phone_error", "绑定手机号时发生错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_thirdid", "第三方应用帐户ID不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_appid_failure", "获取应用ID失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_code_failure", "获取验证码失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_access_token_by_code_failure", "根据验证码获取数据访问令牌失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_code_reused", "Code被重复使用");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_access_token_failure", "获取数据访问令牌失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_refresh_token_failure", "获取刷新令牌失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_app_scope_failure", "获取APP权限列表失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_app_scope_on_user_failure", "获取指定用户对指定应用的授权列表失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_api_failure", "获取API信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_authorize_scope_failure", "用户对指定APP授权失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_authorize_expiretime_failure", "用户对指定APP授权失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_api_unauthorized", "该应用使用API未经过用户授权");
            zh_rCN_ZalreLor_string.put("umgr_rcode_app_apply_permissions_required", "应用尚未申请该API的权限");
            zh_rCN_ZalreLor_string.put("umgr_rcode_unsupport_request_method", "错误的http请求");
            zh_rCN_ZalreLor_string.put("umgr_rcode_user_do_not_authorize", "用户没有对该API进行授权");
            zh_rCN_ZalreLor_string.put("umgr_rcode_third_app_not_authorize", "第三方应用没有对该api操作的权限");
            zh_rCN_ZalreLor_string.put("umgr_rcode_openid_is_null", "缺少参数openid");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_failure", "无网络连接,请联网后重试!");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_post_required", "网络请求方法错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_req_failure", "网络请求错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_res_failure", "网络响应错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_recv_failure", "网络接收数据时发生错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_client_protocol_failure", "客户端协议错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_http_ioexception", "网络请求出现异常");
            zh_rCN_ZalreLor_string.put("umgr_rcode_input_appid_mismatch", "输入的应用ID和登记的应用ID不匹配");
            zh_rCN_ZalreLor_string.put("umgr_rcode_json_parse_failure", "JSON解析失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_server_uninstalled", "服务未安装");
            zh_rCN_ZalreLor_string.put("umgr_rcode_server_startup_failure", "服务启动失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_appid_configuration", "不合法的应用ID配置信息");
            zh_rCN_ZalreLor_string.put("umgr_rcode_response_mismatch", "响应和请求不匹配");
            zh_rCN_ZalreLor_string.put("umgr_rcode_rpc_failure", "远程调用失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_json_encoding_failure", "JSON编码失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_zip_failure", "数据压缩失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_req_unsupported", "不支持该请求");
            zh_rCN_ZalreLor_string.put("umgr_rcode_rpc_connect_timeout", "远程调用连接超时");
            zh_rCN_ZalreLor_string.put("umgr_rcode_invalid_response", "非法的响应数据");
            zh_rCN_ZalreLor_string.put("umgr_rcode_unzip_failure", "数据解压失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_userid_required", "需要传入用户ID");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_local_logininfo_failed", "获取本地登录信息失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_rpc_no_response", "远程无响应");
            zh_rCN_ZalreLor_string.put("umgr_rcode_send_message_failure", "一键激活时发送短信失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_activate_no_reponse", "一键激活无响应，没有轮训到注册结果");
            // Generic success and failure texts without specifiers; returned unchanged by both
            // getString forms.
            zh_rCN_ZalreLor_string.put("umgr_rcode_ok", "所有操作成功");
            zh_rCN_ZalreLor_string.put("umgr_rcode_fail", "出现未知类型错误");
            zh_rCN_ZalreLor_string.put("umgr_exception", "程序执行过程出现异常");
            zh_rCN_ZalreLor_string.put("umgr_http_method_unsupported", "不支持的HTTP请求方法");
            zh_rCN_ZalreLor_string.put("umgr_http_illegal_request", "HTTP请求非法");
            zh_rCN_ZalreLor_string.put("umgr_http_timeout", "超时");
            zh_rCN_ZalreLor_string.put("umgr_error_local_storage_failure", "无法保存信息到本地");
            zh_rCN_ZalreLor_string.put("umgr_error_illigel_username", "用户不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_sms_beyond_maximum", "短信发送超过最大限制");
            zh_rCN_ZalreLor_string.put("umgr_error_illigel_authcode", "验证码不是数字");
            zh_rCN_ZalreLor_string.put("umgr_error_illigel_pwd", "密码不符合规则");
            zh_rCN_ZalreLor_string.put("umgr_error_illigel_confirm_pwd", "两次密码不相同");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_phone", "电话号码不符合规则");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_activate_code", "验证码为空");
            zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_mail", "邮箱不符合规则");
            zh_rCN_ZalreLor_string.put("umgr_rcode_modify_pwd_success", "密码修改成功");
            
            zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_siminfo", "SIM卡信息无效");
            
            zh_rCN_ZalreLor_string.put("umgr_scope_unknown", "其它权限");
            zh_rCN_ZalreLor_string.put("umgr_scope_getuserinfo", "获取用户基本信息");
            
            // Third-party account errors, the same keys as the first table's block.
            zh_rCN_ZalreLor_string.put("umgr_rcode_tuid_invalid", "第三方UID为空或者不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_ttoken_invalid", "第三方Token为空或者不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_tappid_invalid", "第三方APPID为空或者不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_tappname_invalid", "第三方APPNAME为空或者不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_tuid_not_bind", "用户尚未绑定酷云帐号");
            zh_rCN_ZalreLor_string.put("umgr_rcode_login_system_error", "登录帐户系统失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_tuid_error", "获取第三方UID失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_bind_account_failure", "绑定360帐户失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_operate_shadow_account_failure", "第三方登录失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_update_bindaccount_error", "更新绑定表失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_tappid_error", "第三应用名称不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_uac_already_binded", "酷云帐户已绑定360帐户");
            zh_rCN_ZalreLor_string.put("umgr_rcode_third_already_binded", "该账号已经被绑定，请使用新的账号");
            zh_rCN_ZalreLor_string.put("umgr_rcode_userinfo_illegalthird", "第三方用户信息为空");
            // Repeats of three keys already put earlier in this table with equal texts; the later
            // puts leave the content unchanged.
            zh_rCN_ZalreLor_string.put("umgr_rcode_unbindlist_illegalthird", "所选设备列表为空");
            zh_rCN_ZalreLor_string.put("umgr_rcode_unbind_device_failure", "解除绑定失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_device_binded", "设备已经被解绑");
            zh_rCN_ZalreLor_string.put("umgr_rcode_third_unbind_error", "解绑第三方帐户失败");

            // Shared dialog button texts for this package.
            zh_rCN_ZalreLor_string.put("umgr_modify_success", "修改成功");
            zh_rCN_ZalreLor_string.put("uac_dialog_cancel", "取消");
            zh_rCN_ZalreLor_string.put("uac_dialog_ok", "确认");
            
            // Game assistant texts; the phone and mail entries below each take one string
            // argument.
            zh_rCN_ZalreLor_string.put("umgr_gameassist_forum", "论坛");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_info", "个人信息");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_gift", "礼包");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_message", "消息");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_account_tip", "帐户信息");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_phone", "绑定手机号码:%s");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_mail", "绑定邮箱:%s");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_phone_tip", "绑定手机号码可以通过手机号码登录找回密码");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_manage_tip", "密码管理");
            // As in the first table, the leading space in these values is stored and returned with
            // the text.
            zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_url_tip", " 密码管理或修改密码功能请登录：");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_url", " passport.accounts.example");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_switch_account", " 切换帐户");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_developing", " 功能正在开发中");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_upgrade", " 手机号码绑定");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_input_phone", " 手机号码：");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_code_tip", "验证码：");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_get_code", "获取验证码");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_tip", "输入密码：");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_confirm_pwd_tip", "确认密码：");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_submi", "确认");
            zh_rCN_ZalreLor_string.put("umgr_gameassist_bind_phone_tip", "您的账户没有绑定手机号，请尽快绑定手机号码");
            zh_rCN_ZalreLor_string.put("uac_logout_succeed", "退出成功");
            zh_rCN_ZalreLor_string.put("uac_cancal", "取消");
            zh_rCN_ZalreLor_string.put("uac_yes", "确认");
            // One-tap registration texts using this table's account name.
            zh_rCN_ZalreLor_string.put("umgr_title_activate", "一键注册");
            zh_rCN_ZalreLor_string.put("umgr_activate_clause", "一键注册将发送验证短信，短信费由运营商收取。");
            zh_rCN_ZalreLor_string.put("umgr_activate_phone_present_format", "手机号%s已注册，点击“手动注册”，您可以重新注册不同的手机号，或者您也可以使用当前已注册的号码直接登录酷云帐号！");
            zh_rCN_ZalreLor_string.put("uac_dialog_other", "手动注册");
            zh_rCN_ZalreLor_string.put("uac_dialog_activate", "一键注册");

            // Third-party login texts; the positional %1$s entries take their first argument
            // whatever the argument count.
            zh_rCN_ZalreLor_string.put("umgr_third_login_qihoo", "360");
            zh_rCN_ZalreLor_string.put("umgr_third_login_and_bind", "登录并绑定%1$s帐号");
            zh_rCN_ZalreLor_string.put("umgr_third_bind_title", "帐号绑定");
            zh_rCN_ZalreLor_string.put("umgr_third_bind_message", "系统检测到您的%1$s帐号首次使用云服务，如果您之前有使注册统一帐户使用过云服务，建议您绑定统一帐户继续使用原有数据");
            zh_rCN_ZalreLor_string.put("umgr_third_bind_cancel", "不绑定");
            zh_rCN_ZalreLor_string.put("umgr_third_bind_ensure", "现在就去绑定");
            // Equal to the put a few lines above, so this entry keeps the same value.
            zh_rCN_ZalreLor_string.put("umgr_third_login_and_bind", "登录并绑定%1$s帐号");
            zh_rCN_ZalreLor_string.put("umgr_third_login_jump_submit", "没有酷云帐户，直接360登录");
            zh_rCN_ZalreLor_string.put("umgr_third_login_qihoo_tip", "使用360帐户登录");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_image_captcha_hint", "请输入验证码");
            zh_rCN_ZalreLor_string.put("umgr_third_login_coolyun_btn_tip", "登录酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_third_login_coolyun_tip", "使用酷云帐户登录");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_account_hint", "请输入手机号/邮箱/用户名");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_password_hint", "请输入密码");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_top_title", "360帐号登录");
            zh_rCN_ZalreLor_string.put("umgr_third_login_qihoo_btn_tip", "登录360帐户");
            zh_rCN_ZalreLor_string.put("umgr_coolaccount", "酷云帐户");
            // Count fragments again, with no specifier; the caller places any number between them.
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_pwd_error_first", "密码错误，今天还有");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_pwd_error_last", "次登录机会");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_error_captcha", "验证码错误，请重新输入");
            zh_rCN_ZalreLor_string.put("qihoo_accounts_login_error_active_email", "登录失败，请先激活登录邮箱");

            zh_rCN_ZalreLor_string.put("umgr_third_login_bind_coolyun_btn_tip", "登录并绑定酷云帐户");
            zh_rCN_ZalreLor_string.put("umgr_rcode_activatecode_error", "验证码错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_mail_used", "邮箱已经被使用");
            zh_rCN_ZalreLor_string.put("umgr_rumgr_uid_illigel", "非法的UID");
            zh_rCN_ZalreLor_string.put("umgr_rcode_email_illigel", "非法的邮箱地址");
            zh_rCN_ZalreLor_string.put("umgr_rcode_imei_illigel", "非法的IMEI号");
            zh_rCN_ZalreLor_string.put("umgr_rcode_ccid_illigel", "非法的CCID号");
            zh_rCN_ZalreLor_string.put("umgr_rcode_account_illigel", "帐号不合法");
            zh_rCN_ZalreLor_string.put("umgr_rcode_contains_invalid_character", "包含非法字符");
            zh_rCN_ZalreLor_string.put("umgr_rcode_get_360shadow_error", "系统错误");
            zh_rCN_ZalreLor_string.put("umgr_rcode_refresh_360token_error", "刷新360token失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_notify_360_error", "通知360绑定关系失败");
            zh_rCN_ZalreLor_string.put("umgr_rcode_account_not_bind_qihoo", "该账户未绑定奇虎账户");
            zh_rCN_ZalreLor_string.put("umgr_360_name", "360账号");
            zh_rCN_ZalreLor_string.put("umgr_rcode_easyactivate_error_manually", "注册验证失败，请手动获取验证码");

            zh_rCN_ZalreLor_string.put("umgr_title_findpwd_360", "找回360账户密码");
            zh_rCN_ZalreLor_string.put("umgr_agree_clause_with", "及");
            zh_rCN_ZalreLor_string.put("umgr_agree_clause_licens", "软件许可隐私协议");
            zh_rCN_ZalreLor_string.put("umgr_login_joinuserplan", "参与");
            zh_rCN_ZalreLor_string.put("umgr_login_userplan", "用户体验改善计划");
            zh_rCN_ZalreLor_string.put("umgr_login_licens_title", "软件使用许可协议");
            zh_rCN_ZalreLor_string.put("umgr_login_userplan_title", "用户体验改进计划");
            zh_rCN_ZalreLor_string.put("umgr_rcode_check360password_error_error", "校验360密码失败");
            zh_rCN_ZalreLor_string.put("umgr_change_account_tip", "使用系统账号登录");
            // Three positional string arguments are needed here as well; fewer make String.format
            // throw.
            zh_rCN_ZalreLor_string.put("umgr_change_account_msg", "检测到您正在使用%1$s账号：%2$s,是否使用此账号登录%3$s");
            zh_rCN_ZalreLor_string.put("umgr_change_use_new", "换个账户");
            zh_rCN_ZalreLor_string.put("umgr_change_use_old", "确认使用");
            // The first of these two short keys holds this table's account name, which is what
            // sets it apart from the first table's value under the same key.
            zh_rCN_ZalreLor_string.put("qiku", "酷云");
            zh_rCN_ZalreLor_string.put("360", "360");
            // SDK logout dialog texts for this package.
            zh_rCN_ZalreLor_string.put("uac_sdk_logout_title", "退出登录");
            zh_rCN_ZalreLor_string.put("uac_sdk_logout_msg", "您的%s应用将退出，不影响其他应用的登陆状态");
            zh_rCN_ZalreLor_string.put("uac_sdk_logout_logout", "确认退出");
            zh_rCN_ZalreLor_string.put("uac_sdk_logout_switch", "换个账号");
            zh_rCN_ZalreLor_string.put("uac_sdk_logout_cancel", "取消");

        }
        
        // Runs last in the static block so that configured replacements overwrite the built-in
        // texts just put; run earlier, the built-in puts would replace the configured values. The
        // static block runs once per class initialization, so later changes to the config are not
        // reread.
        loadPrivateConfig();
	}

	
	/**
	 * Returns the text for key, or null when the key is empty or no table has it. It reads the
	 * table chosen by Config.PKGNAME first, then zh_rCN_string. Example: under the first package
	 * name with no overrides, getString("uac_dialog_ok") returns that table's value. Under a
	 * package name matching neither check, only zh_rCN_string is read, and it holds just the
	 * override entries.
	 */
	public static String getString(final String key) {
		// Returns before either map is touched, so an empty key never reaches a lookup.
		if(TextUtils.isEmpty(key)){
			return null;
		}
        // Stays null when Config.PKGNAME matches neither package name, which sends the lookup
        // straight to the fallback below.
        String value = null;
        if(TextUtils.equal(Config.PKGNAME, "com.qiku.android.cloudsync")){
            value =  (String) zh_rCN_string.get(key);
        }else if(TextUtils.equal(Config.PKGNAME, "com.android.coolwind")){
            value =  (String)zh_rCN_ZalreLor_string.get(key);
        }
        
        // When the chosen table gives no text, the lookup retries in zh_rCN_string. Under the
        // first package name this reads the same table a second time and yields the same result.
        if(TextUtils.isEmpty(value)){
            value =  (String)zh_rCN_string.get(key);
        }
            
		// Null when nothing matched. getString(key, objects) hands this value to String.format
		// without a check.
		return value;
	}
	
	
	/**
	 * Reads the uacConfig resource as a JSON array and applies each entry whose operation is
	 * replaceStr. Example: [{"operation":"replaceStr","key":"uac_dialog_ok","str":"OK"}] writes OK
	 * under uac_dialog_ok into both tables, so getString("uac_dialog_ok") returns OK under either
	 * package name.
	 */
	@SuppressWarnings("unchecked")
	private static void loadPrivateConfig(){
		// Called from the static block, so this resource read happens during class initialization,
		// on whichever thread first uses L10NString.
		String config = CustomResourceMgmt.get(ContextUtils.getContext()).getString("uacConfig");
		// With no config text the tables keep only their built-in entries and nothing is parsed.
		if(!TextUtils.isEmpty(config)){
			JSONObject jsonObject = null;
			try {
				// The config must be a top-level array. Any other text makes this throw
				// JSONException, which is caught below and leaves every table as it was.
				JSONArray array = new JSONArray(config);
				for(int i=0;i<array.length();i++){
					// A non-object element or an entry without an operation field throws out of
					// the loop. The entries after it are skipped, while those already applied stay
					// in the tables.
					jsonObject = array.getJSONObject(i);
					// Entries are applied in array order, so when two replaceStr entries name the
					// same key, the later one is the value that stays.
					if(TextUtils.equal(jsonObject.getString("operation"), REPLACETEXT)){
						doReplceStr(jsonObject);
					}
				}
			} catch (JSONException e) {
				// The failure is only logged as a warning; class initialization carries on, and
				// lookups work with whatever was applied before the failure.
				LOG.w(TAG, "loadPrivateConfig error : "+e);
			}
		}
	}

	/**
	 * Writes one override into both tables, so it takes effect whichever table getString chooses.
	 * A missing key or str field throws inside the try and is caught here. Only that entry is then
	 * skipped, and loadPrivateConfig goes on with the next element.
	 */
	private static void doReplceStr(JSONObject object){
		try {
			String key = object.getString("key");
			String value = object.getString("str");
			zh_rCN_string.put(key, value);
			zh_rCN_ZalreLor_string.put(key, value);
		} catch (Exception e) {
			LOG.w(TAG, "doExecute error : ", e);
		}
	}
	
	/**
	 * Looks up the format text with getString(key) and fills it with the arguments, using the
	 * locale captured at class load. The key must resolve, because a null format makes
	 * String.format throw NullPointerException. Example: umgr_change_account_msg with arguments a,
	 * b and c places them in its three positional slots; with only a and b, String.format throws
	 * MissingFormatArgumentException.
	 */
	public static String getString(final String key, final Object... objects) {
		String format = getString(key);
		// Arguments are matched to specifiers by String.format: %s accepts any object, %d needs an
		// integral number, and unused arguments are ignored.
		return String.format(locale, format, objects);
	}
}
