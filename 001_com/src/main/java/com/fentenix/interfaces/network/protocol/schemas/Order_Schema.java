package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单：交易号、应用与商品名、计价点及可用的支付方式
 */
public class Order_Schema extends ABSIO {

    public String TransID;

    public String AppName;

    public String WaresName;

    public Feeinfo_Schema Feeinfo;

    public Paytype_Schema[] PaytypeList;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("TransID")) {
            TransID = obj.getString("TransID");
        }
        if (obj.has("AppName")) {
            AppName = obj.getString("AppName");
        }
        if (obj.has("WaresName")) {
            WaresName = obj.getString("WaresName");
        }
        if (obj.has("Feeinfo")) {
            Feeinfo = (Feeinfo_Schema) ABSIO.decodeSchema(Feeinfo_Schema.class, obj.getJSONObject("Feeinfo"));
        }
        if (obj.has("PaytypeList")) {
            PaytypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "PaytypeList", obj);
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("TransID", TransID);
        obj.put("AppName", AppName);
        obj.put("WaresName", WaresName);
        if (Feeinfo != null) {
            obj.put("Feeinfo", Feeinfo.writeTo(new JSONObject()));
        }
        return obj;
    }
}
