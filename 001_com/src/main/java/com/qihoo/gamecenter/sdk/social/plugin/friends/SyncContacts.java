package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrefsStore;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步通讯录。将通讯录（最多前5000个号码）提交服务器请求，将返回的qid和对应手机号保存到数据库。
 */
public class SyncContacts {
    private static boolean syncing = false;

    private static ContactsCacheHelper cacheHelper = null;

    public static void startSyncIfDue(final Context context, final String appid, final String token, final Map contacts) {
        long lastTime = getLastSyncTime(context, AccountInfo.getUserId());
        long current = System.currentTimeMillis();
        if (current - lastTime > 86400000L) {
            syncing = true;
            (new Thread()
            {
                @Override
                public void run() {
                    if (contacts != null) {
                        JSONArray phoneList = new JSONArray();
                        Iterator it = contacts.keySet().iterator();
                        while (it.hasNext()) {
                            String phone = (String)it.next();
                            phoneList.put(PasswordEncoder.encode(phone));
                        }
                        String contactsString = uploadContactsBatch(context, appid, token, phoneList);
                        SyncContacts.saveContactsResponse(context, contactsString);
                        saveNewContacts(context, contactsString, appid);
                    }
                    super.run();
                }
            }).start();
        }
    }

    public static List<JSONObject> getCachedContacts(Context context) {
        if (cacheHelper == null) {
            cacheHelper = ContactsCacheHelper.getInstance(context);
        }
        return cacheHelper.loadContactsCache();
    }

    private static void saveContactsResponse(Context context, String response) {
        try {
            JSONObject retObj = new JSONObject(response);
            JSONArray dataArray = retObj.optJSONArray("data");
            if ((dataArray != null) && (dataArray.length() > 0)) {
                PrefsStore.putBoolean(context, "load_contact_cache", false);
                if (cacheHelper == null) {
                    cacheHelper = ContactsCacheHelper.getInstance(context);
                }
                cacheHelper.clearContacts();
                cacheHelper.insertContacts(dataArray);
                PrefsStore.putBoolean(context, "load_contact_cache", true);
                setLastSyncTime(context, AccountInfo.getUserId(), System.currentTimeMillis());
            }
        } catch (Exception ignored) {}
    }

    public static JSONObject findUserByPhone(Context context, String phone) {
        if (cacheHelper == null) {
            cacheHelper = ContactsCacheHelper.getInstance(context);
        }
        return cacheHelper.queryByPhone(phone);
    }

    private static String uploadContactsBatch(final Context context, final String appid, final String token, final JSONArray tlist) {
        try {
            JSONArray list = null;
            if (tlist.length() > 5000) {
                list = new JSONArray();
                for (int i = 0; i < 5000; i++) {
                    list.put(tlist.get(i));
                }
            } else {
                list = tlist;
            }

            final String json = list.toString();
            String returnString = RankDataLoader.load(context, new RankDataLoader.ParamsProvider<String>() {
                @Override
                public String provide() {
                    return SyncContacts.requestPhoneQids(context, json, appid, token);
                }
            });
            return returnString;
        } catch (Exception e) {
            SocialLog.logWarnWithError("Plugin.SyncContactsTask", "", new Object[]{e});
        }
        return null;
    }

