package com.baidu.multiaccount.home;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

/**
 * The user experience plan: a page of text under a title bar.
 */
public class UserPlanActivity extends Activity implements OnBackStackListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_plan);
        CommonTitleBar titlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.user_plan_titlebar);
        titlebar.setBackListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackStack() {
        finish();
    }
}
