/*
 * Unwraps an activity intent that came through a pending intent and restarts it, via MASDKHelper,
 * as the virtual user named in the "_MA_e_vuid_" extra. The stub finishes without showing
 * anything.
 */
package com.baidu.multiaccount.engine.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import ma.engine.PendingIntentHelper;
import ma.engine.VUserHelper;

public class StubPendingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
        Intent intent = getIntent();
        // A missing extra gives 0 here, whereas the pending receiver defaults to -1.
        int vuid = intent.getIntExtra("_MA_e_vuid_", 0);
        Intent newIntent = PendingIntentHelper.unwrap(2, intent);
        if (newIntent != null) {
            int userId = VUserHelper.getUserId(vuid);
            // FLAG_ACTIVITY_FORWARD_RESULT hands this stub caller's result request on to the
            // started activity.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            MASDKHelper.startActivity(newIntent, userId);
        }
    }
}
