/*
 * Stores a subclass's settings in two places: string, boolean, int and long values go to a
 * SharedPreferences file named after the given name plus ".preference", and byte arrays go to a
 * SQLite database, in table byte_preference, that is named after the same name. The getters catch
 * and log any exception, then return a fixed default. The put methods commit right away and return
 * the commit result. The byte-array helper is created on the first getBytes or putBytes call and
 * kept after that; putBytes calls getBytes to choose between an update and an insert.
 */
package com.zentero.framework.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zentero.framework.Logger;

/**
 * 提供一种更简便的方式存取preference设置,byte类型存放在数据库中
 * 
 */
public abstract class PreferenceStore {
	/** Application的context */
	protected Context context;
	/** 所有偏好设置的键值对 */
	private SharedPreferences prefs;
	/** 当前xml文件名称 */
	private String fileName;
	/** xml文件存储的mode类型 */
	private int mode;
	/** 后缀，固定为".preference" */
	private static final String PREFERENCE_SUFFIX = ".preference";
	/** byte类型专用DB */
	private ByteDbHelper dbHelper;
	/** 空值,用于string判断 */
	private static final String EMPTY_VALUE = "";
	/** 默认模式 */
	private static final int DEFAULT_MODE = 0 ;
	/** 类名称 */
	protected final String tag = this.getClass().getSimpleName();

	/**
	 * 根据一个制定的xml名，实现标准xml文件存取所有偏好设置数据。 <br>
	 * 取得的文件默认mode为"0." 若定制私有文件请使用{@link #PreferenceStore(Context, String, int)}
	 * 
	 * @param context
	 *            对应调用方对象
	 * @param name
	 *            xml文件名
	 */
	public PreferenceStore(Context context, String name) {
		// 默认模式为私有类型
		this(context, name, DEFAULT_MODE);
	}

