package com.baidu.multiaccount.engine.config;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubChooserActivity;

/**
 * The host's settings of the engine: its stub slots and chooser.
 */
public class MASDKConfig {

    public static void init() {
        MASDKHelper.STUB_COUNT = 50;
        MASDKHelper.STUB_PROVIDER_AUTH = MASDKHelper.REAL_PACKAGE_NAME + ".stub.provider";
        MASDKHelper.STUB_BADGE_PROVIDER_AUTH = "";
        MASDKHelper.STUB_CHOOSER_ACTIVITY = StubChooserActivity.class.getName();
    }
}
