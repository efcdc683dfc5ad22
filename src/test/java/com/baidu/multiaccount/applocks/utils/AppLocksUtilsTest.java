/*
 * Checks two AppLocksUtils helpers under Robolectric. getTopApplication picks a package from the
 * running processes that the shadow ActivityManager reports. checkGesturePassword compares a
 * gesture string with the lock password stored through AppLocksConfig. The process list is
 * replaced before each assertion, so each call sees only the processes set just before it.
 */
package com.baidu.multiaccount.applocks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.net.Md5Util;

@RunWith(RobolectricTestRunner.class)
public class AppLocksUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a process entry with a fixed pid of 1 and the given importance. The expected results
     * show that the package list, not the process name, is what getTopApplication returns: the
     * process named with a :tools suffix yields its bare package.
     */
    private static RunningAppProcessInfo process(String name, int importance, String... pkgList) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, pkgList);
        info.importance = importance;
        return info;
    }

    private void setProcesses(RunningAppProcessInfo... processes) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(processes));
    }

    @Test
    public void topAppIsTheFirstForegroundPackageNotOfTheHost() {
        int fg = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The first entry has only service importance and the second is the host's own package, so
        // the third foreground entry is the one reported, as its package.
        setProcesses(process("com.tencent.mobileqq", RunningAppProcessInfo.IMPORTANCE_SERVICE, "com.tencent.mobileqq"),
                process("com.baidu.multiaccount", fg, "com.baidu.multiaccount"),
                process("com.tencent.mm:tools", fg, "com.tencent.mm"));
        assertEquals("com.tencent.mm", AppLocksUtils.getTopApplication(context));

        // only the host in front: its name is returned, and the lock loop skips it
        setProcesses(process("com.baidu.multiaccount:p3", fg, "com.baidu.multiaccount"));
        assertEquals("com.baidu.multiaccount", AppLocksUtils.getTopApplication(context));

        // With no processes at all, the result is the empty string, not null.
        setProcesses();
        assertEquals("", AppLocksUtils.getTopApplication(context));
    }

    @Test
    public void gestureMatchesOnlyTheStoredSaltedHash() {
        // Before any password is stored, an empty gesture does not match.
        assertFalse(AppLocksUtils.checkGesturePassword(context, ""));
        AppLocksConfig.setLockPassword(context, Md5Util.encode("baiduma-0125"));
        // encodeMD5Data puts the fixed prefix before the gesture and then hashes it. So "0125"
        // gives the value stored just above, and "0124" gives a different one that fails the
        // check.
        assertEquals(Md5Util.encode("baiduma-0125"), AppLocksUtils.encodeMD5Data("0125"));
        assertTrue(AppLocksUtils.checkGesturePassword(context, "0125"));
        assertFalse(AppLocksUtils.checkGesturePassword(context, "0124"));
    }
}
