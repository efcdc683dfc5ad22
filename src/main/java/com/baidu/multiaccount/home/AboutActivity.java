/*
 * Shows the about screen, whose title bar back action closes it, and from its click handler opens
 * the user plan page or a web browser page with the privacy policy; a slide animation plays as it
 * closes.
 */
package com.baidu.multiaccount.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

/**
 * about page
 */
public class AboutActivity extends Activity implements OnBackStackListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "AboutActivity";

    private CommonTitleBar mTitlebar;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mTitlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        mTitlebar.setTitle(R.string.about_titlebar);
        // Registering this activity as the back listener makes the title bar's back action reach
        // onBackStack.
        mTitlebar.setBackListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is really closing, not when another screen merely covers it, is
        // the slide-out transition applied.
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_plan) {
            Intent intent = new Intent(this, UserPlanActivity.class);
            CommonUiUtils.startActivityWithAnim(intent, this);
        } else if (id == R.id.privacy_policy) {
            // The browser page receives its title and address as intent extras.
            Intent intent = new Intent();
            intent.putExtra("webview_title",
                    getResources().getString(R.string.titlebar_privacy_policy));
            intent.putExtra("webview_url", "https://www.vendor.example/duty/wise/wise_secretright.html");
            intent.setClass(this, WebBrowserActivity.class);
            CommonUiUtils.startActivityWithAnim(intent, this);
        }
    }

    @Override
    public void onBackStack() {
        finish();
    }
}
