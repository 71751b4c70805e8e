/*
 * Builds signed, encrypted parameter sets for an account API and sends them asynchronously for
 * login, phone registration, SMS codes, account checks, phone binding and user-info lookup, and
 * also builds a browser login-jump URL. Each private builder fills a map, signs it through
 * GetSigSign and the native getSign, adds "sig", then encrypts the serialized set with
 * qucDesEncryptStr into one "parad" field sent beside a clear "from". Handlers parse the JSON
 * body, treat errno "0" as success, copy T and Q cookies from Set-Cookie headers into LoginInfo,
 * and report through LoginCallBack or ResultCallBack. Binding and user-info calls replay those
 * cookies in a Cookie header, so they need cookies from an earlier login or registration.
 */
package com.zentero.framework.login;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.MD5;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.BaseErrorCodes;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.handler.TextResponseHandler;
import com.zentero.framework.Logger;
import com.zentero.framework.util.NoProGuard;
import com.zentero.framework.util.BinaryEncoder;
import com.zentero.framework.util.BitmapScaler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理用户状态相关登录,注册，绑定手机号等操作
 * 
 */
public class UserConnection implements NoProGuard {
	private static final String TAG = "CenUserConnection";

	/**
	 * Used to create each AsyncHttpClient and to read the version and mid values put into the
	 * parameter maps.
	 */
	private Context mContext;

	/**
	 * Sent twice in every request: inside the signed, encrypted parameter set and again in clear
	 * beside "parad".
	 */
	private final static String from = "YOUR_FROM_ID";
	/**
	 * T_COOKIE and Q_COOKIE are used both to find values in Set-Cookie headers, where the parsers
	 * skip exactly two characters past the match, and to rebuild the outgoing Cookie header, so
	 * both prefixes must stay two characters long.
	 */
	private final static String T_COOKIE = "T=";
	private final static String Q_COOKIE = "Q=";
	/**
	 * Ends a cookie value when parsing Set-Cookie, and separates the Q and T parts of the rebuilt
	 * Cookie header.
	 */
	private final static String COOKIE_SPLIT = ";";

	public UserConnection(Context context) {
		mContext = context;
	}

	/**
	 * 为发起登录的post参数加签名.
	 * 
	 * @param str
	 * @return
	 */
	public native String getSign(String str);

	/**
	 * Native transform that qucDesEncryptStr applies to the serialized parameters; its output
	 * bytes are then passed to BinaryEncoder.
	 */
	public native byte[] doSign(byte[] src);