    private static String requestPhoneQids(Context context, String tlist, String appid, String token) {
        String desKey = FriendsUtils.generateDesKey();
        String url = "http://daemon.relation.gamebox.example/6/friend/getphoneqids?";
        List<RequestParam> signedParams = new ArrayList();
        String nonce = FriendsUtils.generateNonce();
        signedParams.add(new RequestParam("appid", appid));
        signedParams.add(new RequestParam("nonce", nonce));

        String strSignId;
        List<RequestParam> encryptedParams = new ArrayList();
        encryptedParams.add(new RequestParam("tlist", tlist));
        encryptedParams.add(new RequestParam("access_token", token));
        List requestParams = FriendsUtils.buildSignedParams(url, signedParams, encryptedParams, encryptedParams, desKey);
        strSignId = null;
        if ((null != requestParams) && (2 == requestParams.size())) {
            url = ((RequestParam)requestParams.get(0)).getValue();
            strSignId = ((RequestParam)requestParams.get(1)).getValue();
        }
        ArrayList params = new ArrayList();
        params.add(new SignIdPair("signid", strSignId));
        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"appid=" + appid});
        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"nonce=" + nonce});
        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"tlist=" + tlist});
        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"strSignId=" + strSignId});

        String result = HttpServerAgent.fetchListResult(context, params, url, desKey);
        String server_ret = FriendsUtils.decryptResponse(result, desKey);

        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"server_ret=" + server_ret});
        return server_ret;
    }

    private static class SignIdPair implements NameValuePair
    {
        private String name;
        private String value;

        SignIdPair(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName()
        {
            return this.name;
        }

        @Override
        public String getValue()
        {
            return this.value;
        }
    }

    private static void saveNewContacts(Context context, String result, String appid) {
        if (TextUtils.isEmpty(result)) {
            return;
        } else {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray dataArray = json.optJSONArray("data");
                if (dataArray != null) {
                    JSONArray newartsArray = new JSONArray();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        if ((item.has("newadd")) && (1 == item.optInt("newadd", 0))) {
                            newartsArray.put(item);
                        }
                    }

                    if (newartsArray.length() > 0) {
                        JSONObject data = new JSONObject();
                        data.put("data", newartsArray);
                        try {
                            FriendsListTask.saveContacts(context, data.toString(), appid);
                        } catch (Exception e) {
                            SocialLog.logWarnWithError("Plugin.SyncContactsTask", "", new Object[]{e});
                        }
                    }
                }
            } catch (Exception e) {
                SocialLog.logWarnWithError("Plugin.SyncContactsTask", "", new Object[]{e});
            }
        }
    }

    private static long getLastSyncTime(Context context, String userid) {
        return PrefsStore.getLong(context, "last_sync_contacts_time" + userid);
    }

    public static void setLastSyncTime(Context context, String userid, long time) {
        PrefsStore.putLong(context, "last_sync_contacts_time" + userid, time);
    }

    public static final class ContactsCacheHelper extends SQLiteOpenHelper {
        private static final Object lock = new Object();
        private static ContactsCacheHelper instance = null;

        private ContactsCacheHelper(Context context) {
            super(context, "com.qihoo.gamecenter.cache", null, 3);
        }

        public static synchronized ContactsCacheHelper getInstance(Context context) {
            if (instance == null) {
                instance = new ContactsCacheHelper(context);
            }
            return instance;
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS sync_contacts");
            db.execSQL("CREATE TABLE sync_contacts(qid TEXT,phone TEXT,data TEXT,memo1 TEXT,memo2 TEXT);");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS sync_contacts");
            db.execSQL("CREATE TABLE sync_contacts(qid TEXT,phone TEXT,data TEXT,memo1 TEXT,memo2 TEXT);");
        }

        public void clearContacts() {
            synchronized (lock) {
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    db.execSQL("delete from sync_contacts");
                } catch (Exception ignored) { }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }

        public List<JSONObject> loadContactsCache() {
            SocialLog.log("Plugin.SyncContactsTask", new Object[] { "getContactsCache begin" });
            List ret = new ArrayList();

            synchronized (lock) {
                Cursor cursor = getReadableDatabase().rawQuery("select * from sync_contacts", new String[0]);
                try {
                    while (cursor.moveToNext()) {
                        String msg = cursor.getString(cursor.getColumnIndex("data"));
                        try {
                            ret.add(new JSONObject(msg));
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {
                    SocialLog.log("Plugin.SyncContactsTask", new Object[]{"getContactsCache false"});
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SocialLog.log("Plugin.SyncContactsTask", new Object[]{"getContactsCache end!"});
                }
            }
            return ret;
        }

        public void insertContacts(JSONArray contacts) {
            SocialLog.log("Plugin.SyncContactsTask", new Object[]{"saveContactsCache size : " + contacts.length() });
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                try {
                    db.beginTransaction();

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject msg = contacts.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        String qid = msg.optString("qid", "");
                        String phone = msg.optString("phone", "");
                        String data = msg.toString();
                        values.put("qid", qid);
                        values.put("phone", phone);
                        values.put("data", data);
                        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"addContacts  qid = " + qid + ", phone = " + phone + ", data = " + data });
                        db.insert("sync_contacts", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    SocialLog.logWarnWithError("Plugin.SyncContactsTask", "saveContactsCache  error : ", new Object[] { e });
                } finally {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }

        public JSONObject queryByPhone(String phone) {
            SocialLog.log("Plugin.SyncContactsTask", new Object[]{"getUserInfoFromPhone begin " + phone });
            JSONObject info = null;
            synchronized (lock) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = getReadableDatabase();
                    cursor = db.query("sync_contacts", new String[] { "data" }, "phone=?", new String[] { phone }, null, null, null, null);
                    if ((cursor != null) && (cursor.getCount() != 0) && cursor.moveToFirst()) {
                        String data = cursor.getString(cursor.getColumnIndex("data"));
                        SocialLog.log("Plugin.SyncContactsTask", new Object[]{"get data: " + data });
                        info = new JSONObject(data);
                    }
                } catch (Exception e) {
                    info = null;
                    SocialLog.logWarnWithError("Plugin.SyncContactsTask", "query phone " + phone + " failed!", new Object[]{e});
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                }
            }
            SocialLog.log("Plugin.SyncContactsTask", new Object[]{"getUserInfoFromPhone fine"});
            return info;
        }
    }
}
