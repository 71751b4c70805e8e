/*
 * Parses an order placement reply, reading only Body.PayOrderInfo and decoding it into an
 * OrderInfo_Schema.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.OrderInfo_Schema;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class OrderRsp extends Response {

    private final String logTag=OrderRsp.class.getSimpleName();
    // 下单信息
    private OrderInfo_Schema orderInfo;

    @Override
    public void bodyReadFrom(JSONObject json)
    {
        // The whole reply is logged at debug level before parsing.
        if(json != null)
            Logger.debug("json :"+json.toString());
        if(json == null)
            return;

        // Any Exception, not only JSONException, is printed and swallowed. A reply without Body or
        // PayOrderInfo leaves orderInfo as it was, which is null on a new object.
        try {
            if(!json.has("Body"))
                return;
            json = json.getJSONObject("Body");
            if (json.has("PayOrderInfo")) {
                JSONObject jo = json.getJSONObject("PayOrderInfo");
                setOrderInfo((OrderInfo_Schema) ABSIO.decodeSchema(
                        OrderInfo_Schema.class, jo));
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    public OrderInfo_Schema getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo_Schema orderInfo) {
        this.orderInfo = orderInfo;
    }



}
