package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台参数：名称与值
 */
public class Param_Schema extends ABSIO {

    public String ParamName;

    public String ParamValue;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("ParamName")) {
            ParamName = obj.getString("ParamName");
        }
        if (obj.has("ParamValue")) {
            ParamValue = obj.getString("ParamValue");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("ParamName", ParamName);
        obj.put("ParamValue", ParamValue);
        return obj;
    }
}
