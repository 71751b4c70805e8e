/*
 * Loads the user's task list from the server and parses it into a TaskResult holding daily and
 * game TaskModel lists and an award message. fetchTasksAsync runs the blocking getTasks on a new
 * thread and posts the result to a Handler created on the calling thread, and getTasks forwards to
 * requestTasks. requestTasks keeps the last successful result in a static field and returns it
 * without a request unless force is set. The request puts the app id and a nonce in the URL, the
 * token and SDK version in the body, and uses a fresh key per request to decrypt the reply.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:  用户中心后台服务器数据交互读取汇总
 *               包括静态数据 URL 转换 拼接
 *
 */
public class TaskRepository {
    /**
     * The calling thread must have a Looper. With a null callback the fetch still runs and
     * refreshes the cache on success, but nothing is posted.
     */
    public static void fetchTasksAsync(final Context context, final boolean force, final TaskCallback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TaskResult result = getTasks(context, force);
                if (null != callback) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTasksLoaded(result);
                        }
                    });
                }
            }
        }).start();
    }

    public static TaskResult getTasks(Context context, boolean fetch) {

        return requestTasks(context, fetch);

    }

    /**
     * Only results with errno 0 are stored, so a failed request never replaces a good cached
     * result.
     */
    private static TaskResult cachedResult = null;

    public static TaskResult requestTasks(Context context, boolean force) {
        // With force false and a cached result, no network call is made; the first call always
        // makes a request because the cache starts null.
        if (!force && cachedResult != null) {
            return cachedResult;
        }

        TaskResult out = new TaskResult();

        String baseUrl = "http://api.gamebox.example/10/ucenter/task?";
        // URL栏参数
        List<RequestParams.RequestParam> urlParams = new ArrayList<RequestParams.RequestParam>();
        String appid = DisplayUtil.getAppId(context);
        String nonce = RequestParams.generateNonce();
        RequestParams.RequestParam appParam = new RequestParams.RequestParam("appid", appid);
        urlParams.add(appParam);
        RequestParams.RequestParam nonceParam = new RequestParams.RequestParam("nonce", nonce);
        urlParams.add(nonceParam);
        // BODY参数
        List<RequestParams.RequestParam> bodyParams = new ArrayList<RequestParams.RequestParam>();
        String accessToken = AccountInfo.getAccessToken();
        RequestParams.RequestParam tokenParam = new RequestParams.RequestParam("access_token", accessToken);
        bodyParams.add(tokenParam);
        String sdkVersion = RequestParams.getSdkVersion();
        RequestParams.RequestParam sdkVersionParam = new RequestParams.RequestParam("sdkver", sdkVersion);
        bodyParams.add(sdkVersionParam);
        String deskey = RequestParams.generateDesKey();

        String requestUrl = RequestParams.buildRequestUrl(baseUrl, urlParams, bodyParams, bodyParams, deskey);
        SupportLogger.info("GoldEarnTasks", "url = ", requestUrl);
        SupportLogger.info("GoldEarnTasks", "appid=", appid);
        SupportLogger.info("GoldEarnTasks", "nonce=", nonce);

        String resJo = HttpServerAgent.fetchResult(context, requestUrl, deskey);
        SupportLogger.info("GoldEarnTasks", "server ret = ", resJo);

        // A null or empty reply returns an unsuccessful result and leaves the cache untouched.
        if (TextUtils.isEmpty(resJo)) {
            out.success = false;
            return out;
        }
        resJo = RequestParams.decryptResponse(resJo, deskey);
        SupportLogger.info("GoldEarnTasks", "parsed res = ", resJo);

        JSONObject jo = null;
        try {
            jo = new JSONObject(resJo);
            // A missing errno counts as -1, which is a failure.
            int errorRes = jo.optInt("errno", -1);
            if (0 == errorRes) {
                JSONObject data = jo.getJSONObject("data");
                // A missing array leaves its list null rather than empty, which is why
                // dispatchTasks checks both lists for null.
                out.success = true;
                JSONArray arr = null;
                arr = data.optJSONArray("dailytask");
                if (null != arr) {
                    out.dailyTasks = new ArrayList();
                    parseTaskArray(arr, out.dailyTasks);
                }
                arr = data.optJSONArray("gametask");
                if (null != arr) {
                    out.gameTasks = new ArrayList();
                    parseTaskArray(arr, out.gameTasks);
                }
                out.award = data.optString("award", "");
                cachedResult = out;
            } else if (4001 == errorRes) {
                out.notLoggedIn = true;
            }
        } catch (Throwable e) {
            SupportLogger.error("GoldEarnTasks", "parse tasks result error!", e.getLocalizedMessage());
        }

        return out;
    }

    @SuppressWarnings("unchecked")
    private static void parseTaskArray(JSONArray arr, ArrayList list) {
        try {
            JSONObject item = null;
            JSONArray opList = null;
            for (int index = 0; index < arr.length(); index++) {
                item = arr.getJSONObject(index);
                TaskModel task = new TaskModel();
                task.id = item.optString("id", "");
                task.type = item.optString("type", "");
                task.title = item.optString("title", "");
                task.icon = item.optString("icon", "");
                task.award = item.optString("award", "");
                task.condition = item.optString("cond", "");
                opList = item.optJSONArray("detail");
                if (null != opList) {
                    for (int i = 0; i < opList.length(); i++) {
                        String t = opList.getString(i);
                        task.details.add(t);
                    }
                }
                // item is reused for the nested progress object; accomplished is true only when
                // the value is exactly 1.
                item = item.optJSONObject("process");
                if (null != item) {
                    task.accomplished = (1 == item.optInt("accomplished", 0));
                    task.current = item.optInt("current", -1);
                    task.total = item.optInt("total", -1);
                }
                if (task.isValid()) {
                    list.add(task);
                }
            }

        } catch (Throwable e) {
            SupportLogger.error("GoldEarnTasks", "parse tasks info result error!", e.getLocalizedMessage());
        }
    }

    public interface TaskCallback {
        void onTasksLoaded(TaskResult result);
    }

    /**
     * The fields are set only by requestTasks; callers read them through the getters.
     */
    public static class TaskResult {

        private boolean success = false;

        private boolean notLoggedIn = false;

        private String award = null;

        private ArrayList dailyTasks = null;

        private ArrayList gameTasks = null;

        public boolean isSuccess() {
            return success;
        }

        public boolean isNotLoggedIn() {
            return notLoggedIn;
        }

        public ArrayList getDailyTasks() {
            return dailyTasks;
        }

        public ArrayList getGameTasks() {
            return gameTasks;
        }

        public String getAward() {
            return award;
        }

    }

    private static final String[] iconUrls = {
            "http://p17.img.example/t01a3f63ee5f98fc072.png",
            "http://p15.img.example/d/_open/logo48/104126128_48.png",
            "http://p19.img.example/d/_open/logo48/24_2.png",
            "http://p17.img.example/d/_open/logo48/103395554_48.png",
            "http://p8.img.example/d/_open/xinremen/tubiao/bfvideo120913.png",
            "http://p15.img.example/d/_open/logo48/102888_48_1.png"
    };

}
