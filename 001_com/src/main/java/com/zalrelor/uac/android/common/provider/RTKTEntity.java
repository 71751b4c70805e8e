/*
 * Holds a record of user, password, uid, rtkt, login source, input account, Q and T, and converts
 * it to and from a JSON string. parse builds an instance from a body, toString writes one back
 * with empty fields left out, and valid checks an instance before use. toString never writes the
 * password itself: a set pwd becomes "...", so parse(toString()) yields "..." as the password.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RTKTEntity {
    private static final String TAG = "RTKTEntity";
    
    /**
     * All fields start null and change only through the constructor or the setters; nothing checks
     * them until valid is called.
     */
    private String user = null;
    private String pwd = null;
    private String uid = null;
    private String rtkt = null;
    private String loginsource = null;
    private String inputaccount = null;
    private String Q = null;
    private String T = null;
    
    /**
     * Stores every argument exactly as given, null included, with no trimming or checking.
     */
    public RTKTEntity(String user, String pwd, String uid, String rtkt, String loginsource, String inputaccount, String Q, String T) {
        this.user = user;
        this.pwd = pwd;
        this.uid = uid;
        this.rtkt = rtkt;
        this.loginsource = loginsource;
        this.inputaccount = inputaccount;
        this.Q = Q;
        this.T = T;
    }
    
    /**
     * Returns null for an empty body, for invalid JSON, or when any of the five keys other than pwd,
     * Q and T is missing, since getString throws on an absent key. pwd, Q and T, which toString
     * leaves out when empty, read as empty. Every other error is logged and also yields null.
     */
    public static RTKTEntity parse(String body) {
        try {
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            
            JSONObject json = new JSONObject(body);

            String user = json.getString("user");
            String pwd = json.optString("pwd");
            String uid = json.getString("uid");
            String rtkt = json.getString("rtkt");
            String loginsource = json.getString("loginsource");
            String inputaccount = json.getString("inputaccount");
            String Q = json.optString("Q");
            String T = json.optString("T");

            return new RTKTEntity(user, pwd, uid, rtkt, loginsource, inputaccount, Q, T);
        } catch (JSONException e) {
            LOG.e(TAG, "parse json failed(JSONException)", e);
        } catch (Throwable e) {
            LOG.e(TAG, "parse json failed(Throwable)", e);
        }

        return null;
    }
    
    /**
     * A null entity gives false without calling any getter. Otherwise uid, rtkt, login source,
     * input account and user must each make TextUtils.empty return false. pwd, Q and T are not
     * consulted, so an entity with none of those three set can still pass.
     */
    public static boolean valid(RTKTEntity rtkt) {
        return (null == rtkt ? false : !TextUtils.empty(rtkt.getUID())
                && !TextUtils.empty(rtkt.getRTKT())
                && !TextUtils.empty(rtkt.getLoginSource())
                && !TextUtils.empty(rtkt.getInputAccount())
                && !TextUtils.empty(rtkt.getUser()));
    }
    
    public String getUser() {
        return user;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    public String getPwd() {
        return pwd;
    }
    
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUID() {
        return uid;
    }
    
    public void setUID(String uid) {
        this.uid = uid;
    }
    
    public String getRTKT() {
        return rtkt;
    }
    
    public void setRTKT(String rtkt) {
        this.rtkt = rtkt;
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
     * Each field sits in its own try, so a failed put is logged and the remaining fields are still
     * written. A key is left out whenever TextUtils.isEmpty reports its field empty. An entity
     * whose uid tests empty thus serializes to JSON without "uid", which parse turns into null
     * because it reads uid with getString.
     */
    public String toString() {
        JSONObject payload = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.user)) {
                payload.put("user", this.user);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put user(" + this.user + ") failed(JSONException)", e);
        }
        try {
            // Only whether a password is set survives here; the value written is always the fixed
            // text "...", never the stored pwd.
            if (!TextUtils.isEmpty(this.pwd)) {
                payload.put("pwd", "...");
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put pwd(...) failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.uid)) {
                payload.put("uid", this.uid);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put uid(" + this.uid + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.rtkt)) {
                payload.put("rtkt", this.rtkt);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put rtkt(" + this.rtkt + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.loginsource)) {
                payload.put("loginsource", this.loginsource);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put loginsource(" + this.loginsource + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.inputaccount)) {
                payload.put("inputaccount", this.inputaccount);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put inputaccount(" + this.inputaccount + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.Q)) {
                payload.put("Q", this.Q);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put Q(" + this.Q + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(this.T)) {
                payload.put("T", this.T);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put T(" + this.T + ") failed(JSONException)", e);
        }
        
        return payload.toString();
    }
}
