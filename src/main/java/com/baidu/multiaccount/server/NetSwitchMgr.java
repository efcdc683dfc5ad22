package com.baidu.multiaccount.server;

import android.content.Context;

import com.baidu.multiaccount.thirdpart.TechainReportUtils;
import com.baidu.multiaccount.thirdpart.ThirdPartConfig;

/**
 * On each app start the state of the switches is reported through Techain, once for every change:
 * a state equal to the last reported one is not sent again.
 */
public class NetSwitchMgr {

    public static void onAppStart(Context context) {
        String state = getSwitchState(context);
        if (!state.equals(NetSwitchConfigs.getReportedState(context))) {
            TechainReportUtils.reportPushSwitch(context, state);
            NetSwitchConfigs.setReportedState(context, state);
        }
    }

    /**
     * "key=1" or "key=0" for each switch, by its prefs key, comma separated.
     */
    private static String getSwitchState(Context context) {
        return ThirdPartConfig.PREFS_KEY_TECHAIN_CONFIG + "=" + (ThirdPartConfig.isTechainShouldInit(context) ? 1 : 0)
                + "," + ThirdPartConfig.PREFS_KEY_BAIDUPUSH_CONFIG + "=" + (ThirdPartConfig.isBaiduPushShouldInit(context) ? 1 : 0)
                + "," + ThirdPartConfig.PREFS_KEY_UMENG_CONFIG + "=" + (ThirdPartConfig.isUmengShouldInit(context) ? 1 : 0)
                + "," + ThirdPartConfig.PREFS_KEY_TPUSH_CONFIG + "=" + (ThirdPartConfig.isTpushShouldInit(context) ? 1 : 0)
                + "," + NetSwitchConfigs.PREFS_KEY_PULL_NET_SWITCH + "=" + (NetSwitchConfigs.getPullNetSwitchState(context) ? 1 : 0);
    }
}
