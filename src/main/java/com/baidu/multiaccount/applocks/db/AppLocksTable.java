/*
 * Static helpers that turn LockedAppInfo objects into calls on AppLockProvider through the
 * ContentResolver and turn cursors back into those objects. Single-row lookups build a URI from
 * the package name or row id, and listing reads the whole table. Insert acts as an upsert: it
 * first looks the package up and updates the flag if a row exists. Exceptions from the resolver
 * are caught and reported as null, an empty or partial list, or -1, never thrown to callers.
 */
package com.baidu.multiaccount.applocks.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.multiaccount.applocks.models.LockedAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppLocksTable {

    public static final String TAG = "AL_Table";
    public static final boolean DEBUG = false;

    static final String TABLE_NAME = "applocks";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_PKGNAME = "_pkgname";
    static final String COLUMN_IS_LOCKED = "_locked";

    /**
     * The UNIQUE package column lets rows be addressed by package name. The flag column holds the
     * 1 or 0 that insert and update write.
     */
    static final String SQL_CREATE_TABLE = "create table "
            + TABLE_NAME + "( "
            + "[" + COLUMN_ID + "] INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " [" + COLUMN_PKGNAME + "] TEXT UNIQUE" + ", "
            + "[" + COLUMN_IS_LOCKED + "] SMALLINT" + ");";
    static final String SQL_DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static LockedAppInfo query(final Context ctx, final long rowId) {
        // The id is appended as is, so its digits match the provider's row-id pattern.
        return queryOne(ctx, AppLockProvider.APPLOCK_CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(rowId)).build());
    }

    public static LockedAppInfo query(final Context ctx, final String pkgName) {
        // appendEncodedPath leaves the name unencoded, so it is used as a single path segment
        // exactly as given.
        return queryOne(ctx, AppLockProvider.APPLOCK_CONTENT_URI.buildUpon().appendEncodedPath(pkgName).build());
    }

    /**
     * Reads every row, locked or not, and treats any nonzero flag as locked. Errors are swallowed,
     * and the method returns whatever rows were read before the error, or an empty list.
     */
    public static List<LockedAppInfo> query(final Context ctx) {
        final ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = null;
        final List<LockedAppInfo> appList = new ArrayList<LockedAppInfo>();
        try {
            cursor = cr.query(AppLockProvider.APPLOCK_CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int pkgNameIndex = cursor.getColumnIndex(AppLocksTable.COLUMN_PKGNAME);
                int lockedIndex = cursor.getColumnIndex(AppLocksTable.COLUMN_IS_LOCKED);
                do {
                    final LockedAppInfo appInfo = new LockedAppInfo();
                    appInfo.setPkgName(cursor.getString(pkgNameIndex));
                    appInfo.setLocked(cursor.getInt(lockedIndex) != 0);
                    appList.add(appInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appList;
    }

    /**
     * Reads only the first row, and package names are unique, so a package URI yields at most one.
     * Only a stored 1 counts as locked. An exception returns null, just as a missing row does.
     */
    private static LockedAppInfo queryOne(final Context ctx, final Uri uri) {
        final ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = null;
        LockedAppInfo appInfo = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int pkgNameIndex = cursor.getColumnIndex(AppLocksTable.COLUMN_PKGNAME);
                int lockedIndex = cursor.getColumnIndex(AppLocksTable.COLUMN_IS_LOCKED);
                appInfo = new LockedAppInfo();
                appInfo.setPkgName(cursor.getString(pkgNameIndex));
                appInfo.setLocked(cursor.getInt(lockedIndex) == 1);
            }
        } catch (Exception e) {
            appInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appInfo;
    }

    public static long insert(final Context ctx, final LockedAppInfo appInfo) {
        // For an existing package this returns update's row count (-1 when it throws), not a row
        // id. The check and the insert are separate calls, so an insert made in between fails on
        // UNIQUE and yields -1.
        if (query(ctx, appInfo.getPkgName()) != null) {
            return update(ctx, appInfo);
        }
        // A new row stores the flag as 1 or 0. On success, the id is parsed from the last segment
        // of the returned URI; for example, .../applocks/7 gives 7.
        final ContentValues cv = new ContentValues();
        cv.put(AppLocksTable.COLUMN_PKGNAME, appInfo.getPkgName());
        cv.put(AppLocksTable.COLUMN_IS_LOCKED, appInfo.isLocked() ? 1 : 0);
        Uri uri = null;
        try {
            uri = ctx.getContentResolver().insert(AppLockProvider.APPLOCK_CONTENT_URI, cv);
        } catch (Exception e) {

        }
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Addresses the row through a package URI, encoded here, and changes only the flag. Returns
     * the rows changed: 0 if the package has no row, or -1 if the resolver throws.
     */
    public static int update(final Context ctx, final LockedAppInfo appInfo) {
        int ret = 0;
        Uri uri = AppLockProvider.APPLOCK_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(appInfo.getPkgName())).build();
        final ContentValues cv = new ContentValues();
        cv.put(AppLocksTable.COLUMN_IS_LOCKED, appInfo.isLocked() ? 1 : 0);
        try {
            ret = ctx.getContentResolver().update(uri, cv, null, null);
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    public static int delete(final Context ctx, final String pkgName) {
        final Uri uri = AppLockProvider.APPLOCK_CONTENT_URI.buildUpon()
                .appendPath(pkgName).build();
        // Starts at -1 so that a thrown call returns -1. Otherwise the method returns the number
        // of rows removed, which is 0 when none matched.
        int ret = -1;
        try {
            ret = ctx.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Deletes by row id and discards both the row count and any exception.
     */
    public static void delete(final Context ctx, final long rowId) {
        final Uri uri = AppLockProvider.APPLOCK_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(rowId)).build();
        try {
            ctx.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        }
    }
}
