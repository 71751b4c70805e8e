/*
 * Sends a gold-store gift exchange to the server and reports the outcome back on the calling
 * thread. exchange sends items of type "real" to an address dialog and passes every other request
 * to doExchange. doExchange runs requestExchange on a new thread and parses the decrypted reply
 * with ExchangeResult.parse. It then posts to a Handler created on the calling thread, which calls
 * the callback and shows a dialog or toast. The static exchanging flag is shared by all calls, so
 * only one exchange runs at a time.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.goldstore.image.GoldStoreHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.image.ImageLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Exchange奖品请求
 */
public class ExchangeRequest {

    /**
     * Holds a name and value exactly as given; requestExchange uses it to send the sign id as the
     * only form field.
     */
    private static class SimpleNameValuePair implements NameValuePair {
        private String name;
        private String value;

        SimpleNameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * Set by doExchange when it accepts a call and cleared only in the posted result runnable.
     * Until then, any further doExchange call returns false without calling onStart.
     */
    private static boolean exchanging = false;

    /**
     * onStart runs synchronously inside doExchange, before the worker thread starts. onResult runs
     * on the Handler's thread with the parsed result, or with null when the reply was empty or
     * could not be parsed.
     */
    public interface ExchangeCallback {
        void onStart();
        void onResult(ExchangeResult result);
    }

    /**
     * Returns true when the address dialog was shown or a request was started. For type "real",
     * compared ignoring case, no request is sent here and the dialog receives the request instead.
     * A null or empty type falls through to doExchange with null address, name and phone.
     */
    public static boolean exchange(Context context, ExchangeRequest2 exchangeRequest, ExchangeCallback callback) {
        if (null != exchangeRequest && !TextUtils.isEmpty(exchangeRequest.type)) {
            if (0 == exchangeRequest.type.compareToIgnoreCase("real")) {
                GoldStoreHelper.showAddressDialog(context, exchangeRequest);
                return true;
            }
        }

        return doExchange(context, exchangeRequest, null, null, null, callback);
    }


