package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端配置：配置版本及其参数
 */
public class ClientCfg_Schema extends ABSIO {

    public String CfgVersion;

    public Param_Schema[] ParamList;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("CfgVersion")) {
            CfgVersion = obj.getString("CfgVersion");
        }
        if (obj.has("ParamList")) {
            ParamList = (Param_Schema[]) ABSIO.decodeSchemaArray(Param_Schema.class, "ParamList", obj);
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("CfgVersion", CfgVersion);
        return obj;
    }
}
