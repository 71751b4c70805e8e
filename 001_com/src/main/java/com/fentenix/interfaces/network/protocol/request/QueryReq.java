/*
 * Builds a payment query request whose body holds only the order id.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryReq extends Request{
	String 	orderId;
	public QueryReq(String orderId)
	{
		this.orderId=orderId;
	}
	@Override
	protected final JSONObject buildBody(JSONObject jObject)
	{
        if(jObject == null)
            return null;
        JSONObject json = new JSONObject();
        try {
            // A null orderId makes put remove the key, leaving Body empty. A JSONException is only
            // printed, and the request is then sent without Body.
            json.put("OrderID", orderId);
            jObject.put(bodyKey, json);
            Logger.debug("QueryReq:" + jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
	}

}