	/**
	 * 获取封装后的参数签名
	 * 
	 * @param param_map
	 * @return
	 */
	public String GetSigSign(HashMap param_map) {
		// Sorting by key makes the signed string independent of HashMap iteration order, so the
		// same parameters give the same input to getSign.
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
				param_map.entrySet());
		Collections.sort(infoIds,
				new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> o1,
							Map.Entry<String, String> o2) {
						// Keys are compared as Strings in natural code-unit order, so uppercase
						// keys sort before lowercase ones.
						return (o1.getKey()).toString().compareTo(o2.getKey());
					}
				});
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<?, ?> item : infoIds) {
			// Pairs are joined with no separator between them: {v=1, from=x} becomes "from=xv=1".
			sb.append(item.getKey()).append("=").append(item.getValue());
		}
		String sigStr = sb.toString();
		String sig_md5 = getSign(sigStr);
		Logger.debug(TAG, "MD5Sign=" + sig_md5);
		return sig_md5;
	}
	
	/**
     * 结果加密
     * 
     * @param String
     *            str
     * @return String
     */
    public String qucDesEncryptStr(String str) {
        // If doSign or the encoder throws, the exception is logged and this empty string is
        // returned, so the request still goes out with an empty "parad".
        String desStr = "";
        try {
        	// getBytes() uses the platform default charset.
        	byte[] enCodeFormat = doSign(str.getBytes());
            desStr = new String(BinaryEncoder.encode(enCodeFormat));
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        return desStr;
    }

	

	/**
	 * The password is sent only as its MD5 hash; "is_keep_alive" and "ignore_captcha" are fixed at
	 * "1".
	 */
	private RequestParams getLoginParam(String userName, String password) {
		HashMap param_map = new HashMap();
		param_map.put("method", "UserIntf.login");
		param_map.put("v", BitmapScaler.getVersion(mContext));
		param_map.put("from", from);
		param_map.put("format", "json");
		param_map.put("username", userName);
		param_map.put("password", MD5.getMD5(password));
		param_map.put("is_keep_alive", "1");
		param_map.put("ignore_captcha", "1");

		// The signature is computed before "sig" is added, so it never covers itself; the server
		// must rebuild the same sorted key=value string to check it.
		String sig_md5 = GetSigSign(param_map);
		RequestParams params = new RequestParams(param_map);
		params.put("sig", sig_md5);
		RequestParams postParams = new RequestParams();
		// The whole signed set, sig included, travels only inside this encrypted field.
		postParams.put("parad", qucDesEncryptStr(params.toString()));
		postParams.put("from", from);
		return postParams;
	}

	/**
	 * http网络请求登录
	 * 
	 * @param userName
	 * @param password
	 * @param textHandler
	 */
	public void login(String userName, String password,
			final TextResponseHandler textHandler) {
		// Hands the raw response to the caller's handler with no JSON or cookie parsing, unlike
		// the callback overload below.
		final RequestParams params=getLoginParam(userName, password);
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		client.request("https://passport.example/api.php?", params,
				textHandler);
	}

	/**
	 * 登录，结果通过回调返回
	 * @param userName 用户名
	 * @param password 密码
	 * @param callBack 返回回调类
	 */
	public void login(final String userName,String password,final LoginCallBack callBack) {
		final RequestParams params=getLoginParam(userName, password);;
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		client.request("https://passport.example/api.php?", params,
				new TextResponseHandler() {
					@Override
					public void onText(Header[] headers, String content) {
						Logger.debug(TAG, "content = " + content);
						// A fresh LoginInfo per response; logName comes from the argument, and the
						// other fields are filled only on the success path.
						LoginInfo info=new LoginInfo();
						info.logName=userName;
						// Default message for a body that is not JSON, lacks errno, or has errno
						// other than "0" with no errmsg.
						String errorStr = "获取数据错误";
						try {
							JSONObject json = new JSONObject(content);
							String errmsg = json.optString("errmsg");
							// A non-empty errmsg replaces the default message. Below, getString
							// throws JSONException if errno is missing, which ends in onError with
							// GENERIC_ERROR.
							if (!"".equals(errmsg)) {
								errorStr = errmsg;
							}
							// 判断网络数据是否成功返回。
							if (json != null
									&& json.getString("errno").equals("0")) {
								// 拿到相应的headers，找到里面有没有set-Cookie相关的信息
								for (int i = 0; i < headers.length; i++) {
									Header header = headers[i];
									String name = header.getName();
									String value = header.getValue();
									Logger.debug(TAG, "headers.name = " + name);
									// Names are matched case-insensitively. Each Set-Cookie header
									// sets at most one of tCookie or qCookie, with T checked
									// first, and a later header overwrites an earlier value.
									if (name.toLowerCase().equals("set-cookie")) {
										int TCookieIndex = value.indexOf(T_COOKIE);
										if(TCookieIndex>=0){
											// The value runs from just after "T=" to the next ";":
											// for "T=abc; path=/" the index is 0 and substring(2,
											// 5) gives "abc".
											info.tCookie = value.substring(TCookieIndex+2,
													value.indexOf(COOKIE_SPLIT,
															TCookieIndex));
											Logger.debug(TAG, "--------tCookie set");
										}else if(value.indexOf(Q_COOKIE)>=0){
											int QCookieIndex = value.indexOf(Q_COOKIE);
											info.qCookie = value.substring(QCookieIndex+2,
													value.indexOf(COOKIE_SPLIT,
													QCookieIndex));
											Logger.debug(TAG, "--------qCookie set");
										}
									}
								}
								// getJSONObject throws if "user" is absent, which leads to
								// onError; qid and rd use optString, so missing fields become
								// empty strings.
								JSONObject json2 = json.getJSONObject("user");
								String qid = json2.optString("qid");
								String rd = json2.optString("rd");
								info.qid=qid;
								info.rd = rd;
								callBack.onSucess(info);
								return;
							}
						} catch (JSONException e) {
							Logger.e(TAG, "JSONException", e);
						}
						// Reached on every non-success path inside onText: parse errors, a missing
						// errno, or errno other than "0".
						callBack.onError(ErrorCodes.GENERIC_ERROR, errorStr);
					}

					@Override
					public void onFailed(int stateCode) {
						// Transport failure: the client's state code is passed on unchanged, with
						// a message from stateToMsg.
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	
	}

	/**
	 * 获取注册的参数
	 * @param userName
	 * @param password
	 * @param secondNum
	 * @return
	 */
	private RequestParams getRegistParams(String userName,String password,String secondNum) {
		// Same build, sign and encrypt steps as the login parameters, here with the SMS code as
		// "smscode", the device mid and an MD5-hashed password.
		HashMap paramMap = new HashMap();
		paramMap.put("method", "CommonAccount.register");
		paramMap.put("v", BitmapScaler.getVersion(mContext));
		paramMap.put("from", from);
		paramMap.put("format", "json");
		paramMap.put("account", userName);
		paramMap.put("type", "2");
		paramMap.put("password", MD5.getMD5(password));
		paramMap.put("is_keep_alive", "1");
		paramMap.put("smscode", secondNum);
		paramMap.put("mid", BitmapScaler.getMid(mContext));
		String sig_md5 = GetSigSign(paramMap);
		RequestParams params = new RequestParams(paramMap);
		params.put("sig", sig_md5);
		RequestParams postParams = new RequestParams();
		postParams.put("parad", qucDesEncryptStr(params.toString()));
		postParams.put("from", from);
		return postParams;
	} 
	
	/**
	 * 使用手机号注册
	 * @param userName
	 * @param password
	 * @param secondNum
	 * @param callBack
	 */
	public void registByPhone(final String userName,String password,
			String secondNum, final LoginCallBack callBack) {
		final RequestParams params=getRegistParams(userName, password, secondNum);
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		client.request("https://passport.example/api.php?", params,
				new TextResponseHandler() {
					@Override
					public void onText(Header[] headers, String content) {
						// Cookies and messages are handled as in the callback login.
						LoginInfo info=new LoginInfo();
						info.logName=userName;
						String errorStr = "获取数据错误";
						try {
							JSONObject json = new JSONObject(content);
							String errmsg = json.optString("errmsg");
							if (!"".equals(errmsg)) {
								errorStr = errmsg;
							}
							// 判断网络数据是否成功返回。
							if (json != null
									&& json.getString("errno").equals("0")) {
								// 拿到相应的headers，找到里面有没有set-Cookie相关的信息
								for (int i = 0; i < headers.length; i++) {
									Header header = headers[i];
									String name = header.getName();
									String value = header.getValue();
									Logger.debug(TAG, "headers.name = " + name);
									if (name.toLowerCase().equals("set-cookie")) {
										int TCookieIndex = value.indexOf(T_COOKIE);
										if(TCookieIndex>=0){
											info.tCookie = value.substring(TCookieIndex+2,
											value.indexOf(COOKIE_SPLIT,
													TCookieIndex));
											Logger.debug(TAG, "--------tCookie set");
										}else if(value.indexOf(Q_COOKIE)>=0){
											int QCookieIndex = value.indexOf(Q_COOKIE);
											info.qCookie = value.substring(QCookieIndex+2,
											value.indexOf(COOKIE_SPLIT,
													QCookieIndex));
											Logger.debug(TAG, "--------qCookie set");
										}
									}
								}
								// Registration reads qid from "data" with getString, so a missing
								// qid turns the whole response into onError; rd is left unset.
								JSONObject data = json.getJSONObject("data");
								info.qid = data.getString("qid");
								callBack.onSucess(info);
								return;
							}
						} catch (JSONException e) {
							Logger.e(TAG, "JSONException", e);
						}
						callBack.onError(ErrorCodes.GENERIC_ERROR, errorStr);
					}

					@Override
					public void onFailed(int stateCode) {
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	
	}

	/**
	 * 获取到的错误信息
	 * 
	 * @param stateCode
	 * @return
	 */
	private String stateToMsg(int stateCode) {
		// Codes not matched below, such as 0, 1 or 9, keep this generic network-failure message.
		String errMsg = "网络错误，获取数据失败";
		if (stateCode == 2) {
			errMsg = "网络数据读写异常";
		} else if (stateCode == 3) {
			errMsg = "网络连接超时";
		} else if (stateCode == 5) {
			errMsg = "网络未知错误";
		} else if (stateCode == 4) {
			errMsg = "网络异常，请切换到net接入点重试";
		} else if (stateCode == -1) {
			errMsg = "网络任务已经被取消";
		} else if (stateCode == 6) {
			errMsg = "安全验证未通过，请检查手机时间是否正确，网络接入点是否为net";
		} else if (stateCode == 7) {
			errMsg = "网络环境异常，请检查网络";
		} else if (stateCode == 8) {
			errMsg = "服务器返回异常";
		}
		return errMsg;
	}
	
	/**
	 * 获取发送注册验证码的参数
	 * @param userName
	 * @return
	 */
	private RequestParams getSmsParams(String userName) {
		// No password here; the request carries the account, "condition" and the device mid.
		HashMap paramMap = new HashMap();
		paramMap.put("method", "CommonAccount.sendSmsCode");
		paramMap.put("v", BitmapScaler.getVersion(mContext));
		paramMap.put("from", from);
		paramMap.put("format", "json");
		paramMap.put("account", userName);
		paramMap.put("condition", "2");
		paramMap.put("mid", BitmapScaler.getMid(mContext));
		
		String sig_md5 = GetSigSign(paramMap);
		RequestParams params = new RequestParams(paramMap);
		params.put("sig", sig_md5);
		Logger.debug(TAG, "getRegistParams = " + params.toString());
		RequestParams postParams = new RequestParams();
		postParams.put("parad", qucDesEncryptStr(params.toString()));
		postParams.put("from", from);
		return postParams;
		
	} 
	
	/**
	 * 发送短信验证码
	 * @param userName
	 * @param callBack
	 */
	public void sendSmsCode(String userName,final ResultCallBack callBack) {
		final RequestParams params=getSmsParams(userName);
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		client.request("https://passport.example/api.php?", params,
				new TextResponseHandler() {
					@Override
					public void onText(Header[] headers, String content) {
						Logger.debug(TAG, "content = " + content);
						String errorStr = "获取数据错误";
						try {
							JSONObject json = new JSONObject(content);
							String errmsg = json.optString("errmsg");
							if (!"".equals(errmsg)) {
								errorStr = errmsg;
							}
							// 判断网络数据是否成功返回。
							if (json != null
									&& json.getString("errno").equals("0")) {
								// Success carries no data; only errno "0" is checked.
								callBack.onSucess();
								return;
							}
						} catch (JSONException e) {
							Logger.e(TAG, "JSONException", e);
						}
						callBack.onError(ErrorCodes.GENERIC_ERROR, errorStr);
					}

					@Override
					public void onFailed(int stateCode) {
						Logger.debug(TAG, "stateCode = " + stateCode);
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	
	}
	
	
	/**
	 * 检查账号是否存在
	 * @param userName
	 * @param callBack
	 */
	public void checkAccountExist(String userName, final ResultCallBack callBack) {
		// onSucess fires on errno "0" alone and the body is not read further, so the caller learns
		// only what errno reports.
		final RequestParams params=getCheckAccountParam(userName);
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		client.request("https://passport.example/api.php?", params,
				new TextResponseHandler() {
					@Override
					public void onText(Header[] headers, String content) {
						Logger.debug(TAG, "content = " + content);
						String errorStr = "获取数据错误";
						try {
							JSONObject json = new JSONObject(content);
							String errmsg = json.optString("errmsg");
							if (!"".equals(errmsg)) {
								errorStr = errmsg;
							}
							// 判断网络数据是否成功返回。
							if (json != null
									&& json.getString("errno").equals("0")) {
								
								callBack.onSucess();
								return;
							}
						} catch (JSONException e) {
							Logger.e(TAG, "JSONException", e);
						}
						callBack.onError(ErrorCodes.GENERIC_ERROR, errorStr);
					}

					@Override
					public void onFailed(int stateCode) {
						Logger.debug(TAG, "stateCode = " + stateCode);
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	
	}

	/**
	 * 获取是否注册过的参数
	 * @param userName
	 * @return
	 */
	private RequestParams getCheckAccountParam(String userName) {
		// Signed and encrypted like the others; only the account and "type" are specific to this
		// call.
		HashMap paramMap = new HashMap();
		paramMap.put("method", "CommonAccount.checkAccountExist");
		paramMap.put("v", BitmapScaler.getVersion(mContext));
		paramMap.put("from", from);
		paramMap.put("format", "json");
		paramMap.put("account", userName);
		paramMap.put("type", "2");
		String sig_md5 = GetSigSign(paramMap);
		RequestParams params = new RequestParams(paramMap);
		params.put("sig", sig_md5);
		Logger.debug(TAG, "getCheckAccountParam = " + params.toString());
		RequestParams postParams = new RequestParams();
		postParams.put("parad", qucDesEncryptStr(params.toString()));
		postParams.put("from", from);
		return postParams;
	} 
	
	/**
	 * 绑定手机号，使用传入的qcookie和tcookie发起请求
	 * 
	 * @param userName
	 * @param session_id
	 * @param t_cookie
	 * @param q_cookie
	 * @param secondNum
	 * @param callBack
	 */
	public void bindPhone(String userName,String session_id, String t_cookie,String q_cookie,String secondNum,
			final ResultCallBack callBack){
		// session_id goes into the signed "qid" field, while the cookies go only into the Cookie
		// header.
		final RequestParams params=getBindPhoneParam(userName, session_id, secondNum);
		bindPhoneRequest(t_cookie,q_cookie,params,callBack);
		
	}
	
	/**
	 * 绑定手机号
	 * @param userName
	 * @param info
	 * @param secondNum
	 * @param callBack
	 */
	public void bindPhone(String userName,LoginInfo info,String secondNum, final ResultCallBack callBack){
		// Takes qid and both cookies from a LoginInfo filled by a successful login or
		// registration; info must be non-null.
		RequestParams params=getBindPhoneParam(userName, info.qid, secondNum);
		bindPhoneRequest(info.tCookie,info.qCookie,params,callBack);
		
	}
	
	/**
	 * 手机号绑定请求
	 * @param params
	 * @param t_cookie
	 * @param q_cookie
	 * @param callBack
	 */
	private void bindPhoneRequest(String t_cookie,String q_cookie,RequestParams params,final ResultCallBack callBack){
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		Map header=new HashMap();
		// Rebuilds the session cookies as "Q=<q>;T=<t>": q "abc" and t "xyz" give "Q=abc;T=xyz". A
		// null cookie is concatenated as the text "null".
		header.put("Cookie", Q_COOKIE + q_cookie + COOKIE_SPLIT
				+ T_COOKIE + t_cookie);
		// The extra header map is sent with the encrypted params; the reply is judged by errno
		// only, and no cookies are read from it.
		client.requestWithHeaders("https://passport.example/api.php?", header,params,
				new TextResponseHandler() {
					@Override
					public void onText(Header[] headers, String content) {
						Logger.debug(TAG, "content = " + content);
						String errorStr = "获取数据错误";
						try {
							JSONObject json = new JSONObject(content);
							String errmsg = json.optString("errmsg");
							if (!"".equals(errmsg)) {
								errorStr = errmsg;
							}
							// 判断网络数据是否成功返回。
							if (json != null
									&& json.getString("errno").equals("0")) {
								
								callBack.onSucess();
								return;
							}
						} catch (JSONException e) {
							Logger.e(TAG, "JSONException", e);
						}
						callBack.onError(ErrorCodes.GENERIC_ERROR, errorStr);
					}

					@Override
					public void onFailed(int stateCode) {
						Logger.debug(TAG, "stateCode = " + stateCode);
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	}

	/**
	 * 获取手机号绑定的参数
	 * @param userName
	 * @param session_id
	 * @param secondNum
	 * @return
	 */
	private RequestParams getBindPhoneParam(String userName,String session_id,String secondNum) {
		HashMap paramMap = new HashMap();
		// The qid value must match the session the cookies belong to, since both reach the server
		// in one request.
		paramMap.put("method", "CommonAccount.accountBind");
		paramMap.put("v", BitmapScaler.getVersion(mContext));
		paramMap.put("from", from);
		paramMap.put("format", "json");
		paramMap.put("account", userName);
		paramMap.put("qid",session_id);
		paramMap.put("smscode",secondNum);
		paramMap.put("type", "2");
		String sig_md5 = GetSigSign(paramMap);
		RequestParams params = new RequestParams(paramMap);
		params.put("sig", sig_md5);
		Logger.debug(TAG, "getBindPhoneParam = " + params.toString());
		RequestParams postParams = new RequestParams();
		postParams.put("parad", qucDesEncryptStr(params.toString()));
		postParams.put("from", from);
		return postParams;
	} 
	
	
	
	/**
	 * 获取wap免登陆的跳转url
	 * @param destUrl
	 * @param rd
	 * @return
	 */
	public String getWapLoginJumpUrl(String destUrl,String rd) {
		// Returns a URL and sends nothing; the base ends with "?", so getEncodeUrl appends the
		// query string directly.
		String baseUrl = "https://passport.example/api.php?";
		final RequestParams params=getWapLoginJumpParam(destUrl, rd);
		return getEncodeUrl(baseUrl, params);
	}
	
	/**
	 * 对url做encode操作
	 * @param baseUrl
	 * @param params
	 * @return
	 */
	private String getEncodeUrl(String baseUrl, RequestParams params) {
		// With null params or an empty query string, the base URL is returned unchanged.
		String url = baseUrl;
		if (params != null) {
			String paramString = params.toQueryString().trim();
			if (!TextUtils.isEmpty(paramString)) {
				if (!url.endsWith("?") && !url.endsWith("&")) {
					url += url.contains("?") ? "&" : "?";
				}
				url += paramString;
			}
		}
		return url;
	}
	
	/**
	 * 获取wap登录的参数
	 * @param destUrl
	 * @param rd
	 * @return
	 */
	private RequestParams getWapLoginJumpParam(String destUrl,String rd) {
		// Unlike the other builders there is no "format" field, and the values are URL-encoded
		// through getEncode before encryption.
		HashMap paramMap = new HashMap();
		paramMap.put("method", "CommonAccount.loginToBrowser");
		paramMap.put("v", BitmapScaler.getVersion(mContext));
		paramMap.put("from", from);
		paramMap.put("destUrl",destUrl);
		paramMap.put("rd",rd);
		String sig_md5 = GetSigSign(paramMap);
		RequestParams params = new RequestParams(paramMap);
		params.put("sig", sig_md5);
		Logger.debug(TAG, "getWapLoginJumpParam = " + params.toString());
        // Encoding happens after signing, so the signature covers the raw destUrl and rd, not
        // their encoded forms.
        String encodeStr = getEncode(params);
        Logger.debug(TAG, "encodeStr = " + encodeStr);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        RequestParams postParams = new RequestParams();
        // The encrypted, encoded set becomes "parad", then getEncodeUrl turns these post params
        // into a query string.
        postParams.put("parad", qucDesEncryptStr(encodeStr));
        postParams.put("from", from);
        return postParams;
	}
	
	/**
	 * Replaces each value with its UTF-8 URL encoding and turns the "+" that URLEncoder uses for
	 * spaces into "%20": "a b+c" becomes "a%20b%2Bc", because a literal "+" is already "%2B"
	 * before the replace. Putting a new value under an existing key keeps LinkedHashMap insertion
	 * order and is not a structural change, so the loop can continue.
	 */
	public String getEncode(RequestParams baseParams) {
        LinkedHashMap<String, String> params = baseParams.getParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            Logger.e(TAG, "value = " + value);
            try {
                params.put(key, URLEncoder.encode(value, "UTF-8").replace(
                        "+", "%20"));
                Logger.e(TAG,
                        "value URLEncoder= "
                                + URLEncoder.encode(value, "UTF-8").replace(
                                        "+", "%20"));
            } catch (UnsupportedEncodingException e) {
                Logger.e(TAG, "UnsupportedEncodingException", e);
            }
        }

        return baseParams.toString();
    }
	
	/**
	 * 通过cookie去获取所需要的rd
	 * @param info
	 */
	public void requestForUserRD(LoginInfo info,final LoginCallBack callBack){
		// Needs tCookie and qCookie from an earlier login or registration; the reply yields a new
		// LoginInfo holding qid and rd.
		RequestParams params=getUserRdParam();
		getUserRDRequest(info.tCookie, info.qCookie, params, callBack);
	}
	
	/**
	 * 获取rd请求
	 * @param tCookie
	 * @param qCookie
	 * @param params
	 * @param callBack
	 */
	private void getUserRDRequest(String tCookie,String qCookie,RequestParams params,final LoginCallBack callBack){
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		Map header=new HashMap();
		// The same "Q=<q>;T=<t>" header as in bindPhoneRequest; the request itself names no user,
		// so the cookies identify the session.
		header.put("Cookie", Q_COOKIE + qCookie + COOKIE_SPLIT
				+ T_COOKIE + tCookie);
		client.requestWithHeaders("https://passport.example/api.php?", header, params,
				new TextResponseHandler() {
					@Override
					public void onText(Header[] headers, String content) {
						Logger.debug(TAG, "content = " + content);
						// This LoginInfo gets no logName; only qid, rd and any cookies in this
						// response are set.
						LoginInfo info=new LoginInfo();
						String errorStr = "获取数据错误";
						try {
							JSONObject json = new JSONObject(content);
							String errmsg = json.optString("errmsg");
							if (!"".equals(errmsg)) {
								errorStr = errmsg;
							}
							// 判断网络数据是否成功返回。
							if (json != null
									&& json.getString("errno").equals("0")) {
								// 拿到相应的headers，找到里面有没有set-Cookie相关的信息
								for (int i = 0; i < headers.length; i++) {
									Header header = headers[i];
									String name = header.getName();
									String value = header.getValue();
									Logger.debug(TAG, "headers.name = " + name);
									if (name.toLowerCase().equals("set-cookie")) {
										// Cookies are parsed exactly as after login, so fresh T
										// and Q values in the reply replace nothing in the
										// caller's old LoginInfo.
										int TCookieIndex = value.indexOf(T_COOKIE);
										if(TCookieIndex>=0){
											info.tCookie = value.substring(TCookieIndex+2,
													value.indexOf(COOKIE_SPLIT,
															TCookieIndex));
											Logger.debug(TAG, "--------tCookie set");
										}else if(value.indexOf(Q_COOKIE)>=0){
											int QCookieIndex = value.indexOf(Q_COOKIE);
											info.qCookie = value.substring(QCookieIndex+2,
													value.indexOf(COOKIE_SPLIT,
													QCookieIndex));
											Logger.debug(TAG, "--------qCookie set");
										}
									}
								}
								// Reads qid and rd from "data", not from "user" as login does; a
								// missing "data" object leads to onError.
								JSONObject json2 = json.getJSONObject("data");
								String qid = json2.optString("qid");
								String rd = json2.optString("rd");
								info.qid=qid;
								info.rd = rd;
								callBack.onSucess(info);
								return;
							}
						} catch (JSONException e) {
							Logger.e(TAG, "JSONException", e);
						}
						callBack.onError(ErrorCodes.GENERIC_ERROR, errorStr);
					}

					@Override
					public void onFailed(int stateCode) {
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	}
	
	/**
	 * 获取rd的参数
	 * @return
	 */
	private RequestParams getUserRdParam() {
		// Holds only the common fields.
		HashMap paramMap = new HashMap();
		paramMap.put("method", "CommonAccount.getUserInfo");
		paramMap.put("v", BitmapScaler.getVersion(mContext));
		paramMap.put("from", from);
		paramMap.put("format", "json");
		String sig_md5 = GetSigSign(paramMap);
		RequestParams params = new RequestParams(paramMap);
		params.put("sig", sig_md5);
		Logger.debug(TAG, "getUserRdParam = " + params.toString());
		RequestParams postParams = new RequestParams();
		postParams.put("parad", qucDesEncryptStr(params.toString()));
		postParams.put("from", from);
		return postParams;
	} 

	/**
	 * GENERIC_ERROR (11) marks responses that arrived but failed to parse or had errno other than
	 * "0"; transport failures pass the client's state code instead.
	 */
	public class ErrorCodes extends BaseErrorCodes {
		public static final int GENERIC_ERROR = 11;
	}

	/**
	 * onSucess gets the LoginInfo built from the response; onError gets GENERIC_ERROR or a
	 * transport state code, plus a message.
	 */
	public interface LoginCallBack extends NoProGuard {
		public void onSucess(LoginInfo info);

		public void onError(int errno, String errMag);
	}

	/**
	 * Used by calls whose success carries no data; errors follow the same codes as LoginCallBack.
	 */
	public interface ResultCallBack extends NoProGuard {
		public void onSucess();

		public void onError(int errno, String errMag);
	}
}
