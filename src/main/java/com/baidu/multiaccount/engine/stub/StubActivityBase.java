/*
 * Relays a launch that reached a stub activity. The stub finishes itself at once and reads the
 * wrapped target from its intent through StubIntentInfo. It then starts that target directly in
 * this process, or hands it to MASDKHelper when another process or virtual user must run it.
 */
package com.baidu.multiaccount.engine.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import ma.engine.HookInstaller;
import ma.engine.ProcessHelper;
import ma.engine.StubIntentInfo;
import ma.engine.VUserHelper;

/**
 * 启动运行时Activity
 */
public abstract class StubActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is passed as null, so nothing from an earlier instance is restored into the
        // stub.
        super.onCreate(null);

        finish();
        Intent intent = getIntent();
        StubIntentInfo result = new StubIntentInfo(intent);
        if (result.intent != null) {
            // A direct start needs both the target's process name and its virtual user id to match
            // this process; any mismatch routes the launch through MASDKHelper with the target's
            // user id.
            if (TextUtils.equals(result.activityInfo.processName, ProcessHelper.getCurrentProcessName())
                    && result.userId == VUserHelper.getCurrentUserId()) {
                HookInstaller.install();
                startActivity(result.intent);
            } else {
                MASDKHelper.startActivity(result.intent, result.userId);
            }
        }
    }
}
