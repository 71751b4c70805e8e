/*
 * Parses the body as a JSONObject, returning null after logging when the JSON is malformed.
 * onSuccess(Object) casts the value and forwards it to the typed onSuccess overload, which
 * subclasses override.
 */
package com.zentero.framework.http.handler;

import com.zentero.framework.Logger;
import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理json object的回调接口。
 */
public class JSONObjectResponseHandler extends BaseResponseHandler {

    private static final String TAG = "JSONObjectResponseHandler";

    public JSONObjectResponseHandler() {

    }

    public JSONObjectResponseHandler(String charset) {
        super(charset);
    }

    /**
     * 解析到JSON对象后的回调。若解析失败，参数为null。
     * 
     * @param headers
     * @param jsonObject
     */
    public void onSuccess(Header[] headers, JSONObject jsonObject) {

    }

    @Override
    public void onFailed(int failedStatus) {

    }

    /**
     * The covariant JSONObject return type lets direct callers skip a cast.
     */
    @Override
    public JSONObject processResponse(Header[] headers, HttpEntity entity) {
        JSONObject jsonObject = null;
        try {
            jsonObject = getEntityJSONObject(entity);
        } catch (JSONException e) {
            Logger.printException(TAG, e);
        }
        return jsonObject;
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {
        // The cast selects the JSONObject overload at compile time, so this call does not recurse
        // into onSuccess(Object).
        onSuccess(headers, (JSONObject) data);
    }

}
