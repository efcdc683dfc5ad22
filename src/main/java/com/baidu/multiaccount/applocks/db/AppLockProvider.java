/*
 * A content provider that stores one lock flag per package name in a single SQLite table and
 * serves it through three URI shapes. The bare table path addresses all rows, a numeric segment
 * addresses a row id, and any other segment addresses a package name. For the id and package
 * shapes, delete, query and update narrow the caller's selection by joining the id or escaped
 * package condition with AND. Insert accepts only the table or id shape and returns the URI with
 * the new row id appended. Delete and insert notify observers when something changed. The database
 * is opened lazily through the nested open helper, and any version change empties it.
 */
package com.baidu.multiaccount.applocks.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * application lock provider
 */
public class AppLockProvider extends ContentProvider {

    private static final String TAG = "AL_Provider";
    /**
     * The authority is the fully qualified class name and the path is the table name, so the
     * provider's declared authority must equal that name for resolver calls to reach it.
     */
    public static final Uri APPLOCK_CONTENT_URI =
            Uri.parse("content://" + AppLockProvider.class.getName() + "/" + AppLocksTable.TABLE_NAME);

    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int MATCH_LOCK_ALLROWS = 3;
    public static final int MATCH_LOCK_APP_SINGLE_ROW_ID = 4;
    public static final int MATCH_LOCK_APP_SINGLE_ROW_PKGNAME = 5;

    private SQLiteOpenHelper mOpenHelper = null;

    static {
        URI_MATCHER.addURI(AppLockProvider.class.getName(), AppLocksTable.TABLE_NAME, MATCH_LOCK_ALLROWS);
        // Registered before the text pattern, so a segment made only of digits matches as a row id
        // rather than a package name.
        URI_MATCHER.addURI(AppLockProvider.class.getName(), AppLocksTable.TABLE_NAME + "/#", MATCH_LOCK_APP_SINGLE_ROW_ID);
        URI_MATCHER.addURI(AppLockProvider.class.getName(), AppLocksTable.TABLE_NAME + "/*", MATCH_LOCK_APP_SINGLE_ROW_PKGNAME);
    }

    /**
     * Schema version 1. An upgrade or a downgrade drops the table and recreates it empty, so every
     * stored lock record is lost.
     */
    static class DatabaseOpenHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private static final String DB_NAME = "applocks.db";

        public DatabaseOpenHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(AppLocksTable.SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            db.execSQL(AppLocksTable.SQL_DROP_TABLE);
            db.execSQL(AppLocksTable.SQL_CREATE_TABLE);
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            db.execSQL(AppLocksTable.SQL_DROP_TABLE);
            db.execSQL(AppLocksTable.SQL_CREATE_TABLE);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created or opened on the first
        // getWritableDatabase call.
        mOpenHelper = new DatabaseOpenHelper(getContext());
        return true;
    }

    @Override
    public int delete(final Uri uri, String where, final String[] whereArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int affectedRows = 0;
        switch (URI_MATCHER.match(uri)) {
            // For the all-rows URI, the caller's where and args pass through unchanged, so a null
            // where deletes every row.
            case MATCH_LOCK_ALLROWS: {
                break;
            }
            case MATCH_LOCK_APP_SINGLE_ROW_ID: {
                // Segment 0 is the table name and segment 1 is the id. The # pattern lets only
                // digits through here.
                final String rowId = uri.getPathSegments().get(1);
                where = AppLocksTable.COLUMN_ID + "=" + rowId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                break;
            }
            case MATCH_LOCK_APP_SINGLE_ROW_PKGNAME: {
                final String pkgName = uri.getPathSegments().get(1);
                where = AppLocksTable.COLUMN_PKGNAME + "=" + DatabaseUtils.sqlEscapeString(pkgName)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI" + uri);
            }
        }
        affectedRows = db.delete(AppLocksTable.TABLE_NAME, where, whereArgs);
        // Observers of the given URI are notified only when at least one row was removed.
        if (affectedRows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared, so every URI reports null.
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri ret = null;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_LOCK_ALLROWS:
            // The id URI is accepted too, and the new id is appended to the URI as given. For
            // example, .../applocks/5 becomes .../applocks/5/12.
            case MATCH_LOCK_APP_SINGLE_ROW_ID: {
                final long rowID = db.insert(AppLocksTable.TABLE_NAME, null, values);
                // SQLiteDatabase.insert gives -1 on failure, for example when a duplicate package
                // breaks the UNIQUE constraint. The method then returns null and sends no
                // notification.
                if (rowID > -1) {
                    ret = ContentUris.withAppendedId(uri, rowID);
                    if (ret != null) {
                        getContext().getContentResolver().notifyChange(ret, null);
                    }
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        return ret;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        // The writable handle also serves reads; it opens the same database as a readable one
        // would.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SQLiteQueryBuilder byCondution = new SQLiteQueryBuilder();
        byCondution.setTables(AppLocksTable.TABLE_NAME);
        switch (URI_MATCHER.match(uri)) {
            case MATCH_LOCK_ALLROWS:
                break;
            case MATCH_LOCK_APP_SINGLE_ROW_ID:
                // appendWhere sets the id or package condition, and the builder joins it with the
                // caller's selection using AND.
                byCondution.appendWhere(AppLocksTable.COLUMN_ID + "=" + uri.getPathSegments().get(1));
                break;
            case MATCH_LOCK_APP_SINGLE_ROW_PKGNAME:
                byCondution.appendWhere(AppLocksTable.COLUMN_PKGNAME
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            default:
                throw new IllegalArgumentException("Unspported URI: " + uri);
        }
        return byCondution.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int affectedRows = 0;
        switch (URI_MATCHER.match(uri)) {
            // As in delete, the all-rows URI applies the caller's selection as given, so a null
            // selection updates every row.
            case MATCH_LOCK_ALLROWS: {
                break;
            }
            case MATCH_LOCK_APP_SINGLE_ROW_ID: {
                final String rowId = uri.getPathSegments().get(1);
                selection = AppLocksTable.COLUMN_ID + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            }
            case MATCH_LOCK_APP_SINGLE_ROW_PKGNAME: {
                final String pkgName = uri.getPathSegments().get(1);
                selection = AppLocksTable.COLUMN_PKGNAME + "=" + DatabaseUtils.sqlEscapeString(pkgName)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI" + uri);
            }
        }

        // Returns the number of rows changed, which is 0 when no row matches.
        affectedRows = db.update(AppLocksTable.TABLE_NAME, values, selection, selectionArgs);
        return affectedRows;
    }
}
