package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器为本次会话确认的用户：登录名、用户号、登录令牌、凭证及其有效期
 */
public class User_Schema extends ABSIO {

    public String LoginName;

    public String UserID;

    public String token;

    public String Voucher;

    public long VoExpire;

    public long TExpire;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("LoginName")) {
            LoginName = obj.getString("LoginName");
        }
        if (obj.has("UserID")) {
            UserID = obj.getString("UserID");
        }
        if (obj.has("Token")) {
            token = obj.getString("Token");
        }
        if (obj.has("Voucher")) {
            Voucher = obj.getString("Voucher");
        }
        if (obj.has("VoExpire")) {
            VoExpire = obj.getLong("VoExpire");
        }
        if (obj.has("TExpire")) {
            TExpire = obj.getLong("TExpire");
        }
    }

    // 不写出令牌与凭证
    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("LoginName", LoginName);
        obj.put("UserID", UserID);
        return obj;
    }
}
