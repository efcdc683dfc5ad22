/*
 * Tests the add-app screen on top of HomeScreensTest's shared setup, install helper and wait
 * helper. Helpers open the screen and wait for its list to load, set the free space on the data
 * directory, and find a visible row's button by its label. The tests check how the list is ordered
 * and grouped, what happens when storage is too low, the tell-us button, and a row changing state
 * as its clone is made. tearDown uninstalls every clone made, so tests do not see each other's
 * clones.
 */
package com.baidu.multiaccount.home;

import static com.baidu.multiaccount.home.HomeScreensTest.await;
import static com.baidu.multiaccount.home.HomeScreensTest.cell;
import static com.baidu.multiaccount.home.HomeScreensTest.home;
import static com.baidu.multiaccount.home.HomeScreensTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.widgets.PinnedHeaderListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The add screen's list and its buttons: order and letter groups, the storage check,
 * the row that turns into Open once its clone is made, "tell us".
 */
@RunWith(RobolectricTestRunner.class)
public class AddAppRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Shared preparation from HomeScreensTest runs before each test.
        HomeScreensTest.prepare();
    }

    @After
    public void tearDown() {
        HomeScreensTest.uninstallAll();
    }

    /**
     * Builds the add screen and waits until its loading layout is GONE. Callers read the list only
     * after that point.
     */
    private static AddAppActivity open() throws Exception {
        final AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
            }
        });
        return add;
    }

    /**
     * Registers the data directory with this many free bytes, expressed as 4096-byte blocks:
     * shifting right by 12 divides by 4096. For example, 400 MB becomes 102400 blocks and 4 GB
     * becomes 1048576 blocks. The same count is given for total, free and available blocks.
     */
    private static void freeBytes(long bytes) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (bytes >> 12), (int) (bytes >> 12),
                (int) (bytes >> 12));
    }

    /** The button of the visible row named label. */
    private static TextView button(AddAppActivity add, String label) {
        // Only rows currently laid out as list children are searched, so a row outside the visible
        // area gives null.
        PinnedHeaderListView list = (PinnedHeaderListView) add.findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            // Header rows have no app name view, hence the null check before comparing labels.
            if (name != null && label.equals(name.getText().toString())) {
                return (TextView) list.getChildAt(i).findViewById(R.id.btn_add_launch);
            }
        }
        return null;
    }

    @Test
    public void listsRecommendedAppsFirstThenTheOthersByLetter() throws Exception {
        install("com.example.b", "banana", false);
        install("com.example.a2", "Avocado", false);
        install("com.example.a", "apple", false);
        install("com.example.z", "7zip", false);
        install("com.tencent.mm", "WeChat", false);
        // The system app is registered again with FLAG_SYSTEM set, and the expected list leaves it
        // out.
        PackageInfo system = install("com.example.sys", "Settings", false);
        system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);

        AddAppActivity add = open();
        PinnedHeaderListView list = (PinnedHeaderListView) add.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // The last adapter position is left out of the rows read. A row without an app name is
        // read through its list_header text instead.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.app_name);
            rows.add((name != null ? name : (TextView) row.findViewById(R.id.list_header)).getText().toString());
        }
        // Expected order: the recommended header with its single entry, then the other header.
        // After that come the letter headers A and B, with names sorted regardless of case, and
        // the name starting with a digit under #.
        assertEquals(Arrays.asList(app.getString(R.string.adapted_applist_head), "WeChat",
                app.getString(R.string.other_applist_head), "A", "apple", "Avocado", "B", "banana", "#", "7zip"),
                rows);
    }

    /** Too little free storage for the app and 500 MB: a notice instead of a clone. */
    @Test
    public void lowStorageStopsTheAddAndTellUsOpensFeedback() throws Exception {
        install("com.example.notes", "Notes", false);
        // 400 MB free is less than the app's size plus 500 MB. The click therefore shows the space
        // notice, the button keeps its Add label, and no clone is made.
        freeBytes(400L << 20);
        AddAppActivity add = open();
        button(add, "Notes").performClick();
        assertEquals(app.getString(R.string.space_not_enough), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.common_dialog_description)).getText().toString());
        assertEquals(app.getString(R.string.add), button(add, "Notes").getText().toString());
        assertFalse(MASDKHelper.isAppInstalled("com.example.notes"));

        // The tell-us button starts the feedback input screen.
        add.findViewById(R.id.tell_us).performClick();
        assertEquals("com.baidu.ufosdk.ui.FeedbackInputActivity",
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** The row turns into Open once its clone is made; closing the screen shows the clone on home. */
    @Test
    public void addedRowTurnsIntoOpenAndTheCloneShowsOnHome() throws Exception {
        install("com.tencent.mm", "WeChat", false);
        install("com.example.memo", "Notes", false);
        // 4 GB free is enough to pass the storage check.
        freeBytes(1L << 32);
        final AddAppActivity add = open();
        button(add, "Notes").performClick();
        // Right after the click the row shows Installing; the wait lasts until the same row shows
        // Start, while the other row keeps Add.
        assertEquals(app.getString(R.string.installing), button(add, "Notes").getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.start).equals(button(add, "Notes").getText().toString());
            }
        });
        assertEquals(app.getString(R.string.add), button(add, "WeChat").getText().toString());
        // Clicking the finished row opens the clone through LoadingActivity.
        button(add, "Notes").performClick();
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // The main looper is advanced by one second after the close click before the screen is
        // checked as finishing. A home screen built afterwards has a cell for the new clone.
        add.findViewById(R.id.close_fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(add.isFinishing());
        assertNotNull(cell(home(), "Notes"));
    }
}
