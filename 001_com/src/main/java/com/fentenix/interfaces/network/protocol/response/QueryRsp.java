/*
 * Parses the reply to a payment query. The signature and result code come from Body.PayOrderInfo,
 * the order and account are decoded as schemas, and the resource list is taken from the decoded
 * account. Each section is optional and read in order. A JSONException stops parsing, so only the
 * sections read before it are set.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRsp extends Response {

	String 							appRespSign;
	Account_Schema					accountInfo;
	Order_Schema					orderInfo;
	public Paytype_Schema[]			RechrTypeList;
	/**
	 * Stays 0 when PayOrderInfo or PayResult is absent, so 0 cannot be told apart from a missing
	 * result.
	 */
	int 							payResult;
	Resource_Schema[]				resrcList;
	
	@Override
	public void bodyReadFrom(JSONObject json)
	{
        if(json == null)
            return;
        try {
            if(!json.has("Body"))
                return;
            json = json.getJSONObject("Body");
            if (json.has("PayOrderInfo")) {
                JSONObject jo = json
                        .getJSONObject("PayOrderInfo");
                if(jo != null) {
                    if (jo.has("AppRespSign")) {
                        appRespSign = jo.getString("AppRespSign");
                    }
                    if (jo.has("PayResult")) {
                        // getInt also accepts a numeric string and throws JSONException for a
                        // non-numeric value.
                        payResult = jo.getInt("PayResult");
                    }
                }
            }
            if (json.has("OrderInfo") && json.getJSONObject("OrderInfo") != null) {
                orderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class,json.getJSONObject("OrderInfo"));
            }
            if(json.has("AccountInfo"))
            {
                JSONObject jo = json.getJSONObject("AccountInfo");
                accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class,jo);
                // resrcList points to the same array as the account's ResrcList. A reply without
                // AccountInfo leaves both null on a new object.
                if(accountInfo != null)
                    resrcList =  accountInfo.ResrcList;
            }
            // 充值列表
            if(json.has("RechrTypeList"))
            {
                RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", json);
            }
            if(json.has("View")) {
                json.getJSONObject("View");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

	}
	
	public Resource_Schema[] getResrcList(){
		return resrcList;
	}


	public String getAppRespSign(){
		return appRespSign;
	}
	
	public int getPayResult(){ 
		return payResult;
	}

	/**
	 * 账户信息
	 * 
	 * @return
	 */
	public Account_Schema getAccountInfo()
	{
		return accountInfo;
	}
	
	/**
	 * 订单信息
	 * 
	 * @return
	 */
	public Order_Schema getOrderInfo()
	{
		return orderInfo;
	}
	
	/**
	 * 充值帐号类型列表
	 * 
	 * @return
	 */
	public Paytype_Schema[] getChargeTypeList()
	{
		// Returns the same array as the public RechrTypeList field, null when the reply had no
		// RechrTypeList.
		return RechrTypeList;
	}
	
}