	/**
	 * 根据一个制定的xml名和传入的mode模式，实现标准xml文件存取所有偏好设置数据。 <br>
	 * 
	 * @param context
	 *            对应调用方对象
	 * @param name
	 *            xml文件名
	 * @param mode
	 *            xml文件存储的mode类型
	 */
	public PreferenceStore(Context context, String name, int mode) {
		// TextUtils.isEmpty rejects both null and "", so no file name can be an empty string.
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("config filename cannot be empty");
		}
		// 获得Application的context
		this.context = context.getApplicationContext();
		// 文件名
		fileName = name;
		// mode模式
		this.mode = mode;
		// The file comes from the context that was passed in, not from the stored application
		// context; for example the name "user" opens "user.preference" with mode 0 unless a mode
		// is given.
		prefs = context.getSharedPreferences(name + PREFERENCE_SUFFIX, this.mode);
	}

	/**
	 * 检查偏好配置文件中是否有指定的key
	 * 
	 * @param key
	 *            强制String类型的key
	 * @return boolean
	 */
	protected boolean hasKey(String key) {
		// Only the SharedPreferences file is checked, so a key stored with putBytes gives false
		// here.
		return prefs.contains(key);
	}

	/**
	 * 读取偏好配置中保存的字符串，默认为""字符串
	 * 
	 * @param key
	 *            强制String类型的key
	 * @return 取得的字符串,出错时为null
	 */
	protected String getString(String key) {
		try {
			// A missing key gives "" and a value of the wrong type gives null after logging, so
			// callers can tell these two cases apart.
			return prefs.getString(key, EMPTY_VALUE);
		} catch (ClassCastException e) {
			Logger.e(tag, "preference with this name that is not a String.", e);
		} catch (Exception ex) {
			Logger.e(tag, "caught unknows exception!", ex);
		}
		return null;
	}

	/**
	 * 从一个文件取得偏好设置中的boolean值，默认为false
	 * 
	 * @param key
	 *            强制String类型的key
	 * @return 布尔设置值
	 */
	protected boolean getBoolean(String key) {
		try {
			// False comes back both for a missing key and after an error, so the caller cannot
			// tell these cases apart.
			return prefs.getBoolean(key, false);
		} catch (ClassCastException ex) {
			Logger.e(tag, "preference with this name that is not a boolean.", ex);
		} catch (Exception ex) {
			Logger.e(tag, "caught unknows exception!", ex);
		}

		return false;
	}

	/**
	 * 从一个文件取得偏好配置中的int设置值.
	 * 
	 * @param key
	 *            强制String类型的key
	 * @return 选择的偏好设置值
	 */
	protected int getInt(String key) {
		try {
			// As with getBoolean, 0 means a missing key, a stored 0, or a failed read.
			return prefs.getInt(key, 0);
		} catch (ClassCastException ex) {
			Logger.e(tag, "preference with this name that is not a int.", ex);
		} catch (Exception ex) {
			Logger.e(tag, "caught unknows exception!", ex);
		}

		return 0;
	}

	/**
	 * 从偏好配置中取得long数值.如果偏好配置中没有对应的key，默认为0
	 * 
	 * @param key
	 *            强制String类型的key
	 * @return 配置中的long偏好数值
	 */
	protected long getLong(String key) {
		try {
			return prefs.getLong(key, 0);
		} catch (ClassCastException ex) {
			Logger.e(tag, "preference with this name that is not a long.", ex);
		} catch (Exception ex) {
			Logger.e(tag, "caught unknows exception!", ex);
		}

		return 0;
	}

	/**
	 * 获取byte字节数据
	 * 
	 * @param key
	 *            key
	 * @return 存在与指定key相对应的byte的数组,若没有返回null
	 */
	protected byte[] getBytes(String key) {
		try {
			// fileName + "" is just fileName, so the database file has the preference name without
			// the ".preference" suffix.
			if (dbHelper == null) {
				// 对应的SQLiteTableName为"byte_preference"
				dbHelper = new ByteDbHelper(context, fileName + EMPTY_VALUE);
			}
			String selection = "key" + "=?";
			String[] selectionArgs = new String[] { key };
			// query returns null when the database could not be opened, and the null check below
			// handles that. Rows come newest first (_id DESC), so if a key has several rows,
			// moveToFirst picks the last one written.
			Cursor cursor = dbHelper.query(new String[] { ByteDbHelper.DATA_COLUMN }, selection, selectionArgs);
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor.getBlob(cursor.getColumnIndex(ByteDbHelper.DATA_COLUMN));
				}
			} finally {
				// The cursor is closed in finally, so it is released even when the blob is
				// returned from inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			Logger.e(tag, "caught unknows exception!", ex);
		}
		return null;
	}

	/**
	 * 把一个String的配置保存到SharedPrefrence
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            强制String类型的value
	 * @return 是否保存成功
	 */
	protected boolean putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes to disk before it returns and reports whether the write succeeded;
		// putBoolean, putInt and putLong work the same way.
		return editor.commit();
	}

	/**
	 * 把一个boolean型配置保存到SharedPrefrence
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            boolean类型的value
	 * @return 是否保存成功
	 */
	protected boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * 把一个int值保存到SharedPreference
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            int类型的value
	 * @return 是否保存成功
	 */
	protected boolean putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	/**
	 * 把一个long值保存到SharedPreference
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            long类型的value
	 * @return 是否保存成功
	 */
	protected boolean putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * 将byte数组保存到数据库
	 * 
	 * @param key
	 *            key
	 * @param data
	 *            byte数组
	 * @return 如果成功，返回true,否则为false
	 */
	protected boolean putBytes(String key, byte[] data) {
		try {
			if (dbHelper == null) {
				// 对应的SQLiteTableName为"byte_preference"
				dbHelper = new ByteDbHelper(context, fileName + EMPTY_VALUE);
			}
			// The existence check reads the full blob through getBytes. A row whose data is null
			// reads as absent, so a second row gets inserted, and later reads return the newer
			// row.
			boolean isExist = getBytes(key) != null;
			ContentValues v = new ContentValues();
			// These literals match KEY_COLUMN and DATA_COLUMN of ByteDbHelper.
			v.put("key", key);
			v.put("data", data);
			if (isExist) {
				String selection = "key=?";
				String selectionArgs[] = new String[] { key };
				// update counts zero matched rows as success, so this can return true without
				// changing anything.
				return dbHelper.update(v, selection, selectionArgs);
			} else {
				return dbHelper.insert(v);
			}
		} catch (Exception ex) {
			Logger.e(tag, "caught unknows exception!", ex);
		}
		return false;
	}

	/**
	 * 从偏好配置中删除一个key对应的值
	 * 
	 * @param key
	 *            强制String类型的key
	 * @return 修改结果(是否成功或失败)
	 */
	protected boolean remove(String key) {
		// Only the SharedPreferences entry is removed; a byte array stored under the same key
		// stays in the database.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * Byte类型专用SQLiteOpenHelper实现类
	 * 
	 */
	private class ByteDbHelper extends SQLiteOpenHelper {
		/** 对应SQLiteDatabase */
		private SQLiteDatabase database;
		/** 日志标签 */
		private static final String DB_NAME = "ConfigPreferenceDB";
		/** KEY表列名称 */
		private static final String KEY_COLUMN = "key";
		/** DATA表列名称 */
		private static final String DATA_COLUMN = "data";
		/** SQLite版本 */
		private static final int DB_VERSION = 1;
		/** SQLTableName */
		private static final String TABLE_NAME = "byte_preference";

		/**
		 * cacheName is the database file name. Opening a writable database here runs onCreate on
		 * the first open. If that fails, the error is logged and database stays null, so insert,
		 * update and query then report failure instead of throwing.
		 */
		ByteDbHelper(Context context, String cacheName) {
			super(context, cacheName, null, DB_VERSION);

			try {
				database = this.getWritableDatabase();
			} catch (Exception ex) {
				Logger.logException(DB_NAME, ex);
			}
		}

		@Override
		protected void finalize() throws Throwable {
			// The database is closed when the helper is garbage-collected, since no method closes
			// it directly.
			if (database != null) {
				database.close();
			}
			super.finalize();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// key is not unique in this schema, so one row per key depends on putBytes checking
			// before it inserts.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
			// 主键
					+ TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					// KEY
					+ KEY_COLUMN + " TEXT," +
					// DATA
					DATA_COLUMN + " BLOB" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs; the table and its rows are left as they are.
			Logger.log(DB_NAME, "Upgrading database from version " + oldVersion + "" + newVersion + ", which will destroy all old data");
		}

		/**
		 * 将ContentValues对象保存到数据库中
		 * 
		 * @param v
		 *            待保存的ContentValues对象
		 * @return 如果操作成功，返回true,否则为false
		 */
		public boolean insert(ContentValues v) {
			try {
				if (database == null) {
					return false;
				}
				// SQLiteDatabase.insert returns -1 on failure, and that becomes false here.
				return database.insert(TABLE_NAME, null, v) != -1;
			} catch (Exception ex) {
				Logger.logException(DB_NAME, ex);
			}
			return false;
		}

		/**
		 * 更新数据库中的记录
		 * 
		 * @param v
		 *            待保存的ContentValues对象
		 * @param whereClause
		 *            sql条件语句
		 * @param whereArgs
		 *            sql条件
		 * @return 如果操作成功，返回true,否则为false
		 */
		public boolean update(ContentValues v, String whereClause, String[] whereArgs) {
			try {
				if (database == null) {
					return false;
				}
				// The return value is the number of rows changed, so 0 matches also counts as
				// success.
				return database.update(TABLE_NAME, v, whereClause, whereArgs) >= 0;
			} catch (Exception ex) {
				Logger.logException(DB_NAME, ex);
			}
			return false;
		}

		/**
		 * 查询数据库
		 * 
		 * @param projection
		 *            映射
		 * @param selection
		 *            whereClause条件字句
		 * @param selectionArg
		 *            whereArgs条件字段
		 * @return 查询的结果
		 */
		public Cursor query(String[] projection, String selection, String[] selectionArg) {
			try {
				if (database == null) {
					return null;
				}
				// The newest row comes first, which getBytes relies on when it reads only the
				// first row.
				return database.query(TABLE_NAME, projection, selection, selectionArg, null, null, "_id DESC");
			} catch (Exception ex) {
				Logger.logException(DB_NAME, ex);
			}
			return null;
		}
	}
}
