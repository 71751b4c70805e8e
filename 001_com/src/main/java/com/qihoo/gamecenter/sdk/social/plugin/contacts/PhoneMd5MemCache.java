/*
 * Builds an in-memory map from hashed phone numbers to contact entries by scanning the device's
 * phone contacts, then copies it into ContactsDbHelper's contactsmap table. startGenCache runs the
 * scan on a background thread and at its end calls pushCacheToDb, whose own thread waits while
 * generating is set and then hands the map to setDbCacheData. The preference
 * plugin_contact_quert_position gates the scan: setDbCacheData sets it to -1 after copying, and
 * checkClearDbCacheData or a schema upgrade sets it back to 0. cacheStarted and pushStarted let
 * each stage start once until resetCacheState clears them.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrefsStore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneMd5MemCache {
	
	private static PhoneMd5MemCache instance = new PhoneMd5MemCache();
	
	//key为md5，value为json对象，包含phone,nick,md5三个值
	private Map md5Cache = new HashMap();
	
	/**
	 * Checked and set under genLock by startGenCache; cleared only by resetCacheState.
	 */
	private boolean cacheStarted = false;
	
	private boolean pushStarted = false;
	
	/**
	 * True while the scan thread runs; the push thread polls it and resetCacheState reads it, both
	 * without a lock.
	 */
	private boolean generating = false;
	
	private boolean pushing = false;
	
	private final Object genLock = new Object();
	
	/**
	 * Serializes setDbCacheData and checkClearDbCacheData so clearing and refilling contactsmap
	 * cannot interleave.
	 */
	private final Object pushLock = new Object();
	
	private PhoneMd5MemCache() {
		
	}
	
	public static PhoneMd5MemCache getInstance() {
		return instance;
	}

	private static void log(String msg) {
		SocialLog.log("Plugin.PhoneMd5MemCache", new Object[]{msg});
	}

	private static void logWarnWithError(String msg, Throwable e) {
		SocialLog.logWarnWithError("Plugin.PhoneMd5MemCache", msg, e);
	}
	
	/**
	 * Returns "" when the md5 is not in the map.
	 */
	public String getPhoneFromMd5(String md5) {
		log("getPhoneFromMd5 Entry!");
		String phone = "";
		try {
			JSONObject info = (JSONObject) md5Cache.get(md5);
			if (info == null) {
				return phone;
			}
			phone = info.optString("phone", "");
		} catch(Exception e) {
			phone = "";
		}
		return phone;
	}
	
	/**
	 * Refuses to reset while a scan or push is running, so an in-flight run cannot be started a
	 * second time.
	 */
	public void resetCacheState() {
		log("resetMemCacheStat Entry!");
		if(generating || pushing) {
			return;
		}
		cacheStarted = false;
		pushStarted = false;
	}
	
    public void startGenCache(final Context context) {      
		log("startGenCache Entry!");
		
		synchronized (genLock) {
			if (cacheStarted) {
				log("detect startGenCache has been started, return!");
				return;
			}
			cacheStarted = true;
		}
		
		// -1 means the map was already copied to the database; cacheStarted stays true, so no scan
		// happens until resetCacheState.
		int pos = PrefsStore.getInt(context, "plugin_contact_quert_position");
		log("get query position from PreferenceUtils "+ pos);
		if (pos == -1) {
			return;
		}
		
		//此处启动一个线程异步处理，不阻塞主线程
        new Thread(new Runnable() {
            public void run() {
            	log("startGenCache start!");
            	long startTime = System.currentTimeMillis();
            	generating = true;
            	// A number qualifies only if it ends in 1, a digit from 2 to 9, then nine digits;
            	// for example "8613912345678" matches and keeps its last 11 digits, "13912345678".
            	Pattern phoneNumPattern = Pattern.compile(".*1[2-9][0-9]{9}$");
            	Cursor cursor = null;
                try {
                	ContentResolver cresolver = context.getContentResolver();
                	if (null == cresolver) {
                		return;
                	}
                	String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
					cursor = cresolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							String number = cursor.getString(0);
							String name = cursor.getString(1);
							number = FriendsUtils.normalizePhone(number);
							String phone = "";
							JSONObject info = new JSONObject();
							if (phoneNumPattern.matcher(number).matches()) {
								if (number.length() > 11) {
									phone = number.substring(number.length() - 11, number.length());
								} else {
									phone = number;
								}
								
								//计算phone的md5值
								String md5 = PasswordEncoder.md5(phone);
								info.put("nick", name);
								info.put("phone", phone);
								info.put("md5", md5);
								// A number listed twice keeps the entry from the later contact
								// row.
								md5Cache.put(md5, info);
							}
						} while(cursor.moveToNext());
					}
				} catch (Throwable e) {
					logWarnWithError("", e);
				} finally {
					if (cursor != null) {
						FriendsUtils.close(cursor);
						cursor = null;
					}
				}
                generating = false;
                long endTime = System.currentTimeMillis();
				log("startGenCache finish! cost = " + (endTime - startTime));
				//run push
				pushCacheToDb(context);
            }  
        }).start();
    }
    
    /**
     * Starts at most once per reset; with an empty map it returns but leaves pushStarted set.
     */
    public void pushCacheToDb(final Context context) {
    	log("startPushCacheToDB Entry!");
		synchronized (genLock) {
			if (pushStarted) {
				log("detect startPushCacheToDB has been started, return!");
				return;
			}
			pushStarted = true;
		}
		
		if (md5Cache.isEmpty()) {
			log("cache is empty return!");
			return;
		}
    	
        new Thread(new Runnable() {
            public void run() {
            	pushing = true;
                // Polls every 100 ms until the scan thread clears generating.
                while(generating) {
                	try {
                		Thread.sleep(100);
                	} catch(Exception e) {
                		
                	}
                	log("gen is running wait!");
                }
            	try {
            		setDbCacheData(context, md5Cache);
            	} finally {
            		pushing = false;
            	}
            }
        }).start();
    }
    
	/**
	 * The size check reads the argument, while the rows inserted come from this instance's own
	 * md5Cache.
	 */
	public void setDbCacheData(Context context, Map md5Cache) {
		log("setDbCacheData Entry!");
		synchronized(pushLock) {
			log("setDbCacheData START!");
			if (md5Cache.size() > 0) {
				ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(context);
				// Clearing first makes contactsmap hold just the current snapshot, since
				// addContactsWithMd5 does no duplicate check.
				dbHelper.clearContactsMap();
				dbHelper.addContactsWithMd5(this.md5Cache);
				
				//数据库缓存加载成功，记住时间
				PrefsStore.putLong(context, "plugin_contact_map_clear_time", System.currentTimeMillis());
				//缓存加载完成，查询位置重置为-1
				PrefsStore.putInt(context, "plugin_contact_quert_position", -1);
			}
			log("setDbCacheData FINISH!");
		}
	}

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; when no clear time is stored (0) or the last one is over a
     * day old, the map table is wiped, the position is reset to 0 and the started flags are
     * cleared, so the next startGenCache scans again.
     */
    public void checkClearDbCacheData(Context context) {
    	log("checkClearDbCacheData Entry!");
		synchronized(pushLock) {
			log("checkClearDbCacheData START!");
			
			long lastClearTime = PrefsStore.getLong(context, "plugin_contact_map_clear_time");
			long curTime = System.currentTimeMillis();
			if (lastClearTime == 0 || (lastClearTime + 24 * 3600 * 1000) < curTime) {
				ContactsDbHelper.getInstance(context).clearContactsMap();
				PrefsStore.putLong(context, "plugin_contact_map_clear_time", curTime);
				PrefsStore.putInt(context, "plugin_contact_quert_position", 0);
				getInstance().resetCacheState();
			}
			log("checkClearDbCacheData FINISH!");
		}
	}
}
