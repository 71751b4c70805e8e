package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户：登录名、账户号、资源（余额、绑定卡）、免密额度、账户类型与状态
 */
public class Account_Schema extends ABSIO {

    public String LoginName;

    public String AccountID;

    public Resource_Schema[] ResrcList;

    // 免密支付额度（分）
    public int NoPwdLimit;

    public String AccountType;

    public int AStatus;

    public String tips;

    public Paytype_Schema[] RechrTypeList;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("LoginName")) {
            LoginName = obj.getString("LoginName");
        }
        if (obj.has("AccountID")) {
            AccountID = obj.getString("AccountID");
        }
        if (obj.has("ResrcList")) {
            ResrcList = (Resource_Schema[]) ABSIO.decodeSchemaArray(Resource_Schema.class, "ResrcList", obj);
        }
        if (obj.has("NoPwdLimit")) {
            NoPwdLimit = obj.getInt("NoPwdLimit");
        }
        if (obj.has("AccountType")) {
            AccountType = obj.getString("AccountType");
        }
        if (obj.has("AStatus")) {
            AStatus = obj.getInt("AStatus");
        }
        if (obj.has("Tips")) {
            tips = obj.getString("Tips");
        }
        if (obj.has("RechrTypeList")) {
            RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", obj);
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        obj.put("LoginName", LoginName);
        obj.put("AccountID", AccountID);
        obj.put("NoPwdLimit", NoPwdLimit);
        obj.put("AccountType", AccountType);
        obj.put("AStatus", AStatus);
        obj.put("Tips", tips);
        return obj;
    }
}
