package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户资源：ResrcType 10 为余额（分），20 为绑定的银行卡列表
 */
public class Resource_Schema extends ABSIO {

    public int ResrcType;

    public String ResrcInfo;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("ResrcType")) {
            ResrcType = obj.getInt("ResrcType");
        }
        if (obj.has("ResrcInfo")) {
            ResrcInfo = obj.getString("ResrcInfo");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("ResrcType", ResrcType);
        obj.put("ResrcInfo", ResrcInfo);
        return obj;
    }
}
