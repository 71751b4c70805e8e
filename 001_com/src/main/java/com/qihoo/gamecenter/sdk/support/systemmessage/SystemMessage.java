package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一条系统消息
 *
 * <p>From the server as {"id":"","title":"","content":"","hint":"","time":"","detail_url":"",
 * "read":0,"extra":{"share_id":"","slot":""}}.</p>
 */
public class SystemMessage {

    public String id;

    public String title;

    /** 浮窗中显示的内容 */
    public String content;

    /** 列表中展开后显示的说明 */
    public String hint;

    public String time;

    /** 详情页地址，空时没有“查看详情” */
    public String detailUrl;

    /**
     * True only when the server sends "read" as exactly 1; a missing or other value gives false.
     */
    public boolean read = false;

    private final Map<String, String> extras = new HashMap<String, String>();

    /**
     * A null json leaves every field as it was; missing string fields become "".
     */
    public void fromJson(JSONObject json) {
        if (null == json) {
            return;
        }
        id = json.optString("id", "");
        title = json.optString("title", "");
        content = json.optString("content", "");
        hint = json.optString("hint", "");
        time = json.optString("time", "");
        detailUrl = json.optString("detail_url", "");
        read = 1 == json.optInt("read", 0);
        // Extras are replaced, not merged, so a reused object keeps nothing from an earlier
        // message.
        extras.clear();
        JSONObject extra = json.optJSONObject("extra");
        if (null != extra) {
            Iterator keys = extra.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                extras.put(key, extra.optString(key, ""));
            }
        }
    }

    /**
     * @return the extra value, or "" when the message has none under the key
     */
    public String getExtra(String key) {
        String value = extras.get(key);
        // A key stored with an empty value also gives "".
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
