/*
 * Checks that app start reports the switch states to the Techain report queue only when they
 * differ from the last report. Four starts with one change between them must give exactly two
 * reports, which are read back through PushReportsTest.reports.
 */
package com.baidu.multiaccount.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.multiaccount.thirdpart.PushReportsTest;
import com.baidu.multiaccount.thirdpart.ThirdPartConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.net.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class NetSwitchMgrTest {

    @Test
    public void appStartReportsTheSwitchesOncePerChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // What the application's own start-up reported is not this test's.
        app.deleteFile("techain_report_queue");

        NetSwitchMgr.onAppStart(app);
        // A second start with unchanged switches adds nothing, and the count of 2 below depends on
        // that.
        NetSwitchMgr.onAppStart(app);
        // As UpdateCheckerReceiver does when an update is available.
        NetSwitchConfigs.setPullNetSwitchState(app, false);
        ThirdPartConfig.setUmengConfig(app, false);
        // Two switches were just turned off, so this start reports again and the next one does
        // not.
        NetSwitchMgr.onAppStart(app);
        NetSwitchMgr.onAppStart(app);

        List<JSONObject> reports = PushReportsTest.reports(app);
        assertEquals(2, reports.size());
        assertEquals("201", reports.get(0).getString("0"));
        assertEquals("th_con=1,bd_con=1,um_con=1,tp_con=1,pu_net=1", reports.get(0).getString("1"));
        // Only um_con and pu_net drop to 0, matching the two setters called before the third
        // start.
        assertEquals("th_con=1,bd_con=1,um_con=0,tp_con=1,pu_net=0", reports.get(1).getString("1"));
    }
}
