package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import org.json.JSONObject;

/**
 * 金币商店网页调用的接口，对象名"GoldStoreWebView"
 *
 * <p>The page passes a gift as JSON, {"giftid":"","name":"","type":"","icon":""}. Calls arrive on a
 * WebView thread and are handed to the callback on the main thread.</p>
 */
public class GoldStoreJavascriptInterface {

    /**
     * What the store page asks the native side to do.
     */
    public interface JsCallback {
        /** 兑换商品 */
        void onExchangeGift(ExchangeRequest2 info);

        /** 打开商品详情 */
        void onOpenGiftDetail(ExchangeRequest2 info);

        /** 刷新金币数 */
        void onRefreshGold();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private JsCallback callback;

    public GoldStoreJavascriptInterface(Context context) {
        this.context = context;
    }

    public void setJSCallback(JsCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void exchangeGift(String json) {
        SupportLogger.info("GoldStoreJavascriptInterface", "exchangeGift: ", json);
        final ExchangeRequest2 info = parseGift(json);
        if (null == info) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onExchangeGift(info);
                }
            }
        });
    }

    @JavascriptInterface
    public void openGiftDetail(String json) {
        SupportLogger.info("GoldStoreJavascriptInterface", "openGiftDetail: ", json);
        final ExchangeRequest2 info = parseGift(json);
        if (null == info) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onOpenGiftDetail(info);
                }
            }
        });
    }

    @JavascriptInterface
    public void refreshGold() {
        SupportLogger.info("GoldStoreJavascriptInterface", "refreshGold");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onRefreshGold();
                }
            }
        });
    }

    /**
     * @return the gift, or null when the text is not a gift with an id
     */
    private static ExchangeRequest2 parseGift(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            String giftId = jo.optString("giftid", "");
            if (TextUtils.isEmpty(giftId)) {
                return null;
            }
            return ExchangeRequest2.create(giftId, jo.optString("name", ""), jo.optString("type", ""),
                    jo.optString("icon", ""));
        } catch (Throwable e) {
            SupportLogger.error("GoldStoreJavascriptInterface", "parse gift error!", e);
        }
        return null;
    }
}