    /**
     * Returns false for a null context or request, or while another exchange is running. Otherwise
     * it returns true at once, before any result exists.
     */
    public static boolean doExchange(Context context, final ExchangeRequest2 exchangeRequest, final String address,
                                      final String name, final String phone, final ExchangeCallback callback) {
        if (context == null || exchangeRequest == null) {
            return false;
        }
        if (exchanging) {
            return false;
        }
        exchanging = true;

        if (callback != null) {
           callback.onStart();
        }

        final Context context2 = context;
        // The Handler binds to the calling thread's Looper, so the result runnable below runs on
        // that thread rather than the worker.
        final  Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ExchangeResult result = ExchangeResult.parse(requestExchange(context2, exchangeRequest.giftId, address, name, phone));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the callback and UI run, so a callback may
                        // start a new exchange.
                        exchanging = false;

                        if (callback != null) {
                            callback.onResult(result);
                        }

                        String noNetworkText = "网络环境不通，请检查后重试！";
                        // errno 0 with resultErrno 0 shows success with the returned code and
                        // notifies listeners. resultErrno 3 shows the failure dialog with an empty
                        // code, and any other resultErrno toasts the server message or the network
                        // text. Top-level errno 4001 asks the user to log in again. For example,
                        // {"errno":0,"data":{"result":{"errno":3}}} opens the failure dialog, and
                        // a null result toasts the network text.
                        if (result != null && result.errno == 0) {
                            if (result.resultErrno == 0) {
                                String code = result.code;
                                GoldStoreHelper.showExchangeResult(context2, true, exchangeRequest, code);
                                ExchangeNotifier.onExchangeSuccess(context2);
                            } else  if (result.resultErrno == 3) {
                                GoldStoreHelper.showExchangeResult(context2, false, exchangeRequest, "");
                            } else {
                                if (!TextUtils.isEmpty(result.resultMessage)) {
                                    ToastUtil.show(context2, result.resultMessage);
                                } else {
                                    ToastUtil.show(context2, noNetworkText);
                                }
                            }
                        } else if (result != null && result.errno == 4001) {
                            String tips = "需要重新登录~";
                            ToastUtil.show(context2, tips);
                        } else {
                            ToastUtil.show(context2, noNetworkText);
                        }
                    }
                });
            }
        }).start();
        return true;
    }


    /**
     * Returns the decrypted reply body, or null when the context is null or giftId is empty. appid
     * and nonce go in the common parameters. The token, gift id, contact fields and SDK version
     * are passed as both parameter lists to the signing call.
     */
    protected static String requestExchange(Context context, String giftId, String address, String name, String phone) {
        if (null == context || TextUtils.isEmpty(giftId)) {
            return null;
        }

        String desKey = RequestParams.getDesKey();

        String url = "https://api.gamebox.360.cn/10/ucenter/tradegift?";

        List<RequestParams.RequestParam> commonParams = new ArrayList<RequestParams.RequestParam>();
        String nonce = RequestParams.getNonce();
        String appid = DisplayUtil.getAppId(context);
        commonParams.add(new RequestParams.RequestParam("appid", appid));
        commonParams.add(new RequestParams.RequestParam("nonce", nonce));
        List<RequestParams.RequestParam> postParams = new ArrayList<RequestParams.RequestParam>();
        String accessToken = AccountInfo.getAccessToken();
        postParams.add(new RequestParams.RequestParam("access_token", accessToken));
        postParams.add(new RequestParams.RequestParam("giftid", giftId));
        postParams.add(new RequestParams.RequestParam("address", ImageLoader.urlEncode(address)));
        postParams.add(new RequestParams.RequestParam("name", ImageLoader.urlEncode(name)));
        postParams.add(new RequestParams.RequestParam("phone", ImageLoader.urlEncode(phone)));
        String sdkver = RequestParams.getSdkVersion();
        postParams.add(new RequestParams.RequestParam("sdkver", sdkver));

        // Returns the signed url and the sign id
        List<RequestParams.RequestParam> params = RequestParams.buildSignedParams(url, commonParams, postParams, postParams, desKey);

        String signId = null;
        // Only a two-element result supplies the signed url and sign id. Otherwise the unsigned
        // url is fetched and signid is sent as null.
        if (null != params && 2 == params.size()) {
            url = params.get(0).getValue();
            signId = params.get(1).getValue();
        }
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new SimpleNameValuePair("signid", signId));
        String server_ret = HttpServerAgent.fetchListResult(context, list, url, desKey);
        server_ret = RequestParams.decrypt(server_ret, desKey);
        SupportLogger.info("ExchangeRequest", "server_ret=" + server_ret);
        return server_ret;
    }

    /**
     * errno stays -1 when the reply has no top-level errno. The other fields are filled only when
     * errno is 0.
     */
    public static class ExchangeResult {
        public int errno = -1;
        public int resultErrno;
        public String resultMessage;
        public String code;

        /**
         * Returns null for empty input and for text that is not JSON. It also returns null when
         * errno is 0 but data or result is missing, because getJSONObject throws and the error is
         * caught. For example, {"errno":5} gives errno 5, resultErrno 0, and a null message and
         * code.
         */
        public static ExchangeResult parse(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            // {"errno":0,"data":{"result":{"errno":0,"errmsg":"","code":""}}}
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                ExchangeResult result = new ExchangeResult();
                result.errno = jsonObject.optInt("errno", -1);
                if (result.errno == 0) {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    jsonObject2 = jsonObject2.getJSONObject("result");
                    result.resultErrno = jsonObject2.optInt("errno", -1);
                    result.resultMessage = jsonObject2.optString("errmsg", "");
                    result.code = jsonObject2.optString("code", "");

                }
                return result;
            } catch (Throwable th) {
                SupportLogger.error("ExchangeRequest", "parse error", th.getLocalizedMessage());
            }
            return null;
        }
    }

}
