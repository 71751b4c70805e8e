/*
 * Downloads the keyword list and applies it to outgoing text. fetchKeywords sends the stored
 * version number and cancels any previous fetch. readStream parses the JSON reply and maps its
 * status to a result code for saveKeywords. On code 0, and only when the server version is newer,
 * saveKeywords stores the keywords and posts a reload. The reload runs loadKeywords, which splits
 * the stored string on commas and installs a fresh KeywordFilter. filterText applies the filter
 * unless the message's chat type is switched off.
 */
package com.taldelor.api.net.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelor.api.message.ChatType;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KeywordRequest extends Request {
    /**
     * Shared by all callers and replaced as a whole by loadKeywords; null until keywords have been
     * loaded once.
     */
    private static KeywordFilter filter = null;
    private static String requestName = "GetKeyword";
    /**
     * The latest in-flight fetch, kept so that a new fetch can cancel it.
     */
    private static ResultFuture2 currentTask;
    private Context context;
    private int status;
    /**
     * Set by fetchKeywords; scheduleFilterReload needs it to be non-null.
     */
    public static EventQueue executor;

    public KeywordRequest() {
        super(requestName);
        this.status = 0;
    }

    @Override
    public final boolean readStream(InputStream stream, long length) {
        try {
            BufferedInputStream t_bis = new BufferedInputStream(stream);
            byte[] t_buf = new byte[1024];
            int t_read;
            ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
            while ((t_read = t_bis.read(t_buf)) != -1) {
                t_baos.write(t_buf, 0, t_read);
            }
            String t_result;
            // The whole body is buffered first, because it may be decrypted before it is decoded
            // as a string.
            if (!StringUtil.isBlank(t_result = StringUtil.decode(this.decryptIfNeeded(t_baos.toByteArray())))) {
                JSONObject t_json = new JSONObject(t_result);
                this.status = t_json.getInt("status");
                // Status mapping: 200 saves with code 0; 310 gives 700, 300 gives 301, 500 gives
                // 800, any other status or a blank body gives 9999, and an exception gives 304.
                if (this.status == 200) {
                    JSONObject t_rsp = t_json;
                    this.saveKeywords(t_rsp.getString("keyword"), t_rsp.getInt("versionNo"), 0);
                    return true;
                }
                if (this.status == 310) {
                    this.saveKeywords("", -1, 700);
                    return true;
                }
                if (this.status == 300) {
                    this.saveKeywords("", -1, 301);
                    return true;
                }
                if (status == 500) {
                    this.saveKeywords("", -1, 800);
                    return true;
                }
                this.saveKeywords("", -1, 9999);
                return true;
            }
            this.saveKeywords("", -1, 9999);
        } catch (Exception e) {
            e.printStackTrace();
            this.saveKeywords("", -1, 304);
            return true;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private void saveKeywords(String keywords, int version, int code) {
        // The request's lock makes the ping wait until fetchKeywords has finished setTask, which
        // it does while holding the same lock.
        synchronized (this) {
            this.getTask().ping(code);
        }
        // Every nonzero code only pings the task; preferences are left as they were.
        if (code != 0) {
            return;
        }
        Context t_ctx = this.context;
        int t_version = version;
        String t_keywords = keywords;
        SharedPreferences t_pref = t_ctx.getSharedPreferences("taldelor_keywords", Context.MODE_PRIVATE);
        int t_cur_ver = t_pref.getInt("version", 0);
        // Only a newer version is saved. With 3 stored, a reply of version 5 is saved and
        // reloaded, while 3 or lower is ignored. The -1 used for failures could never pass this
        // check.
        if (t_cur_ver < t_version) {
            SharedPreferences.Editor t_editor = t_pref.edit();
            t_editor.putInt("version", t_version);
            t_editor.putString("keywords", t_keywords);
            // commit writes synchronously, so the reload posted next reads the new keywords.
            t_editor.commit();
            scheduleFilterReload(t_ctx);
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFinished(int code) {
        // Completion without a parsed response reports 304 and saves nothing.
        this.saveKeywords("", -1, 304);
    }

    /**
     * 重载关键词
     *
     * @param context Context对象
     */
    public static void scheduleFilterReload(Context context) {
        executor.post(new KeywordReloadTask(context));
    }

    /**
     * 加载关键词，从配置文件中读取关键词重新载入
     *
     * @param context Context对象
     */
    public static void loadKeywords(Context context) {
        Context t_ctx = context;
        SharedPreferences t_pref = t_ctx.getSharedPreferences("taldelor_keywords", Context.MODE_PRIVATE);
        String t_keywords = t_pref.getString("keywords", null);
        // With no saved keywords the current filter, possibly null, is kept.
        if (t_keywords == null) {
            return;
        }
        // Stored keywords are one comma-separated string. Blank entries are skipped and the rest
        // trimmed, so "a, ,b" yields a and b.
        String[] t_words = t_keywords.split(",");
        KeywordFilter t_filter = new KeywordFilter();
        List t_list = new ArrayList();
        String[] t_var = t_words;
        int t_len = t_words.length;
        for (int i = 0; i < t_len; i++) {
            String t_val;
            if (!StringUtil.isBlank(t_val = t_var[i])) {
                t_list.add(t_val.trim());
            }
        }
        t_filter.buildPattern(t_list);
        // The new filter is built completely before it is swapped in, so readers see either the
        // old filter or the new one.
        synchronized (KeywordRequest.class) {
            filter = t_filter;
        }
    }

    /**
     * 过滤关键词
     *
     * @param context Context对象
     * @param message 文本消息
     * @return 过滤后的字符串
     */
    public static String filterText(Context context, TextMessage message) {
        ChatType t_chattype = ChatType.fromTarget(message.getTarget());
        if (t_chattype != null) {
            SharedPreferences t_pref = context.getSharedPreferences("taldelor_keywords_filter", Context.MODE_PRIVATE);
            // Per-chat-type switch stored under the type's name and defaulting to true. A type
            // with no stored value, or a target with no known type, is filtered.
            if (!t_pref.getBoolean(t_chattype.name(), true)) {
                return message.getText();
            }
        }
        String t_result;
        String t_key = message.getText();
        if (filter != null && t_key != null) {
            t_result = filter.filterText(t_key);
        } else {
            t_result = t_key;
        }
        return t_result;
    }

    /**
     * 向服务器请求关键词
     *
     * @param context         上下文
     * @param requestExecutor 执行请求的对象
     * @param queue           用于重载关键词的事件队列
     */
    public static void fetchKeywords(Context context, RequestExecutor requestExecutor, EventQueue queue) {
        KeywordRequest t_req = new KeywordRequest();
        executor = queue;
        Context t_ctx = context;
        SharedPreferences t_pref = t_ctx.getSharedPreferences("taldelor_keywords", Context.MODE_PRIVATE);
        int t_version = t_pref.getInt("version", 0);
        KeywordRequest t_request = t_req;
        t_req.context = t_ctx;
        int t_ver = t_version;
        t_request.addParam("VersionNo", t_ver);
        // Holding the request's lock while sending and storing the task makes saveKeywords wait
        // for setTask, even if the reply arrives first.
        synchronized (t_req) {
            if (currentTask != null) {
                // Only one keyword fetch runs at a time; an earlier one is cancelled before the
                // new one is sent.
                currentTask.cancel(true);
            }
            currentTask = requestExecutor.sendRequest(t_req);
            t_req.setTask(currentTask);
        }
    }
}
