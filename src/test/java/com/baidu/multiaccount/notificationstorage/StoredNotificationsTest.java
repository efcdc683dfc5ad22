package com.baidu.multiaccount.notificationstorage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateFormat;

import com.baidu.multiaccount.notificationstorage.bean.AdapterCategoryData;
import com.baidu.multiaccount.notificationstorage.bean.NotifyAppOrderGroup;
import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.db.NotifyDataDBUtils;
import com.baidu.multiaccount.notificationstorage.utils.DateTimeUtils;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoredNotificationsTest {

    private static final long HOUR = 60L * 60 * 1000;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static NotifyDataItem item(String pkg, int id, String title, long age) {
        NotifyDataItem item = new NotifyDataItem();
        item.pkgName = pkg;
        item.id = id;
        item.title = title;
        item.postTime = System.currentTimeMillis() - age;
        return item;
    }

    /**
     * Groups come in the order of each app's newest notification, children newest first; a
     * re-posted notification (same app, id and tag) replaces its row, and swiped ones leave.
     */
    @Test
    public void groupsByAppNewestFirst() {
        NotifyDataDBUtils.add(Arrays.asList(
                item("com.tencent.mm", 1, "mm first", 3 * HOUR),
                item("com.whatsapp", 2, "wa", 2 * HOUR),
                item("com.tencent.mm", 3, "mm second", HOUR)));
        NotifyDataDBUtils.add(Arrays.asList(item("com.tencent.mm", 1, "mm again", 60000)));
        NotifyDataItem swiped = item("com.whatsapp", 4, "wa swiped", 1000);
        NotifyDataDBUtils.add(Arrays.asList(swiped));
        NotifyDataDBUtils.remove(NotifyConstant.TYPE_ACT_SLIDE_DELETE, swiped);

        AdapterCategoryData data = new AdapterCategoryData();
        List<NotifyAppOrderGroup> groups = data.getAppOrderData();
        assertEquals(2, groups.size());
        assertEquals("com.tencent.mm", groups.get(0).pkg);
        assertEquals("mm again", groups.get(0).notifyList.get(0).title);
        assertEquals("mm second", groups.get(0).notifyList.get(1).title);
        assertEquals("com.whatsapp", groups.get(1).pkg);
        assertEquals(1, groups.get(1).notifyList.size());
        assertEquals(3, data.size(AdapterCategoryData.TYPE_APP_ORDER));
    }

    @Test
    public void timeLabelsTodayYesterdayAndOlder() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        long yesterday = start - HOUR;
        long older = start - 30 * HOUR;

        assertEquals(DateFormat.getTimeFormat(app).format(start + 1000),
                DateTimeUtils.getFormatTime(app, start + 1000));
        assertEquals("Yesterday " + DateFormat.getTimeFormat(app).format(yesterday),
                DateTimeUtils.getFormatTime(app, yesterday));
        assertEquals(DateFormat.format("MM-dd", older) + " " + DateFormat.getTimeFormat(app).format(older),
                DateTimeUtils.getFormatTime(app, older));
    }
}
