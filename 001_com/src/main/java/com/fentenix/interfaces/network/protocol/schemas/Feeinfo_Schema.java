package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计价点：编号、名称、价格（分）
 */
public class Feeinfo_Schema extends ABSIO {

    public String FeeID;

    public String FeeName;

    public int Price;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("FeeID")) {
            FeeID = obj.getString("FeeID");
        }
        if (obj.has("FeeName")) {
            FeeName = obj.getString("FeeName");
        }
        if (obj.has("Price")) {
            Price = obj.getInt("Price");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("FeeID", FeeID);
        obj.put("FeeName", FeeName);
        obj.put("Price", Price);
        return obj;
    }
}
