/*
 * Base for HTTP request handlers: subclasses implement execute(), can use zip to gzip a UTF-8 JSON
 * body built with Builder, and can use unzip and parse to turn a reply into result state. parse
 * spreads the top-level keys of the reply across rcode, reason, rmsg, bundles (from "list") and a
 * Bundle of the remaining string values. The getString, getInt and getLong methods read that
 * Bundle, while ok and getRcode report the outcome. reset clears the result fields between calls
 * but leaves reason untouched.
 */
package com.zalrelor.uac.android.common.http;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HTTPAgent {
    private static final String TAG = "HTTPAgent";
    
    protected Uri uri = null;
    protected String[] hosts = null;

    /**
     * Starts at 1, so ok() stays false until a parsed reply sets rtncode to 0.
     */
    protected int rcode = 1;
    /**
     * -2 means no reason was received; getRcode prefers any other value.
     */
    protected int reason = -2;
    protected String rmsg = null;
    protected String response = null;
    protected Bundle bundle = null;
    protected List bundles = null;

    public HTTPAgent(Uri uri, String[] hosts) {
        this.uri = uri;
        this.hosts = hosts;
    }

    public abstract void execute();

    protected static byte[] zip(String json) {
        try {
            return ZipUtils.gz(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "gzip failed(UnsupportedEncodingException)", e);
        } catch (Exception e) {
            LOG.e(TAG, "gzip failed(Exception)", e);
        }
        return null;
    }

    public boolean ok() {
        return (0 == rcode);
    }
    
    public int getRcode() {
        // A reason from the reply overrides rcode; e.g. reason 12 with rcode 0 returns 12.
        if (-2 != reason) {
            return reason;
        }
        // Codes 3000 to 3999 collapse to 3000, e.g. 3456 gives 3000; parse already does this for
        // rtncode, and this also covers values set outside parse.
        if ((rcode >= 3000) && (rcode < 4000)) {
            return 3000;
        }
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }

    public Bundle getBundle() {
        return bundle;
    }
    
    public List getBundles() {
        return bundles;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public int getInt(String key) {
        // Missing keys default to "0", so absent values read as 0, while a non-numeric stored
        // value throws NumberFormatException.
        String valueStr = getString(key, "0");
        return Integer.parseInt(valueStr);
    }

    public long getLong(String key) {
        String valueStr = getString(key, "0");
        return Long.parseLong(valueStr);
    }

    private String getString(String key, String defaultValue) {
        return KVUtils.get(bundle, key, defaultValue);
    }

    protected boolean parse(String response) {
        // A null or empty reply sets 3003; every path returns true, so callers must check rcode,
        // not the return value.
        if (TextUtils.isEmpty(response)) {
            LOG.e(TAG, "[response:" + response + "] response is empty");
            rcode = 3003;
            return true;
        }

        try {
            // A fresh Bundle is made first, so after a failure it holds only the keys read before
            // the error.
            bundle = new Bundle();

            JSONObject jo = new JSONObject(response);
            // names() gives null for an empty object, so names.length() then throws and the
            // generic catch sets 3002.
            JSONArray names = jo.names();
            String name = null;
            for (int i = 0; i < names.length(); i++) {
                name = names.getString(i);
                if ("rtncode".equalsIgnoreCase(name)) {
                    // rtncode is read as a string and parsed, so a non-integer value throws and
                    // ends as 3002.
                    rcode = Integer.parseInt(jo.getString(name));
                    if ((rcode >= 3000) && (rcode < 4000)) {
                        rcode = 3000;
                    }
                } else if ("reason".equalsIgnoreCase(name)) {
                    reason = Integer.parseInt(jo.getString(name));
                } else if ("rtnmsg".equalsIgnoreCase(name)) {
                    rmsg = jo.getString(name);
                } else if ("list".equalsIgnoreCase(name)) {
                    bundles = JSONArray2Bundles(jo.getJSONArray(name));
                } else {
                    // Other values are stored in string form, so nested objects and arrays are
                    // kept as JSON text.
                    KVUtils.put(bundle, name, jo.getString(name));
                }
            }

        } catch (JSONException e) {
            LOG.e(TAG, "[response:" + response + "] json parse failed(Exception)", e);
            // Malformed JSON gives 4001; other failures, such as bad integers, give 3002.
            rcode = 4001;
        } catch (Exception e) {
            LOG.e(TAG, "[response:" + response + "] json parse failed(Exception)", e);
            rcode = 3002;
        }

        return true;
    }

    protected String unzip(byte[] response) {
        try {
            return new String(ZipUtils.ungz(response), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "ungzip failed(UnsupportedEncodingException)", e);
        } catch (Exception e) {
            LOG.e(TAG, "ungzip failed(Exception)", e);
        }
        return null;
    }
    
    protected List JSONArray2Bundles(JSONArray array) throws JSONException {
        if(null == array) {
            return null;
        }
        
        List bundles = new ArrayList();
        Bundle bundle = null;
        for(int i = 0; i < array.length(); i ++) {
            bundle = JSONObject2Bundle(array.getJSONObject(i));
            if(null != bundle) {
                bundles.add(bundle);
            }
        }
        return bundles;
    }
    
    protected Bundle JSONObject2Bundle(JSONObject object) throws JSONException {
        if(null == object) {
            return null;
        }

        JSONArray names = object.names();
        String name = null;
        String value = null;
        Bundle bundle = null;
        bundle = new Bundle();
        // The null check makes an empty object yield an empty Bundle rather than an exception.
        for (int j = 0; null != names && j < names.length(); j++) {
            name = names.getString(j);
            value = object.getString(name);
            // Entries with an empty key or an empty value are dropped.
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                KVUtils.put(bundle, name, object.getString(name));
            }
        }
        
        return bundle;
    }

    protected void reset() {
        // reason is not reset here, so a reason from an earlier reply still wins in getRcode.
        rcode = 1;
        rmsg = null;
        response = null;
        bundle = null;
        bundles = null;
    }

    public static class Builder {
        private JSONObject json = null;

        public Builder() {
            json = new JSONObject();
        }

        public Builder append(String key, String value) {
            try {
                // Null or empty values are skipped, so the key is left out; appending the same key
                // again overwrites it.
                if (!TextUtils.isEmpty(value)) {
                    json.put(key, value);
                }
            } catch (JSONException e) {
                LOG.d(TAG, "[key:" + key + "][value:" + value + "] put to json object failed(JSONException): " + e.getMessage());
            }
            return this;
        }

        public String buildJSON() {
            return json.toString();
        }
    }
}
