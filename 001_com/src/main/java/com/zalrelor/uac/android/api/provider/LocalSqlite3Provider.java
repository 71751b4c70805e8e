/*
 * Stores per-app ticket strings in one SQLite table of (appId, name, value) rows, served through a
 * single shared instance returned by get. getTKT, putTKT and removeTKT each lock on that instance,
 * open the database, delegate to the private helpers with the fixed name KEY_TKT, and close the
 * database in a finally block. Tickets are written as tkt.toString() and read back through
 * TKTEntity.parse. Every other Provider method only logs a warning and returns a fixed value: null
 * for getters, true for mutators, and the caller's default for getMetaBoolean.
 */
package com.zalrelor.uac.android.api.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.List;
import java.util.Set;

public class LocalSqlite3Provider extends SQLiteOpenHelper implements Provider {
    private static final String TAG = "LocalSqlite3Provider";

    // database
    private static final int DATABASE_VERSION = 1;
    /**
     * Database file name. Raising DATABASE_VERSION makes onUpgrade drop and rebuild the table,
     * which discards every stored ticket.
     */
    private static final String DATABASE_NAME = "uac4app.db";

    // table
    private static final String TABLE_METADATA = "user_online";

    /**
     * An INTEGER PRIMARY KEY column aliases the SQLite rowid, so inserts get ids starting at 1;
     * putMeta relies on this when it treats an id greater than 0 as success. No constraint makes
     * (appId, name) unique; putTKT keeps it unique by deleting before inserting.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_APPID = "appId";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";

    // key for column name
    private static final String KEY_TKT = "user.tkt";

    /**
     * Cached instance, guarded by the class lock that the synchronized get holds.
     */
    private static Provider provider = null;

    /**
     * Private, so instances come only from get.
     */
    private LocalSqlite3Provider(final Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call builds the helper from the application context, so the cached instance does
     * not hold on to the caller's context. Later calls ignore their argument and return the same
     * object.
     */
    public static synchronized Provider get(final Context context) {
        if (null == provider) {
            Context appContext = context.getApplicationContext();
            provider = new LocalSqlite3Provider(appContext);
        }

        return provider;
    }

    /**
     * Drops any existing table, then creates an empty one with _id, appId, name and value columns.
     * It always returns true; an execSQL failure propagates as an exception instead.
     */
    private boolean recreateTables(final SQLiteDatabase db) {
        // prepare new table for meta data
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_METADATA);

        StringBuffer userBackup = new StringBuffer();
        userBackup.append("CREATE TABLE ").append(TABLE_METADATA)
                .append(" (").append(COLUMN_ID)
                .append(" INTEGER PRIMARY KEY, ")
                .append(COLUMN_APPID).append(" TEXT, ")
                .append(COLUMN_NAME).append(" TEXT, ")
                .append(COLUMN_VALUE).append(" TEXT")
                .append(");");
        db.execSQL(userBackup.toString());

        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this the first time the database file is created.
        recreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds the table from scratch with no data migration, so stored
        // tickets do not survive an upgrade.
        if(newVersion != oldVersion){
            recreateTables(db);
        }
    }

    // get tkt with specify appId
    @Override
    public TKTEntity getTKT(final String appId) {
        // Each call closes the database in finally. The lock stops one thread from closing it
        // while another is still querying.
        synchronized (this) {
            SQLiteDatabase db = getReadableDatabase();
            try {
                // isMetaPresent also returns false when the query throws, so a failed lookup and a
                // missing ticket both give null here.
                if (!isMetaPresent(db, appId, KEY_TKT)) {
                    return null;
                }
                // getMeta returns the first matching row's value, or null on failure. That string
                // is handed to TKTEntity.parse as it is.
                return TKTEntity.parse(getMeta(db, appId, KEY_TKT));
            } finally {
                close(db);
            }
        }
    }

