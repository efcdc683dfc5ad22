/*
 * Holds the schema for one notification table along with every query and write on it. A row counts
 * as live while its act column is -1. Removing a row either deletes it or stamps act with a cause
 * and act time, after which the live reads skip it. Most live reads also drop rows posted before a
 * cutoff three calendar days back, taken from get3DaysAgo. A second path works on the cloud
 * fields: it picks rows for classification, updates or deletes rows by cloud sign, and gathers
 * acted rows for reporting.
 */
package com.baidu.multiaccount.notificationstorage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.multiaccount.notificationstorage.bean.DataContants;
import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotifyDataTable extends DataContants
{
    public static final String TAG = "NotifyDataTable";
    public static final boolean DEBUG = false;
    private static String TABLE_NAME = "notify_data";

    /**
     * The autoincrement id is the only key, so the same notification can sit in several rows. The
     * code tells rows apart by package, notify id and tag instead.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists "
            + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PKGNAME + " TEXT, "
            + COLUMN_TAG + " TEXT, "
            + COLUMN_POST_TIME + " INTEGER, "
            + COLUMN_IS_CLEAR + " INTEGER, "
            + COLUMN_NOTIFY_CATEGORY + " TEXT, "
            + COLUMN_PRIORITY + " INTEGER, "
            + COLUMN_WHEN + " INTEGER, "
            + COLUMN_TICKER_TEXT + " TEXT, "
            + COLUMN_NOTIFY_ID + " INTEGER, "
            + COLUMN_NOTIFY_TITLE + " TEXT, "
            + COLUMN_NOTIFY_CONTENT + " TEXT, "
            + COLUMN_IS_CUSTOM + " INTEGER, "
            + COLUMN_IS_FILTER + " INTEGER, "
            + COLUMN_IS_ACTIVITY + " INTEGER, "
            + COLUMN_INTENT + " TEXT, "
            + COLUMN_INTENT_STATUS + " INTEGER, "
            + COLUMN_PRIMARY_CATEGORY + " INTEGER, "
            + COLUMN_SUB_CATEGORY + " INTEGER, "
            + COLUMN_IS_CLOUD_RESULT + " INTEGER, "
            + COLUMN_IS_REPORTED + " INTEGER, "
            + COLUMN_CLOND_SIGN + " TEXT, "
            + COLUMN_ACT + " INTEGER, "
            + COLUMN_ACT_TIME + " INTEGER, "
            + COLUMN_IS_NEW + " INTEGER);";

    /**
     * Works in the device's default time zone at the current time of day. add on DAY_OF_YEAR
     * carries across year ends, so a call early in January gives a late-December time in the year
     * before.
     */
    private long get3DaysAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -3);
        return calendar.getTimeInMillis();
    }


    /**
     * Despite its name, it keeps the rows. Live rows posted before the three-day cutoff get act
     * set to TYPE_ACT_DELETE_WEEK_AGO and act time set to now. It returns how many rows were
     * changed.
     */
    public int deleteInvalidOutOfDaysData(SQLiteDatabase db) {
        String where = COLUMN_POST_TIME + " < ? AND " + COLUMN_ACT + " = ?";
        String[] args = new String[]{
                String.valueOf(get3DaysAgo()),
                String.valueOf(-1)
        };

        ContentValues values = new ContentValues();
        values.put(COLUMN_ACT, NotifyConstant.TYPE_ACT_DELETE_WEEK_AGO);
        values.put(COLUMN_ACT_TIME, System.currentTimeMillis());
        return db.update(TABLE_NAME, values, where, args);
    }

    /**
     * Deletes outright the same rows that deleteInvalidOutOfDaysData would mark, and returns how
     * many were removed.
     */
    public int deleteOutOfDaysData(SQLiteDatabase db) {
        String where = COLUMN_POST_TIME + " < ? AND " + COLUMN_ACT + " = ?";
        String[] args = new String[]{
                String.valueOf(get3DaysAgo()),
                String.valueOf(-1)
        };

        return db.delete(TABLE_NAME, where, args);
    }

    /**
     * Builds one summary per primary category over live rows newer than the cutoff. COUNT gives
     * the number of rows in each category. Because the query has a single MAX aggregate, SQLite
     * takes the bare package, title, content and is-new values from the newest row in each group.
     * Returns null only when the cursor is null.
     */
    public List<Pair<NotifyDataItem, Integer>> queryData(SQLiteDatabase db) {
        List<Pair<NotifyDataItem, Integer>> data = null;
        String[] columns = new String[]{
                COLUMN_PRIMARY_CATEGORY, COLUMN_PKGNAME, COLUMN_NOTIFY_TITLE, COLUMN_NOTIFY_CONTENT, COLUMN_IS_NEW, "COUNT(" + COLUMN_PRIMARY_CATEGORY + ")", "MAX(" + COLUMN_POST_TIME + ")"
        };

        // The three bound values are: category -1 excluded, act -1 required, and the cutoff in
        // milliseconds.
        String selection = COLUMN_PRIMARY_CATEGORY + " <> ? AND " + COLUMN_ACT + " = ? AND " + COLUMN_POST_TIME + " >= ?";
        String[] args = new String[]{
                String.valueOf(-1),
                String.valueOf(-1),
                String.valueOf(get3DaysAgo())
        };
        String groupBy = COLUMN_PRIMARY_CATEGORY;
        // Sorting by post time only applies after grouping, and each category yields one row, so
        // results come out in ascending category order.
        String orderByCategory = COLUMN_PRIMARY_CATEGORY + " ASC" + ", " + COLUMN_POST_TIME + " DESC";
        Cursor cursor = db.query(TABLE_NAME, columns, selection, args, groupBy, null, orderByCategory);
        if (cursor != null) {
            data = new ArrayList<>();
            int categoryIndex = -1;
            int pkgNameIndex = -1;
            int titleIndex = -1;
            int contentIndex = -1;
            int isNewIndex = -1;
            int countIndex = -1;

            while (cursor.moveToNext()) {
                categoryIndex = cursor.getColumnIndex(COLUMN_PRIMARY_CATEGORY);
                pkgNameIndex = cursor.getColumnIndex(COLUMN_PKGNAME);
                titleIndex = cursor.getColumnIndex(COLUMN_NOTIFY_TITLE);
                contentIndex = cursor.getColumnIndex(COLUMN_NOTIFY_CONTENT);
                isNewIndex = cursor.getColumnIndex(COLUMN_IS_NEW);
                // The count column is looked up by its exact expression text, which is the name
                // SQLite gives an aggregate column that has no alias.
                countIndex = cursor.getColumnIndex("COUNT(" + COLUMN_PRIMARY_CATEGORY + ")");
                NotifyDataItem item = new NotifyDataItem();
                item.priCategory = cursor.getInt(categoryIndex);
                item.pkgName = cursor.getString(pkgNameIndex);
                item.title = cursor.getString(titleIndex);
                item.content = cursor.getString(contentIndex);
                // Any non-zero stored value counts as new.
                item.isNew = (cursor.getInt(isNewIndex) != 0);
                int count = cursor.getInt(countIndex);

                data.add(new Pair<>(item, count));

            }

            cursor.close();
        }

        return data;
    }

    /**
     * Reads full live rows from the last three days, newest first. Each row is built through the
     * cursor constructor with the category flag off.
     */
    public List<NotifyDataItem> queryAppData(SQLiteDatabase db) {
        List<NotifyDataItem> data = null;

        String selection = COLUMN_ACT + " = ? AND " + COLUMN_POST_TIME + " >= ?";
        String[] args = new String[]{String.valueOf(-1), String.valueOf(get3DaysAgo())};
        String orderByCategory = COLUMN_POST_TIME + " DESC";

        Cursor cursor = db.query(TABLE_NAME, null, selection, args, null, null, orderByCategory);
        if (cursor != null) {
            data = new ArrayList<>();
            while (cursor.moveToNext()) {
                NotifyDataItem item = new NotifyDataItem(cursor, false);

                data.add(item);
            }

            cursor.close();
        }

        return data;
    }

    public ArrayList<String> queryLatestNotifyData(SQLiteDatabase db, int limit) {
        String where = COLUMN_ACT + " = ?";
        String[] whereArgs = new String[]{String.valueOf(-1)};
        String[] columns = new String[]{COLUMN_PKGNAME};

        String orderby = COLUMN_POST_TIME + " DESC";

        // Uses DISTINCT, so limit caps the number of different package names rather than source
        // rows. Live rows of any age are included.
        Cursor cursor = db.query(true, TABLE_NAME, columns, where, whereArgs, null, null, orderby, String.valueOf(limit));
        ArrayList<String> pkgNames = null;
        if (cursor != null) {
            pkgNames = new ArrayList<>();
            String pkgName = null;
            while (cursor.moveToNext()) {
                pkgName = cursor.getString(cursor.getColumnIndex(COLUMN_PKGNAME));
                pkgNames.add(pkgName);
            }

            cursor.close();
        }
        return pkgNames;
    }

    /**
     * Fetches only package, notify id and tag for recent live rows. These are the fields
     * addNotifyData compares to tell new items from existing ones.
     */
    public List<NotifyDataItem> queryAll(SQLiteDatabase db) {

        List<NotifyDataItem> data = null;
        String selection = COLUMN_ACT + " = ? AND " + COLUMN_POST_TIME + " >= ?";
        String[] args = new String[]{String.valueOf(-1), String.valueOf(get3DaysAgo())};

        String[] columns = new String[]{
                COLUMN_PKGNAME, COLUMN_NOTIFY_ID, COLUMN_TAG
        };
        Cursor cursor = db.query(TABLE_NAME, columns, selection, args, null, null, null);
        if (cursor != null) {
            data = new ArrayList<>();

            int pkgNameIndex = -1;
            int idIndex = -1;
            int tagIndex = -1;


            while (cursor.moveToNext()) {
                pkgNameIndex = cursor.getColumnIndex(COLUMN_PKGNAME);
                idIndex = cursor.getColumnIndex(COLUMN_NOTIFY_ID);
                tagIndex = cursor.getColumnIndex(COLUMN_TAG);
                NotifyDataItem item = new NotifyDataItem();
                item.pkgName = cursor.getString(pkgNameIndex);
                item.id = cursor.getInt(idIndex);
                item.tag = cursor.getString(tagIndex);

                data.add(item);
            }

            cursor.close();
        }

        return data;
    }


    /**
     * Works like queryAppData but is limited to one primary category and builds items with the
     * category flag set.
     */
    public List<NotifyDataItem> queryCategoryData(SQLiteDatabase db, int category) {
        List<NotifyDataItem> data = null;
        String selection = COLUMN_PRIMARY_CATEGORY + " = ? AND " + COLUMN_ACT + " = ? AND " + COLUMN_POST_TIME + " >= ?";
        String[] args = new String[]{
                String.valueOf(category),
                String.valueOf(-1),
                String.valueOf(get3DaysAgo())
        };
        String orderByCategory = COLUMN_POST_TIME + " DESC";

        Cursor cursor = db.query(TABLE_NAME, null, selection, args, null, null, orderByCategory);
        if (cursor != null) {
            data = new ArrayList<>();
            while (cursor.moveToNext()) {
                NotifyDataItem item = new NotifyDataItem(cursor, true);

                data.add(item);
            }

            cursor.close();
        }
        return data;
    }


    /**
     * Inserts one new row per item using the category column set, and skips a null or empty list.
     */
    public void insertCategoryData(SQLiteDatabase db, List<NotifyDataItem> data) {
        if (data != null && !data.isEmpty()) {
            for (NotifyDataItem item : data) {
                db.insert(TABLE_NAME, null, item.toContentValues(true));
            }

        }
    }

    /**
     * Inserts one new row per item using the app column set, and skips a null or empty list.
     */
    public void insertAppData(SQLiteDatabase db, List<NotifyDataItem> data) {
        if (data != null && !data.isEmpty()) {
            for (NotifyDataItem item : data) {
                db.insert(TABLE_NAME, null, item.toContentValues(false));
            }

        }
    }

    public void updateAppData(SQLiteDatabase db, List<NotifyDataItem> data) {
        if (data != null && !data.isEmpty()) {
            for (NotifyDataItem item : data) {
                updateAppItem(db, item);

            }

        }
    }

    /**
     * When the item has no tag, the match ignores the stored tag, so every live row with that
     * package and id is updated. When the item has a tag, all three fields must match. Only the
     * texts, categories and post time change; act, flags and cloud fields keep their values.
     */
    private void updateAppItem(SQLiteDatabase db, NotifyDataItem item) {
        String where = null;
        String[] args = null;


        if (TextUtils.isEmpty(item.tag)) {
            where = COLUMN_PKGNAME + " = ? AND " + COLUMN_NOTIFY_ID + " = ? AND " + COLUMN_ACT + " = ?";
            args = new String[]{item.pkgName, String.valueOf(item.id), String.valueOf(-1)};
        } else {
            where = COLUMN_PKGNAME + " = ? AND " + COLUMN_TAG + " = ? AND " + COLUMN_NOTIFY_ID + " = ? AND " + COLUMN_ACT + " = ?";
            args = new String[]{item.pkgName, item.tag, String.valueOf(item.id), String.valueOf(-1)};
        }

        ContentValues values = new ContentValues();

        values.put(COLUMN_NOTIFY_TITLE, item.title);
        values.put(COLUMN_NOTIFY_CONTENT, item.content);
        values.put(COLUMN_PRIMARY_CATEGORY, item.priCategory);
        values.put(COLUMN_SUB_CATEGORY, item.subCategory);
        values.put(COLUMN_POST_TIME, item.postTime);

        db.update(TABLE_NAME, values, where, args);
    }

    /**
     * Matches rows the same way as updateAppItem and touches only live rows, so a row that is
     * already marked is not marked again.
     */
    public void deleteByUniqueId(int cause, SQLiteDatabase db, NotifyDataItem item) {

        String where = null;
        String[] args = null;

        if (TextUtils.isEmpty(item.tag)) {
            where = COLUMN_PKGNAME + " = ? AND " + COLUMN_NOTIFY_ID + " = ? AND " + COLUMN_ACT + " = ?";
            args = new String[]{
                    item.pkgName, String.valueOf(item.id), String.valueOf(-1)
            };
        } else {
            where = COLUMN_PKGNAME + " = ? AND " + COLUMN_TAG + " = ? AND " + COLUMN_NOTIFY_ID + " = ? AND " + COLUMN_ACT + " = ?";
            args = new String[]{item.pkgName, item.tag, String.valueOf(item.id), String.valueOf(-1)};
        }

        // cause 5 removes the row, any other cause only marks it as acted on
        if (cause == NotifyConstant.TYPE_ACT_TRUE_DELETE) {

            db.delete(TABLE_NAME, where, args);

        } else {
            // The cause goes into act along with the current time, which takes the row out of
            // every act -1 read.
            ContentValues values = new ContentValues();
            values.put(COLUMN_ACT, cause);
            values.put(COLUMN_ACT_TIME, System.currentTimeMillis());
            db.update(TABLE_NAME, values, where, args);

        }
    }

    /**
     * Clears the new flag on every row of the category, whatever its act value or age.
     */
    public void updateCategoryStatus(SQLiteDatabase db, int category) {
        String where = COLUMN_PRIMARY_CATEGORY + " = ?";
        String[] args = new String[]{
                String.valueOf(category)
        };

        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_NEW, false);

        db.update(TABLE_NAME, values, where, args);

    }


    public void updateCategoryData(SQLiteDatabase db, List<NotifyDataItem> data) {
        if (data != null && !data.isEmpty()) {
            for (NotifyDataItem item : data) {
                updateCategoryItem(db, item);

            }

        }
    }

    /**
     * Matches rows the same way as updateAppItem but writes the full category column set from
     * toContentValues(true).
     */
    private void updateCategoryItem(SQLiteDatabase db, NotifyDataItem item) {
        String where = null;
        String[] args = null;


        if (TextUtils.isEmpty(item.tag)) {
            where = COLUMN_PKGNAME + " = ? AND " + COLUMN_NOTIFY_ID + " = ? AND " + COLUMN_ACT + " = ?";
            args = new String[]{item.pkgName, String.valueOf(item.id), String.valueOf(-1)};
        } else {
            where = COLUMN_PKGNAME + " = ? AND " + COLUMN_TAG + " = ? AND " + COLUMN_NOTIFY_ID + " = ? AND " + COLUMN_ACT + " = ?";
            args = new String[]{item.pkgName, item.tag, String.valueOf(item.id), String.valueOf(-1)};
        }


        db.update(TABLE_NAME, item.toContentValues(true), where, args);
    }


    public void deleteAll(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }


    /**
     * Marks rows rather than deleting them: live rows in the given categories get act set to cause
     * and act time set to now. The integers are joined into the SQL text, so ids 2 and 7 give
     * in(2,7). A null or empty array returns without running any statement.
     */
    public void deleteByNotRcvCategories(int cause, SQLiteDatabase db, int... categoryIds) {
        if (null == categoryIds || 0 == categoryIds.length) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        int size = categoryIds.length;
        for (int i = 0; i < size; i++) {
            sb.append(categoryIds[i]);
            if (i < size - 1) {
                sb.append(",");
            }
        }

        // The time is fixed when the string is built, so every matched row gets the same act time.
        String sql = "update " + TABLE_NAME + " set " + COLUMN_ACT + " = " + cause
                + ", " + COLUMN_ACT_TIME + " = " + System.currentTimeMillis()
                + " where " + COLUMN_PRIMARY_CATEGORY + " in(" + sb.toString()
                + ") AND " + COLUMN_ACT + " = -1";

        db.execSQL(sql);

    }

    /**
     * Deletes the rows of the named packages outright, whatever their act value. One ? is bound
     * per name, so two names give in(?, ?). Callers must pass at least one name, as
     * NotifyDataDBUtils.removeByPkgs ensures.
     */
    public void deleteByNotRcvPkgs(SQLiteDatabase db, String... pkgNames) {
        StringBuilder sb = new StringBuilder();
        int size = pkgNames.length;
        for (int i = 0; i < size; i++) {
            sb.append("?");
            if (i < size - 1) {
                sb.append(", ");
            }
        }

        String sql = "delete from " + TABLE_NAME + " where " + COLUMN_PKGNAME + " in(" + sb.toString() + ")";

        db.execSQL(sql, pkgNames);
    }


    /**
     * Picks up to CLOUD_DATA_QUERY_AMOUNT_LIMIT rows whose filter flag is 0 and whose cloud result
     * is not 1, with no act or age filter, and marks each item as local-to-cloud. A NULL cloud
     * result makes the <> test unknown in SQL, so those rows are not picked.
     */
    public List<NotifyDataItem> queryCloudClassifyData(SQLiteDatabase db) {
        List<NotifyDataItem> data = null;
        String selection = COLUMN_IS_CLOUD_RESULT + " <> ? AND " + COLUMN_IS_FILTER + " = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1), String.valueOf(0)
        };
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, String.valueOf(NotifyConstant.CLOUD_DATA_QUERY_AMOUNT_LIMIT));
        if (cursor != null) {
            data = new ArrayList<>();
            while (cursor.moveToNext()) {
                NotifyDataItem item = new NotifyDataItem(cursor, true);
                item.isLocalToCloud = true;
                data.add(item);
            }

            cursor.close();
        }

        return data;
    }

    /**
     * Gathers rows that the cloud has classified and that have been acted on but not yet reported.
     * A NULL reported value makes the <> test unknown, so those rows are left out.
     */
    public List<NotifyDataItem> queryReportData(SQLiteDatabase db) {
        List<NotifyDataItem> data = null;
        String selection = COLUMN_IS_REPORTED + " <> ? AND " + COLUMN_IS_CLOUD_RESULT + " = ? AND " + COLUMN_ACT + " <> ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1), String.valueOf(1), String.valueOf(-1)
        };
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            data = new ArrayList<>();
            while (cursor.moveToNext()) {
                NotifyDataItem item = new NotifyDataItem(cursor, true);
                data.add(item);
            }

            cursor.close();
        }

        return data;
    }

    /**
     * Deletes every row that shares the item's cloud sign, not just one row. A null item is
     * ignored.
     */
    public void deleteActedAndReportedData(SQLiteDatabase db, NotifyDataItem item) {

        if (item != null) {
            String where = COLUMN_CLOND_SIGN + " = ?";
            String[] selectionArgs = new String[]{
                    item.cloudSign
            };
            db.delete(TABLE_NAME, where, selectionArgs);

        }
    }


    /**
     * Returns the identity fields of recent live rows in the given categories, with the ids and
     * the cutoff written straight into the SQL. Its filter matches deleteByNotRcvCategories except
     * for the time bound, which that update does not have.
     */
    public List<NotifyDataItem> queryItems(SQLiteDatabase db, int... categoryIds) {
        List<NotifyDataItem> data = null;

        StringBuilder sb = new StringBuilder();
        int size = categoryIds.length;
        for (int i = 0; i < size; i++) {
            sb.append(categoryIds[i]);
            if (i < size - 1) {
                sb.append(",");
            }
        }

        String sql = "select "
                + COLUMN_PKGNAME + ", "
                + COLUMN_TAG + ", "
                + COLUMN_NOTIFY_ID
                + " from " + TABLE_NAME
                + " where " + COLUMN_PRIMARY_CATEGORY + " in(" + sb.toString()
                + ") AND " + COLUMN_ACT + " = " + String.valueOf(-1)
                + " AND " + COLUMN_POST_TIME + " >= " + get3DaysAgo();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            data = new ArrayList<>();
            int pkgNameIndex = -1;
            int tagIndex = -1;
            int idIndex = -1;
            while (cursor.moveToNext()) {
                pkgNameIndex = cursor.getColumnIndex(COLUMN_PKGNAME);
                tagIndex = cursor.getColumnIndex(COLUMN_TAG);
                idIndex = cursor.getColumnIndex(COLUMN_NOTIFY_ID);
                NotifyDataItem item = new NotifyDataItem();
                item.pkgName = cursor.getString(pkgNameIndex);
                item.tag = cursor.getString(tagIndex);
                item.id = cursor.getInt(idIndex);
                data.add(item);

            }

            cursor.close();
        }

        return data;
    }

    /**
     * Counts by opening a cursor over all columns of the matching rows and reading its count.
     * Gives 0 when the cursor is null.
     */
    public int querySize(SQLiteDatabase db) {
        int size = 0;
        String selection = COLUMN_ACT + " = ? AND " + COLUMN_POST_TIME + " >= ?";
        String[] args = new String[]{String.valueOf(-1), String.valueOf(get3DaysAgo())};
        Cursor cursor = db.query(TABLE_NAME, null, selection, args, null, null, null);
        if (cursor != null) {
            size = cursor.getCount();

            cursor.close();
        }

        return size;
    }

    /**
     * Overwrites every row that has the item's cloud sign, using the category column set. A null
     * item is ignored.
     */
    public void updateClassifiedDataByCloudSign(SQLiteDatabase db, NotifyDataItem item) {
        if (item != null) {
            String where = COLUMN_CLOND_SIGN + " = ?";
            String[] selectionArgs = new String[]{
                    item.cloudSign
            };
            db.update(TABLE_NAME, item.toContentValues(true), where, selectionArgs);
        }
    }


}
