/*
 * Stores a per-app-key friend list and a phone-to-nick lookup in two SQLite tables, contacts and
 * contactsmap, behind one process-wide helper obtained from getInstance. Every query and write
 * takes the static dbLock, opens the database, and closes it again in a finally block, so no
 * connection is held between calls by these methods; getPhoneByMd5 instead reads through
 * cachedDatabase when openCachedDatabase has left it open. Rows in contacts keep a JSON blob in
 * data, are filtered by the app key in sort1 and the nick in sort2, and are addressed for deletes
 * and updates by qid, phone or weiboid. Both onCreate and onUpgrade drop and rebuild both tables,
 * so any schema version change discards all stored rows.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrefsStore;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Static and shared by every method, so opening, using and closing the single helper's
	 * database never overlaps between threads.
	 */
	private static final Object dbLock = new Object();
	
	private static ContactsDbHelper instance = null;
	
	/**
	 * Connection opened by openCachedDatabase and reused by getPhoneByMd5 while it is still open;
	 * package-visible, not private.
	 */
	SQLiteDatabase cachedDatabase = null;
	
	/**
	 * Kept for the preference reset in onUpgrade and for ContactsSearchHelper in queryContacts.
	 */
	private Context context;
	
	/**
	 * Synchronized on the class so concurrent first calls build only one helper; the context
	 * passed on later calls is ignored.
	 */
	public static synchronized ContactsDbHelper getInstance(Context context) {
		if (instance  == null) {
			instance  = new ContactsDbHelper(context);
		}
		return instance;
	}

	private ContactsDbHelper(Context context) {
		// Database name and schema version; raising the version triggers onUpgrade, which wipes
		// both tables.
		super(context, "com.qihoo.gamecenter.sdk", null, 5);
		this.context = context;
	}

	private static void log(String msg) {
		SocialLog.log("DatabaseHelper", new Object[]{msg});
	}

	private static void logWarnWithError(String msg, Throwable e) {
		SocialLog.logWarnWithError("DatabaseHelper", msg, e);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		log("onCreate Entry!");
		// Dropping first lets creation succeed even if tables with these names already exist.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS contactsmap");
		db.execSQL("CREATE TABLE contacts(sort1 TEXT ,sort2 TEXT,data TEXT,qid TEXT,phone TEXT, weiboid TEXT);");
		db.execSQL("CREATE TABLE contactsmap(nick TEXT,md5 TEXT,phone TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log("onUpgrade Entry!");
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS contactsmap");
		db.execSQL("CREATE TABLE contacts(sort1 TEXT ,sort2 TEXT,data TEXT,qid TEXT,phone TEXT, weiboid TEXT);");
		db.execSQL("CREATE TABLE contactsmap(nick TEXT,md5 TEXT,phone TEXT);");
		log("context = " + context);
		// Resetting the query position to 0 makes the next PhoneMd5MemCache.startGenCache scan
		// again, since it skips work only when it reads -1, so the wiped contactsmap gets
		// refilled.
		PrefsStore.putInt(context, "plugin_contact_quert_position", 0);
	}
	
	/**
	 * Returns true when at least one contacts row has sort1 equal to appKey; no rows or any
	 * exception gives false.
	 */
	public boolean containsContact(String appKey) {
		log("checkContactsInDB begin");
		synchronized(dbLock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from contacts where sort1=?", new String[]{appKey});
			try {
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getCount() != 0) {
						log("checkContactsInDB true");
						return true;
					}
				}
			} catch (Exception e) {
				
			} finally {
				// Runs even on the early return true, so the cursor and database are always
				// released.
				FriendsUtils.close(cursor);
				FriendsUtils.close(db);
				cursor  = null;
				db = null;
			}
		}
		log("checkContactsInDB false");
		return false;
	}
	
	  /**
	   * page is used directly as the row offset, not a page number, and count as the row limit;
	   * both must be non-empty or no limit applies. Example: page "20", count "10" gives limit
	   * "20,10", rows 21 to 30.
	   */
	  public JSONArray queryContacts(String page, String count, String appKey, String search_data)
	  {
	    Cursor cursor = null;  
	    JSONArray jSONArray = new JSONArray();
	    SQLiteDatabase localSQLiteDatabase = null;
	    long starTime = System.currentTimeMillis();
	    synchronized (dbLock) {
	      try {
	        String limit = null;
	        if ((!TextUtils.isEmpty(page)) && (!TextUtils.isEmpty(count)))
	        {
	          // A non-numeric page throws here and is caught below, so the method returns an empty
	          // array.
	          int offset = Integer.parseInt(page);
	          limit = offset + "," + count;
	        }
	        localSQLiteDatabase = getReadableDatabase();
	        // A search of exactly "%%" is treated like no search and returns every row for the app
	        // key.
	        if ((!TextUtils.isEmpty(search_data)) && (!search_data.equals("%%")))
	        {
	          // Each sort key returned by the search helper becomes an exact sort2 match; when
	          // none come back, the search text is used as a LIKE pattern instead.
	          List pinyinList = ContactsSearchHelper.getInstance(context).getMatchingSortKeys(search_data);
	          if ((null != pinyinList) && (0 != pinyinList.size()))
	          {
	            StringBuilder stringBuilder = new StringBuilder();
	            stringBuilder.append("(sort2=?");
	            // Adds one placeholder per extra key; for 3 keys the selection becomes "(sort2=?
	            // or sort2=? or sort2=?) and sort1=?".
	            for (int i = 0; i < pinyinList.size() - 1; i++)
	            {
	              stringBuilder.append(" or ");
	              stringBuilder.append("sort2=?");
	            }
	            stringBuilder.append(") and sort1=?");
	            // appKey goes last so it binds to the final placeholder, sort1=?; this adds to the
	            // list the search helper returned.
	            pinyinList.add(appKey);
	            String[] args = (String[])pinyinList.toArray(new String[pinyinList.size()]);
	            String selection = stringBuilder.toString();
	            log("sort2: " + pinyinList.toString());
	            log("selection: " + selection);
	            
	            cursor = localSQLiteDatabase.query(
	            		"contacts", 
	            		new String[] { "data" }, 
	            		selection, 
	            		args, 
	            		null, 
	            		null, 
	            		null, 
	            		limit);
	          }
	          else if (search_data.contains("/%"))
	          {
	            cursor = localSQLiteDatabase.query(
	            		"contacts", 
	            		new String[] { "data" }, 
	            		"sort1=? and sort2 like ? escape '/'", 
	            		new String[] { appKey, search_data }, 
	            		null, 
	            		null, 
	            		null, 
	            		limit);
	          }
	          else
	          {
	            cursor = localSQLiteDatabase.query(
	            		"contacts", 
	            		new String[] { "data" }, 
	            		"sort1=? and sort2 like ?", 
	            		new String[] { appKey, search_data }, 
	            		null, 
	            		null, 
	            		null, 
	            		limit);
	          }
	        }
	        else {
	          cursor = localSQLiteDatabase.query(
	          		"contacts", 
	          		new String[] { "data" }, 
	          		"sort1=?", 
	          		new String[] { appKey }, 
	          		null, 
	          		null, 
	          		null, 
	          		limit);
	        }
	        
	        if (cursor != null) {
	          log("getContactsDataFromDB  getCount = " + cursor.getCount());
	          // Each data string is parsed as JSON; a malformed row throws and ends the loop,
	          // leaving only the rows added before it.
	          while (cursor.moveToNext()) {
	            String data = cursor.getString(cursor.getColumnIndex("data"));
	            log("getContactsDataFromDB  columnData = " + data);
	            JSONObject trunData = new JSONObject(data);
	            jSONArray.put(trunData);
	          }
	        }
	      } catch (Exception e) {
	        logWarnWithError("getContactsDataFromDB  error", e);
	      } finally {
	        FriendsUtils.close(cursor);
	        cursor = null;
	        FriendsUtils.close(localSQLiteDatabase);
	        localSQLiteDatabase = null;
	      }
	      log("query cost = " + (System.currentTimeMillis() - starTime));
	      // Empty when nothing matched or when any step failed.
	      return jSONArray;
	    }
	  }
	
	  /**
	   * Inserts one contacts row per JSONObject, all in one transaction. Each object is changed in
	   * place: its otherfriend value moves to sortkey before it is serialized into data; nick goes
	   * to sort2, uid to weiboid, and missing fields become "".
	   */
	  public void addContacts(List data, String appKey)
	  {
	    log("addContacts size : " + data.size());
	    synchronized (dbLock)
	    {
	      ContentValues cv = null;
	      // Opened outside the try, so a failure to open reaches the caller instead of being
	      // logged.
	      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
	      try {
	        // If any element fails, for example one that is not a JSONObject,
	        // setTransactionSuccessful is skipped and endTransaction rolls back every insert of
	        // this call.
	        localSQLiteDatabase.beginTransaction();
	        for (int i = 0; i < data.size(); i++)
	        {
	          JSONObject jsonObject = (JSONObject)data.get(i);
	          cv = new ContentValues();
	          String sortkey = jsonObject.optString("otherfriend", "");
	          String nick = jsonObject.optString("nick", "");
	          String qid = jsonObject.optString("qid", "");
	          String phone = jsonObject.optString("phone", "");
	          String weiboid = jsonObject.optString("uid", "");
	          jsonObject.remove("otherfriend");
	          jsonObject.put("sortkey", sortkey);
	          String data_string = jsonObject.toString();
	          cv.put("sort1", appKey);
	          cv.put("sort2", nick);
	          cv.put("qid", qid);
	          cv.put("phone", phone);
	          cv.put("data", data_string);
	          cv.put("weiboid", weiboid);
	          log("addContacts  qid = " + qid + ", " + "weiboid = " + weiboid + ", " + "phone = " + phone + ", " + "data = " + data_string + ", " + "appKey = " + appKey);
	          localSQLiteDatabase.insert("contacts", null, cv);
	        }
	        localSQLiteDatabase.setTransactionSuccessful();
	      } catch (Exception e) {
	    	logWarnWithError("addContacts  error : ", e);
	      } finally {
	        if (localSQLiteDatabase != null) {
	          localSQLiteDatabase.endTransaction();
	          FriendsUtils.close(localSQLiteDatabase);
	          localSQLiteDatabase = null;
	        }
	      }
	    }
	  }
	
	
	
  /**
   * Deletes rows of this appKey whose qid, phone or weiboid appears in the matching list, in one
   * all-or-nothing transaction; all three lists are read, so none may be null.
   */
  public void clearFriendsByQids(List qidList, List phoneList, List weiboidList, String appKey)
  {
    // Runs before the lock and dereferences qidList, so a null list throws straight to the caller.
    log("clearFriendsByQids size : " + qidList.size());
    synchronized (dbLock) {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      try {
    	  localSQLiteDatabase.beginTransaction();
        for (int i = 0; i < qidList.size(); i++) {
          String qid = (String)qidList.get(i);
          log("clearFriendsByQids qid : " + qid);
          localSQLiteDatabase.delete("contacts", "qid=? and sort1=?", 
				(new String[]{qid, appKey}));
        }
        for (int i = 0; i < phoneList.size(); i++) {
          String phone = (String)phoneList.get(i);
          log("clearFriendsByQids phone : " + phone);
          localSQLiteDatabase.delete("contacts", "phone=? and sort1=?", 
				(new String[]{phone, appKey}));
        }
        for (int j = 0; j < weiboidList.size(); j++) {
           String weiboid = (String)weiboidList.get(j);
          log("cleartFriendsbyQids weiboid: " + weiboid);
          localSQLiteDatabase.delete("contacts", "weiboid=? and sort1=?", 
				(new String[]{weiboid, appKey}));
        }
        localSQLiteDatabase.setTransactionSuccessful();
      } catch (Exception e) {
    	  logWarnWithError("clearFriendsByQids qid error : ", e);
      }
      finally {
        if (localSQLiteDatabase != null) {
          localSQLiteDatabase.endTransaction();
          FriendsUtils.close(localSQLiteDatabase);
          localSQLiteDatabase = null;
        }
      }
    }
  }
	/**
	 * Deletes every contacts row for all app keys; errors are swallowed.
	 */
	public void clearContacts() {
		synchronized(dbLock) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				db.execSQL("delete from contacts");
			} catch (Exception e) {
				
			} finally {
				FriendsUtils.close(db);
				db = null;
			}
		}
	}
	
	/**
	 * Writes is_invited and last_invited_time into the data JSON of the first row matching the
	 * chosen key: qid if present, otherwise the encoded phone, otherwise weiboid. appKey is only
	 * logged; the match uses the key column alone.
	 */
	public void updateContactData(String qid, String phone, String weiboId, String isInvited, String lastInviteTime, String appKey) {
		log("updateContactData Entry");
		log("qid="+qid);
		log("phone="+phone);
		log("weiboid="+weiboId);
		log("isInvited="+isInvited);
		log("lastInviteTime="+lastInviteTime);
		log("appkey="+appKey);
		// From here on phone holds the PasswordEncoder.md5 result, so the phone branch compares
		// the phone column against that encoded value, not the raw number.
		phone = PasswordEncoder.md5(phone);
		log("phone md5="+phone);
		String query = null, queryVal = null;
		if (!TextUtils.isEmpty(qid)) {
			query = "qid=?";
			queryVal = qid;
		} else if (!TextUtils.isEmpty(phone)) {
			query = "phone=?";
			queryVal = phone;
		} else if (!TextUtils.isEmpty(weiboId)) {
			query = "weiboid=?";
			queryVal = weiboId;
		}
		log("query: " + query + " value: " + queryVal);
		// With no usable key the database is never opened.
		if (TextUtils.isEmpty(query) || TextUtils.isEmpty(queryVal))
			return;
		synchronized(dbLock) {
			SQLiteDatabase db = null; 
			Cursor cursor = null;
			try {
				db = getWritableDatabase();
				cursor = db.query("contacts", new String[]{"data"}, query, new String[]{queryVal}, null, null, null, null);
				if (null == cursor)
					return;
				// No matching row means nothing is written.
				if (!cursor.moveToFirst())
					return;
				String data = cursor.getString(cursor.getColumnIndex("data"));
				log("updateContactData  columnData = " + data);
				// If isInvited or lastInviteTime does not parse, or data is not JSON, data keeps
				// the string read from the row; for example isInvited "1" with lastInviteTime ""
				// fails at parseLong, so the row is rewritten unchanged.
				try {
					JSONObject json = new JSONObject(data);
					json.put("is_invited", Integer.parseInt(isInvited));
					json.put("last_invited_time", Long.parseLong(lastInviteTime));
					data = json.toString();
				} catch (Exception e) {
					logWarnWithError("updateContactData Exception!",e);
				}
				
				ContentValues cv = new ContentValues();
				cv.put("data", data);
				log("update data: " + data);
				// Every row matching the key receives this one data string, built from the first
				// matching row.
				db.update("contacts", cv, query, new String[]{queryVal});
			} catch (Exception e) {
				logWarnWithError("updateContactData Exception2!",e);
			} finally {
				FriendsUtils.close(cursor);
				cursor = null;
				FriendsUtils.close(db);
				db = null;
			}
		}
	}
	
	/**
	 * Deletes every contactsmap row; PhoneMd5MemCache calls this before refilling the map and on
	 * its daily clear.
	 */
	public void clearContactsMap() {
		synchronized(dbLock) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				db.execSQL("delete from contactsmap");
			} catch (Exception e) {
				
			} finally {
				FriendsUtils.close(db);
				db = null;
			}
		}
	}
	
	/**
	 * Returns the phone of the first contactsmap row with this md5, "" when there is none, and
	 * null when an exception occurs.
	 */
	public String getPhoneByMd5(String md5) {
		String phone = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				// Reuses the connection from openCachedDatabase when it is still open; otherwise
				// opens one as the other methods do.
				if (cachedDatabase != null && cachedDatabase.isOpen()) {
					db = cachedDatabase;
				} else {
					db = getReadableDatabase();
				}
				cursor = db.rawQuery("select * from contactsmap where md5=?", new String[]{md5});
				if (cursor == null || cursor.getCount() == 0) {
					return phone;
				}
				if (cursor.moveToFirst()) {
					phone = cursor.getString(cursor.getColumnIndex("phone"));
				}
			} catch (Exception e) {
				phone = null;
			} finally {
				FriendsUtils.close(cursor);
				cursor = null;
				FriendsUtils.close(db);
				db = null;
			}
		}
		return phone;
	}
	
	/**
	 * Same contract as getPhoneByMd5, looked up by phone: nick of the first match, "" when none,
	 * null on error.
	 */
	public String getNickByPhone(String phone) {
		String nick = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		synchronized(dbLock) {
			try {
				db = getReadableDatabase();
				cursor = db.query("contactsmap", new String[]{"nick", "md5", "phone"}, "phone=?", new String[]{phone}, null, null, null, null);
				if (cursor == null || cursor.getCount() == 0) {
					return nick;
				}
				if (cursor.moveToFirst()) {
					nick = cursor.getString(cursor.getColumnIndex("nick"));
				}
			} catch (Exception e) {
				nick = null;
			} finally {
				FriendsUtils.close(cursor);
				cursor = null;
				FriendsUtils.close(db);
				db = null;
			}
		}
		return nick;
	}
	
	/**
	 * Inserts nick, md5 and phone from each JSONObject into contactsmap in one transaction, with
	 * no duplicate check; any failure rolls back the whole batch silently.
	 */
	public void addContactsWithMd5(List data) {
		ContentValues cv = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Dereferences data before the lock, so a null list throws to the caller.
		log("begin addContactWithMD5  size : " + data.size());
		synchronized(dbLock) {
			db = getWritableDatabase();
			try {
				db.beginTransaction();
				for (int i = 0; i < data.size(); ++i) {
					JSONObject cbData = (JSONObject) data.get(i);
					cv = new ContentValues();
					String nick = cbData.optString("nick", "");
					String md5 = cbData.optString("md5", "");
					String phone = cbData.optString("phone","");
					cv.put("nick", nick);
					cv.put("md5", md5);
					cv.put("phone", phone);
					db.insert("contactsmap", null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				
			} finally {
				FriendsUtils.close(cursor);
				cursor = null;
				if (db != null) {
					db.endTransaction();
					
					FriendsUtils.close(db);
					
					db = null;
				}
			}
		}
		log("end addContactWithMD5  size : " + data.size());
	}
	
	/**
	 * Same as the list overload but iterates the map's values; keys are ignored.
	 * PhoneMd5MemCache.setDbCacheData passes its md5-keyed cache here.
	 */
	public void addContactsWithMd5(Map dataCache) {
		ContentValues cv = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		log("begin addContactWithMD5  size : " + dataCache.size());
		synchronized(dbLock) {
			db = getWritableDatabase();
			try {
				db.beginTransaction();
				for (Object o : dataCache.values()) {
					JSONObject cbData = (JSONObject) o;
					cv = new ContentValues();
					String nick = cbData.optString("nick", "");
					String md5 = cbData.optString("md5", "");
					String phone = cbData.optString("phone", "");
					cv.put("nick", nick);
					cv.put("md5", md5);
					cv.put("phone", phone);
					db.insert("contactsmap", null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				
			} finally {
				FriendsUtils.close(cursor);
				cursor = null;
				if (db != null) {
					db.endTransaction();
					
					FriendsUtils.close(db);
					
					db = null;
				}
			}
		}
		log("end addContactWithMD5  size : " + dataCache.size());
	}
	
	/**
	 * Does nothing while the cached connection is open, so repeated calls open it only once.
	 */
	public void openCachedDatabase() {
		synchronized (dbLock) {
			try {
				if (cachedDatabase != null && cachedDatabase.isOpen())
					return;
				cachedDatabase = getReadableDatabase();
			} catch (Exception e) {
				logWarnWithError("",e);
			}
		}
	}
	
	/**
	 * Closes but keeps the reference; openCachedDatabase then sees isOpen() false and opens a new
	 * connection.
	 */
	public void closeCachedDatabase() {
		synchronized (dbLock) {
			try {
				if (cachedDatabase != null && cachedDatabase.isOpen()) {
					cachedDatabase.close();
				}
			} catch (Exception e) {
				logWarnWithError("",e);
			}
		}
	}
}
