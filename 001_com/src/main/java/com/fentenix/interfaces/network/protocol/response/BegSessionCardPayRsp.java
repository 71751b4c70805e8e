/*
 * Parses the reply to the card-payment session request, turning its Body object into schema
 * instances exposed through getters. AccountInfo and OrderInfo are required; User, RechrTypeList
 * and ClientCfg are read only when present. Parsing stops at the first JSONException, which is
 * printed, and every field after the failing one stays null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BegSessionCardPayRsp extends Response {
	private final String logTag=BegSessionCardPayRsp.class.getSimpleName();
	/**
	 * These fields are public and can be read directly as well as through the getters.
	 */
	public Account_Schema				AccountInfo;
	public Order_Schema					OrderInfo;
	public Paytype_Schema[]				RechrTypeList;
	public Param_Schema[]				ParamList;
	public ClientCfg_Schema	    		clientCfg;
	public User_Schema                  userInfo;
	/**
	 * A missing Body leaves every field null. If AccountInfo or OrderInfo is absent, getJSONObject
	 * throws before the optional entries are read, so a reply without account info also yields no
	 * order, user, pay types or config.
	 */
	@Override 
	public void bodyReadFrom(JSONObject json)
	{
        if(json == null)
            return;
        if(!json.has("Body")){
            return;
        }
        try {
            json = json.getJSONObject("Body");
            Logger.debug("body :"+json.toString());
            if (json == null)
                return;
            // 账户信息格式
            JSONObject jo = json.getJSONObject("AccountInfo");
            this.AccountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class,
                    jo);
            // 订单信息
            jo = json.getJSONObject("OrderInfo");
            this.OrderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class,
                    jo);
            
            if(json.has("User"))
            {
                jo = json.getJSONObject("User");
                this.userInfo = (User_Schema)ABSIO.decodeSchema(User_Schema.class,
                        jo);
            }
            // 充值方式表
            if(json.has("RechrTypeList"))
            {
                // decodeSchemaArray is given the parent object and the key, and its result is cast
                // to the array type.
                this.RechrTypeList = (Paytype_Schema[]) ABSIO
                        .decodeSchemaArray(Paytype_Schema.class,
                                "RechrTypeList", json);
            }
            // 客户端配置信息
            if(json.has("ClientCfg"))
            {
                this.clientCfg = (ClientCfg_Schema) ABSIO
                        .decodeSchema(ClientCfg_Schema.class,
                                json.getJSONObject("ClientCfg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}
	
	/**
	 * 账户信息
	 * 
	 * @return
	 */
	public Account_Schema getAccountInfo()
	{
		return this.AccountInfo;
	}
	
	/**
	 * 订单信息
	 * 
	 * @return
	 */
	public Order_Schema getOrderInfo()
	{
		return this.OrderInfo;
	}
	
	/**
	 * 获取配置信息
	 * @return
	 */
    public Param_Schema[] getParamList() 
    {
        // bodyReadFrom does not fill ParamList, so this returns null unless the public field is
        // set elsewhere.
        return ParamList;
    }
    
    public ClientCfg_Schema getClientCfg() {
        return clientCfg;
    }

    public User_Schema getUserInfo() {
        return userInfo;
    }

    
}
