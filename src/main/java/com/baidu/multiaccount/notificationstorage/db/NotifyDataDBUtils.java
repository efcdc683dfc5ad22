/*
 * Stores, reads and removes stored notification rows through static entry points. Every public
 * method that reaches the database follows the same pattern: it gets a database from
 * NotifyMgrDbOpenHelper.fetchHelper, gives the work to a fresh NotifyDataTable, and calls
 * releaseHelper before returning. Writes go through addNotifyData, which sorts incoming items into
 * inserts and updates by comparing them with the live rows already stored.
 */
package com.baidu.multiaccount.notificationstorage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;

import java.util.ArrayList;
import java.util.List;

import app.net.AppContextHolder;

public class NotifyDataDBUtils {
    private static final String TAG = "NotifyDataDBUtils";

    private static final boolean DEBUG = false;

    /**
     * Stores app notifications. Items already present among the live rows are updated in place and
     * the others are inserted. A null or empty list writes nothing, but the database is still
     * fetched and released.
     */
    public static void add(List<NotifyDataItem> data) {
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        NotifyDataTable table = new NotifyDataTable();
        addNotifyData(data, db, table, false);
        NotifyMgrDbOpenHelper.releaseHelper();
    }

    public static List<NotifyDataItem> queryData() {

        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        NotifyDataTable table = new NotifyDataTable();

        List<NotifyDataItem> data = table.queryAppData(db);
        NotifyMgrDbOpenHelper.releaseHelper();

        return data;
    }

    /**
     * Returns the live rows of the given categories and then marks them with cause. The query has
     * to run first: once act is no longer -1, queryItems can no longer find those rows. Only rows
     * from the last three days are returned, while the marking also covers older live rows.
     */
    public static List<NotifyDataItem> removeCategory(int cause, int... categoryId) {
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        NotifyDataTable table = new NotifyDataTable();

        List<NotifyDataItem> items = table.queryItems(db, categoryId);
        table.deleteByNotRcvCategories(cause, db, categoryId);
        NotifyMgrDbOpenHelper.releaseHelper();

        return items;
    }


    /**
     * Either deletes the matching row or marks it with cause, depending on the cause value. The
     * row is matched by package, notify id and, when set, tag, as NotifyDataTable.deleteByUniqueId
     * does.
     */
    public static void remove(int cause, NotifyDataItem item) {
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        NotifyDataTable table = new NotifyDataTable();


        table.deleteByUniqueId(cause, db, item);
        NotifyMgrDbOpenHelper.releaseHelper();


    }


    public static void removeByPkgs(String... pkgNames) {

        // Returns before touching the database when no names are given, so NotifyDataTable never
        // builds an empty in() list.
        if (null == pkgNames || 0 == pkgNames.length) {
            return;
        }
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        new NotifyDataTable().deleteByNotRcvPkgs(db, pkgNames);
        NotifyMgrDbOpenHelper.releaseHelper();
    }


    /**
     * Returns the distinct package names of the latest pending notifications.
     *
     * @param num maximum number of rows to read
     * @return
     */
    public static ArrayList<String> queryLatestNotifyData(Context context, int num) {
        // Copies the results into a fresh list, so callers always get a non-null result, which is
        // empty when the table returned null. Unlike the other reads, this one has no three-day
        // cutoff, and num limits the number of distinct package names.
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        NotifyDataTable table = new NotifyDataTable();
        ArrayList<String> results = table.queryLatestNotifyData(db, num);
        if (results != null) {
            list.addAll(results);
        }
        NotifyMgrDbOpenHelper.releaseHelper();
        return list;
    }

    /**
     * Deletes every row, including rows already acted on.
     */
    public static void clear() {
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        NotifyDataTable table = new NotifyDataTable();


        table.deleteAll(db);

        NotifyMgrDbOpenHelper.releaseHelper();

    }

    /**
     * Counts live rows from the last three days with the same filter queryAppData uses, so it
     * matches the size of that list.
     */
    public static int size() {
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(AppContextHolder.getContext());
        NotifyDataTable table = new NotifyDataTable();
        int size = table.querySize(db);
        NotifyMgrDbOpenHelper.releaseHelper();
        return size;
    }

    /**
     * Compares each new item with the live rows from queryAll, which carry only package, id and
     * tag, using NotifyDataItem.equals. For example, new items A and B against stored A give
     * update [A] and insert [B]. Two equal new items that are both absent from storage both go to
     * insert.
     */
    private static void addNotifyData(List<NotifyDataItem> newData, SQLiteDatabase db, NotifyDataTable table, boolean isCategoryData) {
        if (newData != null && !newData.isEmpty()) {
            List<NotifyDataItem> update = new ArrayList<>();
            List<NotifyDataItem> insert = new ArrayList<>();
            List<NotifyDataItem> oldData = table.queryAll(db);
            if (oldData != null && !oldData.isEmpty()) {
                for (NotifyDataItem newItem : newData) {
                    boolean isExist = false;
                    for (NotifyDataItem oldItem : oldData) {
                        isExist = newItem.equals(oldItem);
                        if (isExist) {
                            update.add(newItem);
                            break;
                        }
                    }

                    if (!isExist) {
                        insert.add(newItem);
                    }
                }
            } else {
                insert.addAll(newData);
            }

            // isCategoryData picks the category or app variant of each write, and inserts run
            // before updates.
            if (isCategoryData) {
                table.insertCategoryData(db, insert);
                table.updateCategoryData(db, update);
            } else {
                table.insertAppData(db, insert);
                table.updateAppData(db, update);
            }

        }
    }

}