    // replaces any stored tkt of the given appId
    @Override
    public boolean putTKT(final String appId, final TKTEntity tkt) {
        // An empty appId or a null tkt skips the database and falls through to the error log and
        // false.
        if (!TextUtils.empty(appId) && null != tkt) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                try {
                    // The old row is removed first so that at most one ticket row exists per
                    // appId. The delete and insert run without a transaction, so if the insert
                    // fails the method returns false and no ticket remains for that appId.
                    removeMeta(db, appId, KEY_TKT);
                    return putMeta(db, appId, KEY_TKT, tkt.toString());
                } finally {
                    close(db);
                }
            }
        }

        LOG.e(TAG, "put tkt failed(illegal paramter)");
        return false;
    }

    @Override
    public boolean removeTKT(final String appId) {
        // appId is not validated. Because removeMeta ignores the deleted-row count, this returns
        // true even when no ticket existed.
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                return removeMeta(db, appId, KEY_TKT);
            } finally {
                close(db);
            }
        }
    }

    /**
     * Selects only the value column for the (appId, name) pair. It returns the first row's value,
     * or null when there is no row or any Throwable is caught. The cursor is closed on every path.
     */
    private String getMeta(final SQLiteDatabase db,
            final String appId,
            final String name) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_METADATA,
                    new String[] { COLUMN_VALUE },
                    COLUMN_APPID + "=? AND " + COLUMN_NAME + "=?",
                    new String[] { appId, name },
                    null,
                    null,
                    null);

            if (null != cursor) {
                int size = cursor.getCount();
                // Duplicate rows are only logged; the first row returned by the query wins.
                if (size > 1) {
                    LOG.w(TAG, "[appId:" + appId + "][name:" + name + "] there're " + cursor.getCount()
                            + " meta datas");
                }

                if (cursor.moveToFirst()) {
                    // The projection has a single column, so this index resolves to 0.
                    return cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                } else {
                    LOG.w(TAG, "[appId:" + appId + "][name:" + name + "] there's no meta data");
                }
            }
        } catch (Throwable e) {
            LOG.e(TAG,
                    "[db:" + db.hashCode() + "][appId:" + appId + "][name:" + name + "] get meta data failed(Throwable)",
                    e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return null;
    }

    /**
     * Counts the matching rows with a null projection, which selects all columns. Any Throwable is
     * logged and reported as absent (false).
     */
    private boolean isMetaPresent(final SQLiteDatabase db,
            final String appId,
            final String name) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_METADATA,
                    null,
                    COLUMN_APPID + "=? AND " + COLUMN_NAME + "=?",
                    new String[] { appId, name },
                    null,
                    null,
                    null);

            // A null cursor counts as absent.
            return (null != cursor && cursor.getCount() > 0);
        } catch (Throwable e) {
            LOG.e(TAG,
                    "[db:" + db.hashCode() + "][appId:" + appId + "][name:" + name + "] query meta data failed(Throwable)",
                    e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return false;
    }

    /**
     * Inserts a new row without checking for existing ones; callers that need one row per key must
     * delete first.
     */
    private boolean putMeta(final SQLiteDatabase db,
            final String appId,
            final String name,
            final String value) {
        ContentValues values = new ContentValues();
        try {
            values.put(COLUMN_APPID, appId);
            values.put(COLUMN_NAME, name);
            values.put(COLUMN_VALUE, value);
            // insert returns the new rowid, or -1 on error. Since _id starts at 1, a result
            // greater than 0 means the row was written.
            if (db.insert(TABLE_METADATA, null, values) > 0) {
                return true;
            } else {
                LOG.e(TAG,
                        "[appId:" + appId + "][name:" + name + "] put meta failed");
                return false;
            }
        } catch (Throwable e) {
            LOG.e(TAG,
                    "[db:" + db.hashCode() + "][appId:" + appId + "][name:" + name + "] put meta failed(Throwable)",
                    e);
            return false;
        }
    }

    private boolean removeMeta(final SQLiteDatabase db,
            final String appId,
            final String name) {
        // The count of deleted rows is discarded, so success means only that no exception was
        // thrown. Deleting zero rows still returns true.
        try {
            db.delete(TABLE_METADATA,
                    COLUMN_APPID + "=? AND " + COLUMN_NAME + "=?",
                    new String[] { appId, name });
            return true;
        } catch (Throwable e) {
            LOG.e(TAG,
                    "[db:" + db.hashCode() + "][appId:" + appId + "][name:" + name + "] remove meta failed(Throwable)",
                    e);
            return false;
        }
    }

    /**
     * Setting db to null clears only this method's parameter. The caller's reference is unchanged,
     * and the helper reopens the database on the next get call.
     */
    private void close(SQLiteDatabase db) {
        try {
            if (null != db) {
                db.close();
                db = null;
            }
        } catch (Throwable e) {
            LOG.e(TAG, "[db:" + db.hashCode() + "] close failed(Throwable)",
                    e);
        }
    }

    @Override
    public RTKTEntity getDefaultRTKT() {
        // Delegates to getRTKT, so it always yields null along with getRTKT's warning.
        return getRTKT();
    }

    @Override
    public RTKTEntity syncRTKT() {
        // Nothing is synced; callers always receive null.
        LOG.w(TAG, "[method:" + "syncRTKT] unsupported, nothing to do");
        return null;
    }

    @Override
    public RTKTEntity getRTKT() {
        LOG.w(TAG, "[method:" + "getRTKT] unsupported, nothing to do");
        return null;
    }

    /**
     * From here on, mutators report success (true) although nothing is stored. A caller that
     * checks the result cannot tell the data was dropped.
     */
    @Override
    public boolean putRTKT(RTKTEntity rtkt) {
        LOG.w(TAG, "[method:" + "putRTKT] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean clearRTKT() {
        LOG.w(TAG, "[method:" + "clearRTKT] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean updatePwd(String key, String pwd) {
        LOG.w(TAG, "[method:" + "updatePwd] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean updateUser(String oldKey, String newKey) {
        LOG.w(TAG, "[method:" + "updateUser] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean getMetaBoolean(String key, boolean def) {
        LOG.w(TAG, "[method:" + "getMetaBoolean] unsupported, nothing to do");
        // Returns the caller-supplied default, so reads behave as if the key had never been
        // written.
        return def;
    }

    @Override
    public boolean putMetaBoolean(String key, boolean b) {
        LOG.w(TAG, "[method:" + "putMetaBoolean] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeMetaBoolean(String key) {
        LOG.w(TAG, "[method:" + "removeMetaBoolean] unsupported, nothing to do");
        return true;
    }

    @Override
    public String getUserItem(String key, String item) {
        // Always null, consistent with putUserItem not storing anything.
        LOG.w(TAG, "[method:" + "getUserItem] unsupported, nothing to do");
        return null;
    }

    @Override
    public boolean putUserItem(String key, String item, String value) {
        LOG.w(TAG, "[method:" + "putUserItem] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeUserItem(String key, String item) {
        LOG.w(TAG, "[method:" + "removeUserItem] unsupported, nothing to do");
        return true;
    }

    @Override
    public Bundle getUserInfo(String key) {
        LOG.w(TAG, "[method:" + "getUserInfo] unsupported, nothing to do");
        return null;
    }

    @Override
    public boolean putUserInfo(String key, Bundle extras) {
        LOG.w(TAG, "[method:" + "putUserInfo] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeUserInfo(String key) {
        LOG.w(TAG, "[method:" + "removeUserInfo] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean putAccountHistory(String key, Bundle user) {
        LOG.w(TAG, "[method:" + "putAccountHistory] unsupported, nothing to do");
        return true;
    }

    /**
     * The raw List and Set return types follow the Provider signatures; the suppression only
     * silences the resulting generics warnings.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List getAccountHistory() {
        LOG.w(TAG, "[method:" + "getAccountHistory] unsupported, nothing to do");
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set getHistoryInputAccount() {
        // Always null, so callers must handle a null set rather than an empty one.
        LOG.w(TAG, "[method:" + "getHistoryInputAccount] unsupported, nothing to do");
        return null;
    }
}
