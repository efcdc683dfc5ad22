/*
 * Drives the notification tab of HomeActivity and NotificationStorageDetailActivity in Robolectric
 * against the real notification database. Each test installs clones through HomeScreensTest's
 * helpers and stores notifications straight into the database with post. It reads each stored
 * row's act back with act, so clicks and swipes are checked by what they write. The detail list is
 * an ExpandableListView whose on-screen children mix group headers and notification rows; row
 * finds one by its text, and swipe imitates a drag that is then released. The main looper is idled
 * after steps that queue work, such as loading and remove animations.
 */
package com.baidu.multiaccount.notificationstorage;

import static com.baidu.multiaccount.home.HomeScreensTest.install;
import static com.baidu.multiaccount.home.HomeScreensTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.HomeActivity;
import com.baidu.multiaccount.home.HomeScreensTest;
import com.baidu.multiaccount.notificationstorage.activity.NotificationStorageDetailActivity;
import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.db.NotifyDataDBUtils;
import com.baidu.multiaccount.notificationstorage.db.NotifyMgrDbOpenHelper;
import com.baidu.multiaccount.notificationstorage.utils.NotificationStorageConfig;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The notification tab's per-app switch and the screen of stored notifications grouped
 * by app.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationStorageScreensTest {
    /**
     * Package names of the two clones; the detail tests also install them with the package as the
     * label, so group headers show the package name.
     */
    private static final String CHAT = "com.example.chat";
    private static final String NEWS = "com.example.news";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts one minute in the past and grows by 1000 ms for each notification stored in the test,
     * so each post is newer than the one before and stays in the past for the first 59.
     */
    private long posted = System.currentTimeMillis() - 60000;

    @Before
    public void setUp() {
        // Each test starts from HomeScreensTest's prepared state and uninstalls its clones
        // afterwards, so clones from one test do not appear in the next.
        HomeScreensTest.prepare();
    }

    @After
    public void tearDown() {
        HomeScreensTest.uninstallAll();
    }

    /** Stores the clone's notifications, each newer than the one before; each opens its .Main. */
    private void post(String pkg, String... titles) {
        List<NotifyDataItem> items = new ArrayList<NotifyDataItem>();
        for (String title : titles) {
            NotifyDataItem item = new NotifyDataItem();
            item.pkgName = pkg;
            // The id is the title's hashCode, so posting the same title twice gives the same id.
            item.id = title.hashCode();
            item.title = title;
            // Advances the shared clock and assigns it in one step: the first item in a test gets
            // now minus 59 s, and the next gets now minus 58 s.
            item.postTime = posted += 1000;
            item.isActivity = true;
            // The explicit component, together with isActivity set to true, is what a tap in the
            // detail screen opens in the clone.
            item.intent = new Intent().setClassName(pkg, pkg + ".Main");
            items.add(item);
        }
        NotifyDataDBUtils.add(items);
    }

    /** The stored act of the notification (-1 pending, 1 swiped, 2 opened), null once deleted. */
    private Integer act(String title) {
        // Reads the raw _act column; releaseHelper sits in the finally block so the helper fetched
        // here is released even if moveToFirst or getInt throws.
        Cursor cursor = NotifyMgrDbOpenHelper.fetchHelper(app).rawQuery(
                "SELECT _act FROM notify_data WHERE _title = ?", new String[]{title});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
            NotifyMgrDbOpenHelper.releaseHelper();
        }
    }

    /** The row on screen whose view id shows a text starting with text. */
    private static View row(ExpandableListView list, int id, String text) {
        // Only children currently laid out are searched, so a row scrolled off the screen gives
        // null; children without that view id, such as headers when searching by title, are
        // skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Slides the stored notification's row open and lets go, which starts its remove animation. */
    private static void swipe(ExpandableListView list, String title) {
        View slide = row(list, R.id.noti_mgr_content_title, title).findViewById(R.id.app_order_slide_view);
        // Scrolls the slide view by its full width, as if it had been dragged all the way open,
        // before the release event arrives.
        slide.scrollTo(slide.getWidth(), 0);
        // The event is taken from the MotionEvent pool and recycled once it has been delivered.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        slide.onTouchEvent(up);
        up.recycle();
    }

    private static ExpandableListView detail() {
        Activity detail = Robolectric.buildActivity(NotificationStorageDetailActivity.class).setup().get();
        // Idling after setup lets the list load and lay out its rows before the test reads
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return (ExpandableListView) detail.findViewById(R.id.notify_mgr_app_order_view);
    }

    /**
     * A clone cloned while the tab showed none appears under its name; a tap stores its notifications, a second
     * pops them up again and drops the stored ones. The detail button opens the stored ones.
     */
    @Test
    public void tabSwitchesStoringPerAppAndOpensTheStoredOnes() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView list = (ListView) openTab(home.get(), R.id.tab_trans_normal).getView().findViewById(R.id.listview);
        View empty = home.get().findViewById(R.id.trans_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Leaving, cloning an app and coming back requires the tab to refresh on restart; it is
        // already created, so creation cannot refresh it.
        home.pause().stop();
        install(CHAT, "Chat", true);
        home.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Chat", ((TextView) list.getChildAt(0).findViewById(R.id.noti_appname)).getText().toString());

        // desc is taken once from the first row and read again after each click, so the clicks
        // must update that same row view.
        TextView desc = (TextView) list.getChildAt(0).findViewById(R.id.noti_desc);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(NotificationStorageConfig.getNotificationSwitch(app, CHAT));
        assertEquals(app.getString(R.string.noti_desc_storage), desc.getText().toString());
        // A notification is stored while storing is on; switching storing off next must delete it,
        // which act shows as null.
        post(CHAT, "hello");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(NotificationStorageConfig.getNotificationSwitch(app, CHAT));
        assertEquals(app.getString(R.string.noti_desc_pop), desc.getText().toString());
        assertNull(act("hello"));

        home.get().findViewById(R.id.noti_detail).performClick();
        assertEquals(NotificationStorageDetailActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Groups by app, newest first; a tap opens the notification in the clone, a swipe removes
     * it, clear all empties the screen until a new one is stored.
     */
    @Test
    public void detailOpensSwipesAndClearsStoredNotifications() throws Exception {
        install(CHAT, CHAT, true);
        install(NEWS, NEWS, true);
        post(CHAT, "hi", "lunch?");
        post(NEWS, "headline");
        ExpandableListView list = detail();
        // Three notifications are stored in the order hi, lunch?, headline; NEWS holds the newest
        // one, so its group is first. Child 0 is the NEWS header, child 1 is headline, child 2 is
        // the CHAT header, and child 3 is lunch?, the newer CHAT item.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The header text is built from the category string with the app's label and a count of 1.
        assertEquals(String.format(app.getString(R.string.noti_mgr_category_app_info), NEWS, 1),
                ((TextView) list.getChildAt(0).findViewById(R.id.notify_mgr_app_name)).getText().toString());
        assertEquals("headline", ((TextView) list.getChildAt(1).findViewById(R.id.noti_mgr_content_title)).getText());
        assertEquals("lunch?", ((TextView) list.getChildAt(3).findViewById(R.id.noti_mgr_content_title)).getText());

        // Tapping the row's top view launches through a stub dialog slot activity started on the
        // application, not on the detail activity, and marks the row as deleted by click.
        row(list, R.id.noti_mgr_content_title, "lunch?").findViewById(R.id.app_order_top_view).performClick();
        assertEquals("com.baidu.multiaccount.stub.StubDialog$DialogSlot0",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_CLICK_DELETE), act("lunch?"));

        // Runs the main-looper work queued by the tap before the swipe acts on the list.
        shadowOf(Looper.getMainLooper()).idle();
        swipe(list, "hi");
        // One second of looper time lets the remove animation end; only after that do the act and
        // the group count change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_SLIDE_DELETE), act("hi"));
        // lunch? was clicked and hi was swiped, so CHAT has no rows left and only NEWS's group
        // remains.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        View root = list.getRootView();
        // Clear all deletes the rows outright, so act gives null rather than a delete code, and
        // the screen switches to the empty view.
        root.findViewById(R.id.btn_clear_all).performClick();
        assertNull(act("headline"));
        assertNull(act("hi"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_clear_all).getVisibility());

        post(CHAT, "again");
        // A newly stored notification appears only after the increment-update broadcast, which
        // shows the list again and hides the empty view.
        app.sendBroadcast(new Intent(NotifyConstant.ACTION_NOTI_MGR_UPDATE_UI_INCREMENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
    }

    /** Two notifications swiped one right after the other are the two removed. */
    @Test
    public void quickSwipesRemoveTheSwipedNotifications() throws Exception {
        install(CHAT, CHAT, true);
        install(NEWS, NEWS, true);
        post(CHAT, "hi", "lunch?");
        post(NEWS, "headline");
        ExpandableListView list = detail();
        swipe(list, "lunch?");
        // The second swipe starts before the looper has run the first row's animation; both rows
        // must still end as slide deletes while headline stays untouched.
        swipe(list, "hi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_SLIDE_DELETE), act("lunch?"));
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_SLIDE_DELETE), act("hi"));
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_NO_OPERATION), act("headline"));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    /**
     * A group's remove button removes that group and its app's notifications, also on a row
     * reused by scrolling; the other groups keep their divider and their expansion.
     */
    @Test
    public void groupRemoveButtonRemovesItsOwnGroup() throws Exception {
        // The clones are posted in reverse order, so com.example.a's notifications are the newest
        // and its group sorts first, while com.example.d's group sorts last.
        for (String pkg : new String[]{"com.example.d", "com.example.c", "com.example.b", "com.example.a"}) {
            install(pkg, pkg, true);
            post(pkg, pkg + " 1", pkg + " 2");
        }
        // A third notification makes com.example.a the only group with three items.
        post("com.example.a", "com.example.a 3");
        ExpandableListView list = detail();
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));

        // the first group's row leaves the screen and is reused for the last
        list.scrollListBy(70);
        View last = row(list, R.id.notify_mgr_app_name, "com.example.d");
        assertEquals(View.VISIBLE, last.findViewById(R.id.group_divider).getVisibility());
        // The button on the reused header must remove com.example.d's group, not the group that
        // view showed before it was scrolled, while the rows of a and b stay pending.
        last.findViewById(R.id.btn_remove_group).performClick();
        assertNull(act("com.example.d 1"));
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_NO_OPERATION), act("com.example.a 1"));
        assertEquals(Integer.valueOf(NotifyConstant.TYPE_ACT_NO_OPERATION), act("com.example.b 1"));

        // Scrolling back to the top lays com.example.a's header out again before its button is
        // clicked.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, R.id.notify_mgr_app_name, "com.example.a").findViewById(R.id.btn_remove_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(act("com.example.a 3"));
        // Of the four groups, d and a are gone, leaving b and c at positions 0 and 1, and both are
        // still expanded.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }
}
