/*
 * Keeps per-id text drafts in one private SharedPreferences file and builds GET URLs for the
 * feedback list and detail endpoints on a fixed host. Drafts are keyed by the decimal string of
 * the id, so save, load and delete called with the same int all address the same entry.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * 客服中心工具类
 */
public final class FeedbackHelper {
    /**
     * Overwrites any earlier draft for this id; commit() writes synchronously, so the value is
     * stored when the method returns.
     */
    public static void saveDraft(Context context, int id, String content) {
        SharedPreferences sp = context.getSharedPreferences("pref_feedback_editor_cache", Context.MODE_PRIVATE);
        sp.edit().putString(String.valueOf(id), content).commit();
    }

    public static String loadDraft(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("pref_feedback_editor_cache", Context.MODE_PRIVATE);
        // Returns an empty string, never null, when no draft was saved for this id.
        return sp.getString(String.valueOf(id), "");
    }

    public static void deleteDraft(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("pref_feedback_editor_cache", Context.MODE_PRIVATE);
        // The contains check skips opening an editor and committing when there is nothing to
        // remove.
        if (sp.contains(String.valueOf(id))) {
            sp.edit().remove(String.valueOf(id)).commit();
        }
    }

    public static String buildListUrl(Context ctx, int fromId, int dir) {
        StringBuilder sb = new StringBuilder("https://api.example");
        sb.append("/feedback/my_list.json");
        sb.append("?");
        sb.append("app_key=").append(DisplayUtil.getAppKey(ctx));
        sb.append("&").append("user_id=").append(UserSession.getAccountId());
        sb.append("&").append("id=").append(fromId);
        sb.append("&").append("dir=").append(dir);
        // The current time in milliseconds is appended as t, so two calls made in different
        // milliseconds produce different URLs.
        sb.append("&").append("t=").append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Unlike the list URL, this one carries only pid, id and dir, with no app key, account id or
     * timestamp.
     */
    public static String buildDetailUrl(Context ctx, int pid, int fromId, int dir) {
        StringBuilder sb = new StringBuilder("https://api.example");
        sb.append("/feedback/detail.json");
        sb.append("?");
        sb.append("pid=").append(pid);
        sb.append("&").append("id=").append(fromId);
        sb.append("&").append("dir=").append(dir);
        return sb.toString();
    }
}
