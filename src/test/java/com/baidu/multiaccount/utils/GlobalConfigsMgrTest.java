package com.baidu.multiaccount.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigsMgrTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunDefaults() {
        assertTrue(GlobalConfigsMgr.isFirstLaunch(context));
        assertTrue(GlobalConfigsMgr.isFirstLaunchGuideBubble(context));
        assertTrue(GlobalConfigsMgr.isShortcutCardAppearAgainAdapt(context));
        assertTrue(GlobalConfigsMgr.isWeixinQQCardAppearAgain(context));
        assertFalse(GlobalConfigsMgr.hasWizardRun(context));
        assertFalse(GlobalConfigsMgr.isShortcutCardExist(context));
        assertFalse(GlobalConfigsMgr.isClickOpenPermission(context));
        assertEquals(0, GlobalConfigsMgr.getUpdateBubbleShowTimes(context));
        assertEquals(7, GlobalConfigsMgr.getWizardVersion(context, 7));
        assertEquals(5L, GlobalConfigsMgr.getLastSplashTime(context, 5L));
    }

    @Test
    public void perPackageCountersAndTimesAreKeptApart() {
        GlobalConfigsMgr.setUnreadCount(context, "com.tencent.mm", 3);
        GlobalConfigsMgr.setInstallTime(context, "com.tencent.mm", 1234L);
        assertEquals(3, GlobalConfigsMgr.getUnreadCount(context, "com.tencent.mm"));
        assertEquals(0, GlobalConfigsMgr.getUnreadCount(context, "com.tencent.mobileqq"));
        assertEquals(1234L, GlobalConfigsMgr.getInstallTime(context, "com.tencent.mm"));
        assertEquals(0L, GlobalConfigsMgr.getInstallTime(context, "com.tencent.mobileqq"));
        GlobalConfigsMgr.setUnreadCount(context, "com.tencent.mm", 0);
        assertEquals(0, GlobalConfigsMgr.getUnreadCount(context, "com.tencent.mm"));
    }

    @Test
    public void updateBubbleCounterAndFlagsAreStored() {
        GlobalConfigsMgr.setUpdateBubbleLastVersionCode(context, 12);
        GlobalConfigsMgr.setUpdateBubbleShowTimes(context, 2);
        GlobalConfigsMgr.setWizardRun(context);
        GlobalConfigsMgr.setFirstLaunch(context, false);
        GlobalConfigsMgr.setShortcutCardExist(context, true);
        assertEquals(12, GlobalConfigsMgr.getUpdateBubbleLastVersionCode(context, 0));
        assertEquals(2, GlobalConfigsMgr.getUpdateBubbleShowTimes(context));
        assertTrue(GlobalConfigsMgr.hasWizardRun(context));
        assertFalse(GlobalConfigsMgr.isFirstLaunch(context));
        assertTrue(GlobalConfigsMgr.isShortcutCardExist(context));
        assertFalse(GlobalConfigsMgr.isWeixinQQCardExist(context));
    }
}
