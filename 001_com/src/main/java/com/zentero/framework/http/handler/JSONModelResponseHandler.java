/*
 * Parses the body as a JSONObject and has the subclass's parseModel turn it into a model object.
 * processResponse is final, so subclasses customize only parseModel. A JSONException is logged and
 * yields null, and the default onSuccess and onFailed do nothing.
 */
package com.zentero.framework.http.handler;

import com.zentero.framework.Logger;
import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理json model的回调接口。
 */
public abstract class JSONModelResponseHandler extends BaseResponseHandler {

    private static final String TAG = "JSONModelResponseHandler";

    /**
     * 将解析到的JSON对象转换为模型。
     * 
     * @param headers
     * @param jsonObject
     */
    protected abstract Object parseModel(Header[] headers, JSONObject jsonObject);

    @Override
    public final Object processResponse(Header[] headers, HttpEntity entity) {
        Object bean = null;
        try {
            JSONObject jsonObject = getEntityJSONObject(entity);
            // parseModel is skipped when the JSON fails to parse; exceptions other than
            // JSONException thrown by parseModel propagate.
            bean = parseModel(headers, jsonObject);
        } catch (JSONException e) {
            Logger.printException(TAG, e);
        }
        return bean;
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {

    }

    @Override
    public void onFailed(int failedStatus) {

    }

}
