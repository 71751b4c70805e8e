package com.zalrelor.uac.android.common.ws;

import android.content.Context;

import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;

/**
 * Builds the requests of {@link BasicWsApi}. Each one is a POST to "uac/api/GROUP/ACTION" with a
 * JSON body of the given fields; account, SMS and user calls go to the passport hosts, the OAuth2
 * calls (authorization check, implicit token, auth code) to the open-api hosts. Passwords arrive
 * here already hashed by the caller.
 */
public class RequestBuilder extends ProtocolBuilder {

	public RequestBuilder(Context context) {
		super(context);
	}

	public static RequestBuilder create(Context context) {
		return new RequestBuilder(context);
	}

	/**
	 * A POST of the action with the fields given as name, value, name, value...
	 */
	private HTTPAgent post(String[] hosts, String action, String... fields) {
		HTTPAgent.Builder arg = new HTTPAgent.Builder();
		// The fields are read in name, value pairs. A trailing name without a value is dropped,
		// and a pair whose name is empty is skipped by append.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			append(arg, fields[i], fields[i + 1]);
		}
		// The query, and with it the "t" time, is fixed here. Posting the same agent again sends
		// the same query.
		return new PostAgent(getBuilder(action).build(), hosts, arg.buildJSON());
	}

	private HTTPAgent passport(String action, String... fields) {
		// Account, SMS, user, score, third-party and device calls all go through here.
		return post(Host.Passport.getHosts(), action, fields);
	}

	private HTTPAgent openApi(String action, String... fields) {
		// Only the OAuth2 calls use this host group.
		return post(Host.OpenApi.getHosts(), action, fields);
	}

	/* ----- SMS and activation ----- */

	public HTTPAgent buildGetSMSChannels(String ccid, String imsi, String appId) {
		return passport("uac/api/sms/get_sms_channels", "ccid", ccid, "imsi", imsi, "appid", appId);
	}

	public HTTPAgent buildCheckPresentOnActivate(String ccid, String imsi, String appId) {
		return passport("uac/api/activate/check_present", "ccid", ccid, "imsi", imsi, "appid", appId);
	}

	public HTTPAgent buildPollingOnActivate(String simId, String appId) {
		// Polling sends a sim id, not the ccid and imsi pair that the other activation calls send.
		return passport("uac/api/activate/polling", "simid", simId, "appid", appId);
	}

	/* ----- login and tickets ----- */

	public HTTPAgent buildLogin(String account, String password, String appId) {
		return passport("uac/api/account/login", "account", account, "pwd", password, "appid", appId);
	}

	public HTTPAgent buildRelogin(String uid, String password, String appId) {
		return passport("uac/api/account/relogin", "uid", uid, "pwd", password, "appid", appId);
	}

	public HTTPAgent buildLogin4app(String uid, String rtkt, String appId) {
		return passport("uac/api/account/login4app", "uid", uid, "rtkt", rtkt, "appid", appId);
	}

	public HTTPAgent buildLoginThird(String account, String password, String appId) {
		return passport("uac/api/account/login_third", "account", account, "pwd", password, "appid", appId);
	}

	public HTTPAgent buildCheckPassword(String uid, String account, String password, String appId) {
		return passport("uac/api/account/check_password", "uid", uid, "account", account, "pwd", password,
				"appid", appId);
	}

	public HTTPAgent buildCheckTKT(String uid, String account, String tkt, String appId) {
		return passport("uac/api/account/check_tkt", "uid", uid, "account", account, "tkt", tkt, "appid", appId);
	}

	/**
	 * The token form of the ticket check: an open id and access token instead of uid and TKT.
	 */
	public HTTPAgent buildCheckTKT(String openId, String accessToken, String appId) {
		// This overload is chosen by its three arguments. It posts to "check_token", not
		// "check_tkt".
		return passport("uac/api/account/check_token", "openid", openId, "access_token", accessToken,
				"appid", appId);
	}

	public HTTPAgent buildLogout(String uid, String tkt, String password, String appId) {
		// Logout sends the password as well as the TKT.
		return passport("uac/api/account/logout", "uid", uid, "tkt", tkt, "pwd", password, "appid", appId);
	}

	public HTTPAgent buildGetAppInfo(String appId) {
		return passport("uac/api/app/get_app_info", "appid", appId);
	}

	/**
	 * Arguments here come in the order appId, uid, tkt, unlike most calls. Since all are Strings,
	 * a swapped call still compiles.
	 */
	public HTTPAgent buildGetLoginApp(String appId, String uid, String tkt) {
		return passport("uac/api/app/get_login_app", "appid", appId, "uid", uid, "tkt", tkt);
	}

	/* ----- user information ----- */

	public HTTPAgent buildGetBasicUserInfo(String uid, String tkt, String appId) {
		return passport("uac/api/user/get_basic_info", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildGetDetailUserInfo(String uid, String tkt, String appId) {
		return passport("uac/api/user/get_detail_info", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildUpdateHeadImage(String uid, String tkt, String photoKey, String photoValue,
			String appId) {
		// The name of the image field comes from the caller. An empty photoKey leaves the image
		// out, but the request is still sent.
		return passport("uac/api/user/update_head_image", "uid", uid, "tkt", tkt, photoKey, photoValue,
				"appid", appId);
	}

	public HTTPAgent buildUpdateUserItem(String uid, String tkt, String key, String value, String appId) {
		// The caller names the field. An empty key sends only uid, tkt and appid.
		return passport("uac/api/user/update_user_item", "uid", uid, "tkt", tkt, key, value, "appid", appId);
	}

	/**
	 * appId comes first here as well. The order of the String arguments is not checked.
	 */
	public HTTPAgent buildChangeNickname(String appId, String uid, String tkt, String nickname) {
		return passport("uac/api/user/change_nickname", "appid", appId, "uid", uid, "tkt", tkt,
				"nickname", nickname);
	}

	public HTTPAgent buildSetPwd(String uid, String tkt, String oldPassword, String newPassword, String appId) {
		return passport("uac/api/user/set_pwd", "uid", uid, "tkt", tkt, "oldpwd", oldPassword,
				"newpwd", newPassword, "appid", appId);
	}

	/* ----- register, phone and email ----- */

	public HTTPAgent buildRegisterPhoneGetActivateCode(String phone, String appId) {
		return passport("uac/api/register/phone_get_code", "phone", phone, "appid", appId);
	}

	public HTTPAgent buildRegisterPhone(String phone, String code, String password, String nickname,
			String appId) {
		return passport("uac/api/register/phone", "phone", phone, "code", code, "pwd", password,
				"nickname", nickname, "appid", appId);
	}

	public HTTPAgent buildQuickRegister(String appId) {
		// The body carries only the application id. The device comes from the query parameters.
		return passport("uac/api/register/quick", "appid", appId);
	}

	public HTTPAgent buildForwardPhoneGetActivateCode(String phone, String appId) {
		return passport("uac/api/forward/phone_get_code", "phone", phone, "appid", appId);
	}

	public HTTPAgent buildForwardPhone(String phone, String code, String userId, String password, String appId) {
		return passport("uac/api/forward/phone", "phone", phone, "code", code, "userid", userId,
				"pwd", password, "appid", appId);
	}

	public HTTPAgent buildForwardThird(String tid, String account, String password, String appId) {
		return passport("uac/api/forward/third", "tid", tid, "account", account, "pwd", password,
				"appid", appId);
	}

	public HTTPAgent buildBindPhoneGetActivateCode(String phone, String appId) {
		return passport("uac/api/bind/phone_get_code", "phone", phone, "appid", appId);
	}

	public HTTPAgent buildBindPhone(String phone, String code, String userId, String password, String appId) {
		return passport("uac/api/bind/phone", "phone", phone, "code", code, "userid", userId,
				"pwd", password, "appid", appId);
	}

	public HTTPAgent buildBindEmail(String email, String userId, String password, String appId) {
		return passport("uac/api/bind/email", "email", email, "userid", userId, "pwd", password,
				"appid", appId);
	}

	public HTTPAgent buildFindpwdPhoneGetActivateCode(String phone, String appId) {
		return passport("uac/api/findpwd/phone_get_code", "phone", phone, "appid", appId);
	}

	public HTTPAgent buildFindpwdPhoneSetPwd(String phone, String code, String password, String appId) {
		return passport("uac/api/findpwd/phone_set_pwd", "phone", phone, "code", code, "pwd", password,
				"appid", appId);
	}

	public HTTPAgent buildFindpwdEmail(String email, String appId) {
		return passport("uac/api/findpwd/email", "email", email, "appid", appId);
	}

	/* ----- score ----- */

	public HTTPAgent buildGetTotalScore(String uid, String tkt, String appId) {
		return passport("uac/api/score/get_total", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildGetDetailScoreInfo(String uid, String tkt, String appId) {
		return passport("uac/api/score/get_detail", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildGetExchangeRecords(String uid, String tkt, String appId, String type,
			int pageOffset, int pageSize, int pageNum) {
		// The paging numbers are always sent as decimal strings. For example, pageSize 20 gives
		// "20", and 0 is sent as "0", not left out.
		return passport("uac/api/score/get_exchange_records", "uid", uid, "tkt", tkt, "appid", appId,
				"type", type, "offset", String.valueOf(pageOffset), "pagesize", String.valueOf(pageSize),
				"pagenum", String.valueOf(pageNum));
	}

	public HTTPAgent buildGetConsumeRecords(String uid, String tkt, String appId, String type,
			int pageOffset, int pageSize, int pageNum) {
		return passport("uac/api/score/get_consume_records", "uid", uid, "tkt", tkt, "appid", appId,
				"type", type, "offset", String.valueOf(pageOffset), "pagesize", String.valueOf(pageSize),
				"pagenum", String.valueOf(pageNum));
	}

	/* ----- OAuth2 ----- */

	public HTTPAgent buildCheckAuthorized(String uid, String appId, String scope) {
		// The authorization check sends no TKT; uid, appid and scope are the only body fields.
		return openApi("uac/api/oauth2/check_authorized", "uid", uid, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetTokenImplicit(String uid, String tkt, String appId, String scope) {
		return openApi("uac/api/oauth2/get_token_implicit", "uid", uid, "tkt", tkt, "appid", appId,
				"scope", scope);
	}

	public HTTPAgent buildGetAuthCode(String uid, String tkt, String appId, String scope) {
		return openApi("uac/api/oauth2/get_auth_code", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope);
	}

	/* ----- third-party accounts ----- */

	public HTTPAgent buildThidOauth(String appId, String tappName, String tappId, String ttoken) {
		return passport("uac/api/third/oauth", "appid", appId, "tappname", tappName, "tappid", tappId,
				"ttoken", ttoken);
	}

	public HTTPAgent buildThirdLoginAndCreateTemp(String appId, String tappName, String tappId, String tuid,
			String tnickname, String ttoken) {
		return passport("uac/api/third/login_create_temp", "appid", appId, "tappname", tappName,
				"tappid", tappId, "tuid", tuid, "tnickname", tnickname, "ttoken", ttoken);
	}

	public HTTPAgent buildThidLoginAndBind(String appId, String account, String password, String tappName,
			String tappId, String tuid, String tnickname, String ttoken) {
		return passport("uac/api/third/login_bind", "appid", appId, "account", account, "pwd", password,
				"tappname", tappName, "tappid", tappId, "tuid", tuid, "tnickname", tnickname, "ttoken", ttoken);
	}

	public HTTPAgent buildThidBind(String appId, String uid, String tkt, String tappName, String tappId,
			String ttoken) {
		return passport("uac/api/third/bind", "appid", appId, "uid", uid, "tkt", tkt, "tappname", tappName,
				"tappid", tappId, "ttoken", ttoken);
	}

	public HTTPAgent buildUnBindThird(String appId, String uid, String tkt, String tappName, String tappId) {
		return passport("uac/api/third/unbind", "appid", appId, "uid", uid, "tkt", tkt, "tappname", tappName,
				"tappid", tappId);
	}

	public HTTPAgent buildGetBindInfo(String appId, String uid, String tkt) {
		return passport("uac/api/third/get_bind_info", "appid", appId, "uid", uid, "tkt", tkt);
	}

	public HTTPAgent buildQihooLogin(String appId, String tappName, String tappId, String tuserInfo,
			String isSkip) {
		// isSkip goes to the service as given, since no value is converted here.
		return passport("uac/api/qihoo/login", "appid", appId, "tappname", tappName, "tappid", tappId,
				"tuserinfo", tuserInfo, "isskip", isSkip);
	}

	public HTTPAgent buildQihooBind(String appId, String uid, String tkt, String tappName, String tappId,
			String tuserInfo) {
		return passport("uac/api/qihoo/bind", "appid", appId, "uid", uid, "tkt", tkt, "tappname", tappName,
				"tappid", tappId, "tuserinfo", tuserInfo);
	}

	public HTTPAgent buildloginAndBindQihoo(String appId, String account, String password, String tappName,
			String tappId, String tuserInfo) {
		return passport("uac/api/qihoo/login_bind", "appid", appId, "account", account, "pwd", password,
				"tappname", tappName, "tappid", tappId, "tuserinfo", tuserInfo);
	}

	public HTTPAgent buildGetQihooToken(String appId, String uid, String tkt, String accessToken,
			String tappName) {
		return passport("uac/api/qihoo/get_token", "appid", appId, "uid", uid, "tkt", tkt,
				"access_token", accessToken, "tappname", tappName);
	}

	public HTTPAgent buildRefreshQihooToken(String appId, String uid, String tkt, String accessToken,
			String tappName) {
		return passport("uac/api/qihoo/refresh_token", "appid", appId, "uid", uid, "tkt", tkt,
				"access_token", accessToken, "tappname", tappName);
	}

	/* ----- devices and calls ----- */

	public HTTPAgent buildGetFreeCall(String appId, String uid, String tkt, String type) {
		// The call type is passed through unchanged. An empty type is sent as an empty value.
		return passport("uac/api/device/get_free_call", "appid", appId, "uid", uid, "tkt", tkt, "type", type);
	}

	public HTTPAgent buildGetBindDevice(String appId, String uid, String tkt, String version) {
		return passport("uac/api/device/get_bind_device", "appid", appId, "uid", uid, "tkt", tkt,
				"version", version);
	}

	public HTTPAgent buildUnBindDevice(String appId, String uid, String tkt, String devList, String version) {
		return passport("uac/api/device/unbind_device", "appid", appId, "uid", uid, "tkt", tkt,
				"devlist", devList, "version", version);
	}
}
