/*
 * Receives broadcasts fired from wrapped pending intents. It unwraps the inner intent and passes
 * it to EngineManager.broadcastIntent for the virtual user named by the "_MA_e_vuid_" extra.
 */
package com.baidu.multiaccount.engine.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ma.engine.EngineManager;
import ma.engine.PendingIntentHelper;
import ma.engine.VUserHelper;

/**
 * 处理广播的Stub
 */
public class StubPendingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int vuid = intent.getIntExtra("_MA_e_vuid_", -1);
        Intent newIntent = PendingIntentHelper.unwrap(1, intent);
        if (newIntent != null) {
            // The MIME type is resolved against the real context's resolver before dispatch;
            // resolveTypeIfNeeded yields null when the inner intent names a component.
            String resolvedType = newIntent.resolveTypeIfNeeded(context.getContentResolver());
            // The current result code, data, extras and ordered flag are passed along, so the
            // inner dispatch sees this receiver's ordered state and results;
            // getResultExtras(false) gives null rather than an empty Bundle when there are none.
            EngineManager.broadcastIntent(
                    -1,
                    newIntent,
                    resolvedType,
                    null,
                    getResultCode(),
                    getResultData(),
                    getResultExtras(false),
                    null,
                    isOrderedBroadcast(),
                    VUserHelper.getUserId(vuid));
        }
    }
}
