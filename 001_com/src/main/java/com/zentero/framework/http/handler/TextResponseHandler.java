/*
 * Reads the whole response body as a string with the handler's charset, logs it, and passes it to
 * onText, which does nothing unless overridden.
 */
package com.zentero.framework.http.handler;

import com.zentero.framework.Logger;
import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class TextResponseHandler extends BaseResponseHandler {

    private static final String TAG = "TextResponseHandler";

    public TextResponseHandler() {

    }

    /**
     * 指定charset。
     */
    public TextResponseHandler(String charset) {
        // The charset is stored by BaseResponseHandler and used by getEntityString.
        super(charset);
    }

    public String parseText(Header[] headers, HttpEntity entity) {
        String result = getEntityString(entity);
        // Logs the entire body text, however large.
        Logger.info(TAG, result);
        return result;
    }

    /**
     * 文本回调
     * 
     * @param headers
     * @param text
     */
    public void onText(Header[] headers, String text) {

    }

    @Override
    public void onFailed(int failedStatus) {

    }

    @Override
    public Object processResponse(Header[] headers, HttpEntity entity) {
        return parseText(headers, entity);
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {
        onText(headers, (String) data);
    }

}
