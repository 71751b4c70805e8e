/*
 * Describes one payment type entry decoded from a JSON object through the readFrom override of
 * ABSIO. Each field is filled only when its key is present, so a missing key keeps the current
 * value, which starts as zero or null for the declared fields.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Paytype_Schema extends ABSIO {

    public int PayType;

    public String PayTypeDesc;

    public int Discount;

    public int RechrRate;

    public int IfSplit;

    public int Minpayfee;

    public int MaxPayFee;

    /**
     * readFrom never sets fastPayIndex, so it stays zero unless other code assigns it.
     */
    public int fastPayIndex = 0;
    public int reqPayPwd = 0;

    /**
     * 103 is the same child channel value that WeixinWapPayActivity requires before it opens a
     * payment url.
     */
    public static final int PAY_ACCOUNT_WEIXIN_PAY = 403;
    public static final int PAY_CHANNEL_WEIXIN_WAP = 103;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        // A null object leaves every field unchanged instead of throwing.
        if (obj == null)
            return;
        if (obj.has("PayType")) {
            PayType = obj.getInt("PayType");
        }
        if (obj.has("PayTypeDesc")) {
            PayTypeDesc = obj.getString("PayTypeDesc");
        }
        if (obj.has("Discount")) {
            Discount = obj.getInt("Discount");
        }
        if (obj.has("RechrRate")) {
            RechrRate = obj.getInt("RechrRate");
        }
        if (obj.has("IfSplit")) {
            IfSplit = obj.getInt("IfSplit");
        }
        if (obj.has("Minpayfee")) {
            Minpayfee = obj.getInt("Minpayfee");
        }
        // JSON keys match case-sensitively, so this field is filled only from the key spelled
        // Maxpayfee, not one spelled like the field.
        if (obj.has("Maxpayfee")) {
            MaxPayFee = obj.getInt("Maxpayfee");
        }
        if (obj.has("")) {
            reqPayPwd = obj.getInt("");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) {
        if (obj == null)
            return null;
        return null;
    }
}
