/*
 * Holds a ticket record of uid, tkt, account, login source, input account, Q and T, and converts
 * it to and from JSON. parse needs all seven keys, toString writes them back, and valid checks the
 * five fields other than Q and T. toString is not read-only: it replaces empty Q, T, login source
 * and input account with a single space in the fields themselves. After toString, those getters
 * can therefore return " " where they returned null before.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TKTEntity {
    private static final String TAG = "TKTEntity";
    
    private String uid = null;
    private String tkt = null;
    private String account = null;
    private String loginsource = null;
    private String inputaccount = null;
    private String Q = null;
    private String T = null;
    
    public TKTEntity(String uid, String tkt, String account, String loginsource, String inputaccount, String Q, String T) {
        this.uid = uid;
        this.tkt = tkt;
        this.account = account;
        this.loginsource = loginsource;
        this.inputaccount = inputaccount;
        this.Q = Q;
        this.T = T;
    }

    /**
     * Unlike RTKTEntity.parse, every key including Q and T is read with getString. JSON missing
     * any of the seven keys logs a JSONException and yields null, as do an empty body and invalid
     * JSON. Any other Throwable is logged and also gives null.
     */
    public static TKTEntity parse(String body) {
        try {
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            
            JSONObject json = new JSONObject(body);

            String uid = json.getString("uid");
            String tkt = json.getString("tkt");
            String account = json.getString("account");
            String loginsource = json.getString("loginsource");
            String inputaccount = json.getString("inputaccount");
            String Q = json.getString("Q");
            String T = json.getString("T");

            return new TKTEntity(uid, tkt, account, loginsource, inputaccount, Q, T);
        } catch (JSONException e) {
            LOG.e(TAG, "parse json failed(JSONException)", e);
        } catch (Throwable e) {
            LOG.e(TAG, "parse json failed(Throwable)", e);
        }

        return null;
    }
    
    /**
     * Returns false for null before any getter is called. The other five fields must each make
     * TextUtils.empty return false. Q and T are not consulted, so null Q and T alone never make an
     * entity invalid.
     */
    public static boolean valid(TKTEntity tkt) {
        return (null == tkt ? false : !TextUtils.empty(tkt.getTKT())
                && !TextUtils.empty(tkt.getLoginSource())
                && !TextUtils.empty(tkt.getACCOUNT())
                && !TextUtils.empty(tkt.getInputAccount())
                && !TextUtils.empty(tkt.getUID()));
    }
    
    public String getACCOUNT() {
        return account;
    }
    
    public void setACCOUNT(String account) {
        this.account = account;
    }
    
    public String getUID() {
        return uid;
    }
    
    public void setUID(String uid) {
        this.uid = uid;
    }
    
    public String getTKT() {
        return tkt;
    }
    
    public void setTKT(String tkt) {
        this.tkt = tkt;
    }
    
    public String getLoginSource() {
        return loginsource;
    }
    
    public void setLoginSource(String loginsource) {
        this.loginsource = loginsource;
    }
    
    public String getInputAccount() {
        return inputaccount;
    }
    
    public void setInputAccount(String inputaccount) {
        this.inputaccount = inputaccount;
    }
    
    public String getQ() {
        return Q;
    }
    
    public void setQ(String Q) {
        this.Q = Q;
    }
    
    public String getT() {
        return T;
    }
    
    public void setT(String T) {
        this.T = T;
    }
    
    /**
     * uid, tkt and account are written only when non-empty, so an entity lacking one of them
     * serializes to JSON that parse rejects with null. The four keys after them use a
     * fill-then-put pattern instead.
     */
    public String toString() {
        JSONObject payload = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.uid)) {
                payload.put("uid", this.uid);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put uid(" + this.uid + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.tkt)) {
                payload.put("tkt", this.tkt);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put tkt(" + this.tkt + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.account)) {
                payload.put("account", this.account);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put account(" + this.account + ") failed(JSONException)", e);
        }
        try {
            // The space is stored in the field, not only in the output. After this call getQ
            // returns " " instead of null or "", and the following test decides on the space alone
            // whether Q is written.
            if (TextUtils.isEmpty(this.Q)) {
                this.Q = " ";
            }
            if (!TextUtils.isEmpty(this.Q)) {
                payload.put("Q", this.Q);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put Q(" + this.Q + ") failed(JSONException)", e);
        }
        try {
            if (TextUtils.isEmpty(this.T)) {
                this.T = " ";
            }
            if (!TextUtils.isEmpty(this.T)) {
                payload.put("T", this.T);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put T(" + this.T + ") failed(JSONException)", e);
        }
        try {
            // loginsource gets the same substitution as Q and T, and inputaccount below does too.
            // Each sits in its own try, so a JSONException in an earlier block does not stop it.
            if (TextUtils.isEmpty(this.loginsource)) {
                this.loginsource = " ";
            }
            if (!TextUtils.isEmpty(this.loginsource)) {
                payload.put("loginsource", this.loginsource);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put loginsource(" + this.loginsource + ") failed(JSONException)", e);
        }
        try {
            if (TextUtils.isEmpty(this.inputaccount)) {
                this.inputaccount = " ";
            }
            if (!TextUtils.isEmpty(this.inputaccount)) {
                payload.put("inputaccount", this.inputaccount);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put inputaccount(" + this.inputaccount + ") failed(JSONException)", e);
        }
        
        return payload.toString();
    }
}
