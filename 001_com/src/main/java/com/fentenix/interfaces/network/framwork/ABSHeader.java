/*
 * Builds and parses the common header fields of a JSON protocol message. writeTo copies platform,
 * device, locale, version and SDK fields into an object the caller supplies, and readFrom copies
 * the server's fields back into this instance. PlatID, DeviceType and Version are static, so a
 * value read from any response replaces it for every header used afterwards in the process.
 * RetCode starts at RETCODE_NETWORK_EXCEPTION and changes only when a response with RetCode is
 * read, so a request that got no reply still reports -1.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求头部分
 */
public class ABSHeader extends ABSIO {
    // HTTPCode的返回码
    public static final int RETCODE_NETWORK_EXCEPTION = -1;
	public static final int SUCCESS = 0;
	// 客户端编号
    public static int PlatID = 10000;
	// 设备类型
	public static int DeviceType = 100;
	// 设备操作系统类型
	public int OsType = 1;
	// 设备号
	public String TerminalID = null;
	// 设备的接入类型
	public String ACID = "999";

	// 版本号
	public static String Version = "1.0.0-360";
	// SDK版本号
	public static String Version_SDK = "1.0.0-360_2";
	// token
	public String TokenID = "";
	// 错误返回码, (返回)
	public int RetCode = RETCODE_NETWORK_EXCEPTION;
	// 返回的错误信息描述
	public String ErrMsg = "";

	// 国家
	public String mCountry = "CHN";
	// 语言
	public String mLang = "CHS";
	// 币种
	public String mCurrency = "RMB";
	
	// sdk类型，固定值
	public String SDKType_values = "1001";

	// --------------------消息头中字段的关键字名称
	public static String Plat_ID = "PlatID";
	public static String Cmd_ID = "CmdID";
	public static String Device_Type = "DeviceType";
	public static String Os_Type = "OsType";
	public static String Terminal_ID = "TerminalID";
	public static String AC_ID = "ACID";

	public static String VERSION = "Version";
    public static String VERSION_SDK = "Version_SDK";
	public static String Token_ID = "TokenID";
	public static String Ret_Code = "RetCode";
	public static String Err_Msg = "ErrMsg";

	public static String Country = "Country";
	public static String Lang = "Lang";
	public static String Currency = "Currency";

	public static String APP_ID = "AppID";

	public static String SDKType_key = "SDKType";

	public ABSHeader() {
	}

	/**
	 * Returns the object it was given, or null for null input. The terminal id comes from
	 * DeviceUtils and ACID is written as the fixed 999, so this instance's TerminalID and ACID
	 * fields are not what is sent.
	 */
	@Override
	public JSONObject writeTo(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		json.put(Plat_ID, PlatID);
		json.put(Device_Type, DeviceType);
		json.put(Os_Type, OsType);
		json.put(Terminal_ID, DeviceUtils.getTerminalId());
		json.put(AC_ID, "999");
		// TokenID is sent only when non-empty; the empty default leaves the key out entirely.
		if (!TextUtils.isEmpty(TokenID)) {
			json.put(Token_ID, TokenID);
		}
		json.put(Country, mCountry);
		json.put(Lang, mLang);
		json.put(Currency, mCurrency);

		json.put(VERSION, Version);
		json.put(VERSION_SDK, Version_SDK);
		json.put(SDKType_key, SDKType_values);

		json.put(APP_ID, DeviceInfo.getInstance().extra);
		return json;
	}

	/**
	 * Every key is optional, and an absent key keeps the current value. The casts expect JSON
	 * integers and strings; another type, such as a Long from a large number, throws
	 * ClassCastException, which the JSONException signature does not cover.
	 */
	@Override
	public void readFrom(JSONObject json) throws JSONException {
         if(json == null)
            return;

        if(json.has(Plat_ID))
            PlatID = (Integer) json.get(Plat_ID);

        if(json.has(Device_Type))
            DeviceType = (Integer)json.get(Device_Type);

        if(json.has(Os_Type))
            OsType = (Integer)json.get(Os_Type);

        if(json.has(Terminal_ID))
            TerminalID = (String)json.get(Terminal_ID);

        if(json.has(AC_ID))
            ACID = (String)json.get(AC_ID);

        if(json.has(VERSION))
            Version = (String)json.get(VERSION);

        if(json.has(Ret_Code))
            RetCode = (Integer)json.get(Ret_Code);

        if(json.has(Err_Msg))
            ErrMsg = (String)json.get(Err_Msg);
	}
}
