package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单结果：订单号、实际支付渠道、拉起支付的参数
 */
public class OrderInfo_Schema extends ABSIO {

    public String OrderID;

    // 实际的支付渠道，如 Paytype_Schema.PAY_CHANNEL_WEIXIN_WAP；没有时为 null
    public Integer payChannel;

    public String PayParam;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("OrderID")) {
            OrderID = obj.getString("OrderID");
        }
        if (obj.has("PayChannel")) {
            payChannel = obj.getInt("PayChannel");
        }
        if (obj.has("PayParam")) {
            PayParam = obj.getString("PayParam");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("OrderID", OrderID);
        obj.put("PayChannel", payChannel);
        obj.put("PayParam", PayParam);
        return obj;
    }
}
