/*
 * Tests the notification table through NotifyDataDBUtils and NotifyDataTable against the database
 * that NotifyMgrDbOpenHelper hands out. setUp fetches that database and tearDown releases it, so
 * each test holds one fetch for its whole run. The first test checks that stored rows come back
 * newest first and that rows older than three days are purged. The second checks that category
 * inserts group by category with per-group counts, and that removing a package drops that
 * package's groups.
 */
package com.baidu.multiaccount.notificationstorage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Pair;

import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyDataTableTest {

    /**
     * Fetched in setUp and released in tearDown; the NotifyDataTable methods receive it
     * explicitly.
     */
    private SQLiteDatabase db;
    private final NotifyDataTable table = new NotifyDataTable();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        db = NotifyMgrDbOpenHelper.fetchHelper(app);
    }

    @After
    public void tearDown() {
        NotifyMgrDbOpenHelper.releaseHelper();
    }

    /**
     * age is subtracted from the current time, so every item is dated relative to when the test
     * runs; the content is derived from the title.
     */
    private static NotifyDataItem item(String pkg, int id, String title, long age, int category) {
        NotifyDataItem item = new NotifyDataItem();
        item.pkgName = pkg;
        item.id = id;
        item.title = title;
        item.content = title + " text";
        item.postTime = System.currentTimeMillis() - age;
        item.priCategory = category;
        return item;
    }

    @Test
    public void storesNewestFirstAndPurgesAfterThreeDays() {
        NotifyDataDBUtils.add(Arrays.asList(
                item("com.tencent.mm", 1, "old", 4 * DateUtils.DAY_IN_MILLIS, -1),
                item("com.tencent.mm", 2, "recent", DateUtils.DAY_IN_MILLIS, -1),
                item("com.tencent.mobileqq", 3, "newest", 1000, -1)));

        // queryData already leaves out the four-day-old row: two of the three rows come back,
        // newest (1 s old) ahead of recent (1 day old).
        List<NotifyDataItem> stored = NotifyDataDBUtils.queryData();
        assertEquals(2, stored.size());
        assertEquals("newest", stored.get(0).title);
        assertEquals("recent", stored.get(1).title);

        // The old row is still in the table until deleteOutOfDaysData removes it, which returns 1
        // and leaves 2 rows.
        assertEquals(1, table.deleteOutOfDaysData(db));
        assertEquals(2, table.querySize(db));
    }

    @Test
    public void groupsPendingRowsByCategory() {
        // The categories are 2, 2, 1 and -1; the -1 row forms no group, which leaves two groups.
        table.insertCategoryData(db, Arrays.asList(
                item("com.tencent.mm", 1, "a", 1000, 2),
                item("com.tencent.mm", 2, "b", 2000, 2),
                item("com.whatsapp", 3, "c", 3000, 1),
                item("com.whatsapp", 4, "d", 4000, -1)));

        List<Pair<NotifyDataItem, Integer>> groups = table.queryData(db);
        assertEquals(2, groups.size());
        // Category 1, with its single row, comes first, and category 2 follows with its two rows.
        assertEquals(1, groups.get(0).first.priCategory);
        assertEquals(Integer.valueOf(1), groups.get(0).second);
        assertEquals(2, groups.get(1).first.priCategory);
        assertEquals(Integer.valueOf(2), groups.get(1).second);

        // Removing com.tencent.mm takes both category-2 rows, so only com.whatsapp's group is
        // left.
        NotifyDataDBUtils.removeByPkgs("com.tencent.mm");
        List<Pair<NotifyDataItem, Integer>> left = table.queryData(db);
        assertEquals(1, left.size());
        assertTrue(left.get(0).first.pkgName.equals("com.whatsapp"));
    }
}
