/*
 * Exercises AppLocksDbHelper against its storage by locking, querying, listing and unlocking
 * package names, and checks that locking one package twice keeps one row. Each test starts from
 * Robolectric's fresh application data, so no locks carry over.
 */
package com.baidu.multiaccount.applocks.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.multiaccount.applocks.models.LockedAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lockQueryAndUnlockThroughProvider() {
        assertFalse(AppLocksDbHelper.isAppLocked(context, "com.tencent.mm"));
        // lockApp reports success with true for each new package.
        assertTrue(AppLocksDbHelper.lockApp(context, "com.tencent.mm"));
        assertTrue(AppLocksDbHelper.lockApp(context, "com.tencent.mobileqq"));

        assertTrue(AppLocksDbHelper.isAppLocked(context, "com.tencent.mm"));
        List<LockedAppInfo> locked = AppLocksDbHelper.getLockedApps(context);
        assertEquals(2, locked.size());
        // The first package locked comes back first in the list.
        assertEquals("com.tencent.mm", locked.get(0).getPkgName());

        assertTrue(AppLocksDbHelper.unlockApp(context, "com.tencent.mm"));
        assertFalse(AppLocksDbHelper.isAppLocked(context, "com.tencent.mm"));
        // After unlocking, the table holds no row for the package at all.
        assertNull(AppLocksTable.query(context, "com.tencent.mm"));
        assertEquals(1, AppLocksDbHelper.getLockedApps(context).size());
    }

    @Test
    public void lockingTwiceKeepsOneRow() {
        AppLocksDbHelper.lockApp(context, "com.whatsapp");
        // Locking an already locked package still returns true without adding a row.
        assertTrue(AppLocksDbHelper.lockApp(context, "com.whatsapp"));
        assertEquals(1, AppLocksDbHelper.getLockedApps(context).size());
    }
}
