/*
 * Screen shown when no update is available. It reuses the upgrade layout, makes only the no-update
 * section visible, and shows the installed version name read from this package's own info. The
 * title bar's back action finishes the activity, and a pause while finishing plays the slide-out
 * transition.
 */
package com.baidu.multiaccount.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

import ma.lib.PackageUtils;

public class NoUpdateActivity extends Activity implements OnBackStackListener {
    private static final String TAG = "NoUpdateActivity";

    private static final boolean DEBUG = false;

    private CommonTitleBar mTitlebar;
    private LinearLayout mNoUpdateView;
    private TextView mCurVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        mTitlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        mTitlebar.setTitle(R.string.app_upgrade);
        mTitlebar.setBackListener(this);

        // versionName comes from this package's PackageInfo fetched with no flags; two string
        // resources then prefix and format it for display.
        String versionName = PackageUtils.getPackageInfo(this, getPackageName(), 0).versionName;

        mNoUpdateView = (LinearLayout) findViewById(R.id.no_update);
        mNoUpdateView.setVisibility(View.VISIBLE);
        mCurVersionName = (TextView) findViewById(R.id.version_name);
        mCurVersionName.setText(getString(R.string.version_name)
                + getString(R.string.about_version, versionName));
    }

    @Override
    public void onBackStack() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Animate only when the activity is really leaving, not when another screen merely covers
        // it.
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

    }
}
