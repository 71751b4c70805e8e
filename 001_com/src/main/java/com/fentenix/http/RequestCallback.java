/*
 * Callback contract for a request: before sending, on error, on result, and when waiting stops.
 */
package com.fentenix.http;

import org.json.JSONObject;

public interface RequestCallback {
    // 请求发出之前
    void onPreExecute();

    void onError(JSONObject error);

    void onPostExeute(JSONObject result);

    // 不再等待结果（如关闭进度框、停止查询）
    void dismissPD();
}
