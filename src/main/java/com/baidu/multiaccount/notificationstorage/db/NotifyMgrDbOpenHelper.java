/*
 * Shares one SQLite helper among callers by reference counting. fetchHelper creates the singleton
 * from the application context on first use, increments the counter and returns a writable
 * database. releaseHelper decrements the counter and, once it reaches zero, closes the helper and
 * drops it. Each fetch must therefore be paired with one release. onCreate builds the notification
 * table, while upgrade and downgrade leave the existing schema untouched.
 */
package com.baidu.multiaccount.notificationstorage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * [数据库管理类]
 *
 */
public class NotifyMgrDbOpenHelper extends SQLiteOpenHelper {
    public static final String TAG = NotifyMgrDbOpenHelper.class.getSimpleName();
    public static final boolean DEBUG = false;

    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "notify_mgr.db";

    private static NotifyMgrDbOpenHelper sInstance;
    private static final AtomicInteger REF = new AtomicInteger(0);

    public synchronized static SQLiteDatabase fetchHelper(Context context) {
        if (sInstance == null) {
            // The application context is used so the static singleton never keeps an Activity
            // alive.
            sInstance = new NotifyMgrDbOpenHelper(context.getApplicationContext());
        }
        REF.incrementAndGet();
        return sInstance.getWritableDatabase();
    }

    public synchronized static void releaseHelper() {
        if (sInstance != null) {
            // Only the last outstanding release closes the database; earlier releases just lower
            // the count.
            if (REF.decrementAndGet() == 0) {
                sInstance.close();
                sInstance = null;
            }
        }
    }

    private NotifyMgrDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(NotifyDataTable.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Overriding with an empty body stops SQLiteOpenHelper's default downgrade exception, so an
     * older version opens the same file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
