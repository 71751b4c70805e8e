/*
 * Eager process-wide singleton that owns the DatabaseHelper. init must run before getDatabase,
 * which dereferences the helper, and later init calls keep the first helper.
 */
package com.taldelor.qihoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理器
 */
public class DatabaseManager {

    public static final Integer DATABASE_VERSION = 1;
    private DatabaseHelper helper;
    private Context context;

    private static DatabaseManager INSTANCE = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    private DatabaseManager() {

    }

    public void init(Context context) {
        // Uses the application context so that the singleton holds no Activity.
        this.context = context.getApplicationContext();
        if (helper == null) {
            helper = new DatabaseHelper(this, this.context);
        }
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
