/*
 * Builds the card-payment session request. The body carries the CP order, an optional config
 * version and the terminal fields, and authentication never sends a login token. terminalInfo is
 * static, so every instance writes the same terminal data.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;

import org.json.JSONException;
import org.json.JSONObject;

public class BegSessionCardPayReq extends Request {
	private final String logTag2=BegSessionCardPayReq.class.getSimpleName();
	String		cpOrder;
	String		cfgVersion	= null;
	static TerminalInfo_Schema terminalInfo = new TerminalInfo_Schema();
	
	
	/**
	 * A null or empty cfgVersion leaves the field null, and buildBody then leaves out CfgVersion.
	 */
	public BegSessionCardPayReq(String cpOrder,String cfgVersion) {
		this.cpOrder = cpOrder;
		if(!TextUtils.isEmpty(cfgVersion))
		{
			this.cfgVersion = cfgVersion;
		}
	}

	@Override
	protected final JSONObject buildBody(JSONObject jObject)
	{
        if(jObject == null)
            return null;
        JSONObject json = new JSONObject();
        try {

            json.put("CPOrder", cpOrder);

            if (!TextUtils.isEmpty(cfgVersion))
                json.put("CfgVersion", cfgVersion);
            // Terminal fields are written into the same body object, and whatever writeTo returns
            // is stored as Body.
            JSONObject terminalJ = terminalInfo.writeTo(json);
            jObject.put(bodyKey, terminalJ);

        } catch (JSONException e) {
            // The error is only printed, and the request is returned without Body.
            e.printStackTrace();
        }
        return jObject;
	}
	
	/**
	 * Unlike the base version, this does no null check, so null json throws NullPointerException.
	 * put returns the same object, so the result is the request with Auth added.
	 */
	@Override
	protected final JSONObject attachAuth(JSONObject json) throws JSONException {
		AccountBean currentAccount = AccountCacheHelper.getInstance().getCurAccount();
    	String password = "";
    	if (currentAccount != null ){
    		password = currentAccount.getVoucher();
    	}
    	JSONObject js = new JSONObject();
    	if (!TextUtils.isEmpty(password)){
    		js.put("LoginType",2);
    		js.put("LoginName",currentAccount.getLoginName());
    		js.put("PassWord", password);
    		return json.put("Auth", js);
    	}
    	js.put("LoginType", 100);
    	return json.put("Auth", js);
    }

}
