package com.baidu.multiaccount.engine.config;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

/**
 * The host's settings of the engine: its stub slots.
 */
public class MASDKConfig {

    public static void init() {
        MASDKHelper.STUB_COUNT = 50;
        MASDKHelper.STUB_PROVIDER_AUTH = MASDKHelper.REAL_PACKAGE_NAME + ".stub.provider";
        MASDKHelper.STUB_BADGE_PROVIDER_AUTH = "";
    }
}
