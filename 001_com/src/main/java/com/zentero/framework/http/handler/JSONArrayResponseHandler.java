/*
 * Parses the response body as a JSONArray through the base class and passes the result to
 * onJsonArray, which does nothing unless overridden. On a JSONException it logs the exception and
 * the body text and returns null, so onJsonArray also receives null for malformed input.
 */
package com.zentero.framework.http.handler;

import com.zentero.framework.Logger;
import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 处理json array的回调接口。
 */
public class JSONArrayResponseHandler extends BaseResponseHandler {

    private static final String TAG = "JSONArrayResponseHandler";

    public JSONArrayResponseHandler() {

    }

    /**
     * The charset is handed to BaseResponseHandler for decoding the body.
     */
    public JSONArrayResponseHandler(String charset) {
        super(charset);
    }

    /**
     * 解析到JSON数组后的回调。若解析失败，参数为null。
     * 
     * @param headers
     * @param jsonArray
     */
    public void onJsonArray(Header[] headers, JSONArray jsonArray) {

    }

    @Override
    public void onFailed(int failedStatus) {

    }

    public JSONArray parseJsonArray(Header[] headers, HttpEntity entity) {
        JSONArray jsonArray = null;
        try {
            // Only JSONException is caught; any other exception from reading the entity propagates
            // to the caller.
            jsonArray = getEntityJSONArray(entity);
        } catch (JSONException e) {
            Logger.printException(TAG, e);
            Logger.d(TAG, "wrong json format : " + getEntityString(entity));
        }
        return jsonArray;
    }

    @Override
    public Object processResponse(Header[] headers, HttpEntity entity) {
        return parseJsonArray(headers, entity);
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {
        onJsonArray(headers, (JSONArray) data);
    }

}
