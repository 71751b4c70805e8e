/*
 * Creates the SDK's local SQLite schema in a database named taldelor_qihoo, at the version
 * DatabaseManager declares. onCreate runs only when SQLiteOpenHelper first creates the database,
 * and it builds five tables: chat sessions, cached users, per-account settings, chat messages and
 * rooms. Every table except the user table has a username column and an app_key column, so rows
 * are kept per account and app.
 */
package com.taldelor.qihoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldelor.api.utils.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so it is built within this package, by DatabaseManager's init.
     */
    DatabaseHelper(DatabaseManager manager, Context context) {
        super(context, "taldelor_qihoo", null, DatabaseManager.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `client_session` ("
                + "`_id` INTEGER NOT NULL PRIMARY KEY,"
                + "`username` VARCHAR(64) NOT NULL,"
                + // 登录账号
                "`app_key` VARCHAR(64) NOT NULL,"
                + "`target` VARCHAR(64) NOT NULL,"
                + // 聊天的目标
                "`create_time` INTEGER NOT NULL);");

        db.execSQL("CREATE TABLE `client_user` ("
                + "`qid` VARCHAR(64) NOT NULL PRIMARY KEY,"
                + // 用户名
                "`nickname` VARCHAR(64) NOT NULL," + "`avatar` VARCHAR(1024) NOT NULL);");

        // Settings per account; auto play and barrage both default to 1 when no value is given.
        db.execSQL("CREATE TABLE `client_config` ("
                + "`_id` INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "`username` VARCHAR(64) NOT NULL," + "`app_key` VARCHAR(64) NOT NULL,"
                + "`enable_auto_play` INTEGER NULL DEFAULT 1," + "`enable_barrage` INTEGER NULL DEFAULT 1);");
        // Main message store: the text, voice path and URL, duration, play and unread flags and
        // type columns are all nullable, so one row shape can hold any message kind.
        String sql = "CREATE TABLE `client_chat_message` (" + "`_id` INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "`username` VARCHAR(64)" + " NOT NULL,"
                + "`app_key` VARCHAR(64)" + " NOT NULL," + "`target` varchar(64) DEFAULT NULL,"
                + "`sender` varchar(64) DEFAULT NULL," 
                + "`text_content` varchar(4092) DEFAULT NULL," 
                + "`create_time` TIMESTAMP DEFAULT NULL,"
                + "`duration` INTEGER DEFAULT NULL," 
                + "`msg_id` INTEGER DEFAULT NULL," 
                + "`extra_data` BLOB DEFAULT NULL,"
                + "`is_play` INTEGER DEFAULT NULL," 
                + "`is_unread` INTEGER DEFAULT NULL," 
                + "`msg_type` INTEGER DEFAULT NULL," 
                + "`state` INTEGER DEFAULT NULL," 
                + "`type` INTEGER DEFAULT NULL," 
                + "`voice_path` varchar(1024) DEFAULT NULL," 
                + "`voice_url` varchar(1024) DEFAULT NULL)";
        db.execSQL(sql);

        // 直播间信息表
        String roomSql = "CREATE TABLE `client_room` (" + "`_id` INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "`im_room_id` VARCHAR(64) NULL," 
                + "`name` VARCHAR(64) NULL," 
                + "`app_key` VARCHAR(64) NULL,"
                + "`type` INTEGER NULL," 
                + "`username` VARCHAR(64) NOT NULL," 
                + "`owner_id` VARCHAR(64) NULL);";
        db.execSQL(roomSql);
        // Only the message table's statement is logged.
        Logger.writeLog("", sql);
    }

    /**
     * Does nothing, so raising DATABASE_VERSION leaves an existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
