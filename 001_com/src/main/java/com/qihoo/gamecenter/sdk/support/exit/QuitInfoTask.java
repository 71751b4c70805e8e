/*
 * Fetches the exit-popup configuration in the background and reports it to a callback on the UI
 * thread. doInBackground builds a signed URL from the app key, a fresh nonce and the access token.
 * It fetches the reply, decrypts it with the signing key and parses it into a QuitInfo holding a
 * list of QuitInfoItem entries. onPostExecute hands the server's errno and message to the
 * listener. When any step produces nothing, the listener gets -1, an empty message and null
 * instead.
 */
package com.qihoo.gamecenter.sdk.support.exit;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitInfoTask extends AsyncTask {

    private Context context;
    /**
     * onResult calls this without a null check, so it must be non-null.
     */
    private HttpAsyncTask.ResultCallback listener;

    public QuitInfoTask(Context ctx, HttpAsyncTask.ResultCallback listener) {
        this.context = ctx;
        this.listener = listener;
    }

    /**
     * The arguments are not read. The request depends only on the context and on account state
     * held elsewhere.
     */
    protected QuitInfo fetchQuitInfo(String... params) {

        SupportLogger.info("GCGetQuitInfoTask", "doget entry!");

        String url = new StringBuilder()
                .append("http://popup-api.example/9")
                .append("/popup/onexit?")
                .toString();
        String appId = AppInfo.getAppKey(context);
        String nonce = RequestParams.getNonce();
        List params1 = new ArrayList();
        params1.add(new RequestParams.RequestParam("appid", appId));
        params1.add(new RequestParams.RequestParam("nonce", nonce));

        String accessToken = AccountInfo.getAccessToken();
        List params2 = new ArrayList();
        params2.add(new RequestParams.RequestParam("access_token", accessToken));

        // One key value signs the URL, goes to the fetch and decrypts the reply, so all three
        // steps share it.
        String key = RequestParams.getDesKey();
        String finalUrl = RequestParams.buildSignedUrl(url, params1, params2, params2, key);

        SupportLogger.info("GCGetQuitInfoTask", "appid=", appId);
        SupportLogger.info("GCGetQuitInfoTask", "nonce=", nonce);
        SupportLogger.info("GCGetQuitInfoTask", "url=", finalUrl);

        String result = HttpServerAgent.fetchResult(context, finalUrl, key);
        SupportLogger.info("GCGetQuitInfoTask", "result=" + result);

        // A null response skips parsing and falls through to the final return null, which onResult
        // reports as -1.
        if (result != null) {
            String finalResult = RequestParams.decryptResult(result, key);
            SupportLogger.info("GCGetQuitInfoTask", "result=", finalResult);

            try {
                JSONObject jo = null;
                if (TextUtils.isEmpty(finalResult)) {
                    return null;
                }

                QuitInfo quitInfo = new QuitInfo();
                quitInfo.items = new ArrayList();

                jo = new JSONObject(finalResult);
                // optInt turns a missing errno into 0, which reads the same as success.
                quitInfo.errno = jo.optInt("errno");
                quitInfo.errmsg = jo.optString("errmsg");
                quitInfo.time = jo.optLong("time");

                // A reply without a data object returns null even after errno and errmsg were
                // read. The callback then sees -1 rather than the server's own error.
                jo = jo.optJSONObject("data");
                if (jo == null) {
                    return null;
                }

                quitInfo.kefu = jo.optString("kefu");

                JSONArray items = jo.optJSONArray("onexitList");
                // A missing onexitList leaves the item list empty but still returns a QuitInfo.
                int n = items == null ? 0 : items.length();
                JSONObject item;
                for (int i = 0; i < n; i++) {
                    item = items.optJSONObject(i);
                    QuitInfoItem quitInfoItem = new QuitInfoItem();
                    quitInfoItem.type = item.optString("type");

                    quitInfoItem.id = item.optString("id");
                    quitInfoItem.url = item.optString("url");
                    quitInfoItem.picUrl = item.optString("pic");
                    quitInfoItem.weight = item.optInt("weight");

                    // hasWeight becomes true once any item has a positive weight. For example,
                    // weights 0 and 3 give true, while all zeros leave it false.
                    if (quitInfoItem.weight > 0) {
                        quitInfo.hasWeight = true;
                    }

                    JSONArray noticeList = item.optJSONArray("notice");
                    int numNoticeList = noticeList == null ? 0 : noticeList.length();
                    // The array always gets the JSON length but is filled only for type "notice".
                    // A "pic" item with two notices therefore holds two nulls.
                    quitInfoItem.notices = new String[numNoticeList];
                    if (quitInfoItem.type.equals("notice")) {
                        for (int j = 0; j < numNoticeList; j++) {
                            SupportLogger.info("GCGetQuitInfoTask", "noticeList.getString(j)=" + noticeList.getString(j));
                            quitInfoItem.notices[j] = noticeList.getString(j);
                        }
                    }

                    quitInfo.items.add(quitInfoItem);
                }

                return quitInfo;
            } catch (JSONException e) {
                SupportLogger.error("GCGetQuitInfoTask", e.toString());
                return null;
            }
        }

        return null;

    }

    protected void onResult(QuitInfo result) {
        SupportLogger.info("GCGetQuitInfoTask", "onPostExecute_result=" + result);
        if (result != null) {
            listener.onComplete(result.errno, result.errmsg, result);
        } else {
            listener.onComplete(-1, "", null);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        onResult((QuitInfo) o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchQuitInfo(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    /**
     * time and hasWeight are filled in by fetchQuitInfo but have no getters here.
     */
    public class QuitInfo {

        private int errno;
        private String errmsg;
        private long time;
        private String kefu;
        private List items;
        private boolean hasWeight;

        public int getErrno() {
            return errno;
        }

        public List getItems() {
            return items;
        }

        public String getKefu() {
            return kefu;
        }

    }

    /**
     * compareTo sorts by ascending weight. Weights 5 and 2 give 3, so the item with weight 5 comes
     * after the one with weight 2. Comparing with an object of another type throws
     * ClassCastException.
     */
    public class QuitInfoItem implements Comparable {

        private String type;
        private String id;
        private String picUrl;
        private String url;
        private String[] notices;
        private int weight;

        public String getType() {
            return this.type;
        }

        public String getPicUrl() {
            return this.picUrl;
        }

        public String getUrl() {
            return this.url;
        }

        public String[] getNotices() {
            return this.notices;
        }

        public int getWeight() {
            return this.weight;
        }

        public String getId() {
            return this.id;
        }

        @Override
        public int compareTo(Object o) {
            return this.weight - ((QuitInfoItem) o).getWeight();
        }

    }

}
