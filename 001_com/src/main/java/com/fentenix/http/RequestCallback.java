package com.fentenix.http;

import org.json.JSONObject;

public interface RequestCallback {
    void onError(JSONObject error);

    void onPostExeute(JSONObject result);
}
