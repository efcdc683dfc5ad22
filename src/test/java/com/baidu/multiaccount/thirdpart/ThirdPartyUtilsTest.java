/*
 * Checks that each push SDK start writes its init report only while its ThirdPartConfig switch is
 * on. It also checks what forceOpenPush turns back on for version 1.7.4. startAll runs the four
 * starts in a fixed order, collects their report codes oldest first, and clears the queue so each
 * call sees only its own reports.
 */
package com.baidu.multiaccount.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.net.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        AppContextHolder.init(app);
        // What the application's own start-up reported is not this test's.
        app.deleteFile("techain_report_queue");
    }

    private String startAll() throws Exception {
        ThirdPartyUtils.startBaiduPush(app);
        ThirdPartyUtils.startTechain(app);
        ThirdPartyUtils.startUmeng(app, true);
        ThirdPartyUtils.startTpush(app);
        StringBuilder sb = new StringBuilder();
        List<JSONObject> reports = PushReportsTest.reports(app);
        for (JSONObject module : reports) {
            sb.append(module.getString("0")).append(' ');
        }
        // Clearing the queue here lets consecutive startAll calls within one test be compared
        // independently.
        app.deleteFile("techain_report_queue");
        return sb.toString().trim();
    }

    /**
     * No push server answers here, so the SDKs are started (their init reported) but never bound.
     */
    @Test
    public void eachSdkStartsWhenItsSwitchIsOnAndNotWhenOff() throws Exception {
        assertEquals("101 104 105 106", startAll());

        ThirdPartConfig.setBaiduPushConfig(app, false);
        ThirdPartConfig.setUmengConfig(app, false);
        // Turning off two of the four switches removes 101 and 105, leaving the codes of the other
        // two starts.
        assertEquals("104 106", startAll());

        ThirdPartConfig.setTechainConfig(app, false);
        ThirdPartConfig.setTpushConfig(app, false);
        assertEquals("", startAll());
    }

    @Test
    public void channelProcessStartsUmengWithoutReports() throws Exception {
        // Passing false as the second argument must start without writing any report.
        ThirdPartyUtils.startUmeng(app, false);
        assertTrue(PushReportsTest.reports(app).isEmpty());
    }

    @Test
    public void version174OpensBaiduPushAndTechainOnce() throws Exception {
        // forceOpenPush is expected to act for this version name, which is set on the shadow
        // package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.7.4";
        ThirdPartConfig.setBaiduPushConfig(app, false);
        ThirdPartConfig.setTechainConfig(app, false);
        ThirdPartConfig.setUmengConfig(app, false);
        ThirdPartConfig.setTpushConfig(app, false);

        ThirdPartyUtils.forceOpenPush(app);
        // With all four switches off, forceOpenPush turns on just the two starts that report 101
        // and 104.
        assertEquals("101 104", startAll());

        ThirdPartConfig.setBaiduPushConfig(app, false);
        // A second call does not turn the 101 switch back on, while the 104 switch stays on.
        ThirdPartyUtils.forceOpenPush(app);
        assertEquals("104", startAll());
    }
}
