/*
 * Lets the user choose between the common and safe lock types. onCreate reads the stored type from
 * AppLocksConfig and marks the matching item as selected. A click on either item moves the
 * selection, saves the type in AppLocksConfig and passes it to AppLockManager, so the stored and
 * live values agree.
 */
package com.baidu.multiaccount.applocks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.applocks.view.SettingItemView;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

public class ApplocksDefineLockTypeActivity extends Activity implements View.OnClickListener, OnBackStackListener {
    //UI Vars
    private CommonTitleBar mTitlebar;
    private SettingItemView mCommType;
    private SettingItemView mSafeType;

    //Constants
    private static final boolean DEBUG = false;
    private static final String TAG = "AL_DefineLockTypeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applocks_define_lock_type_activity);
        mTitlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        mTitlebar.setTitle(R.string.applocks_define_lock_type_titlebar_title);
        mTitlebar.setLogo(R.drawable.btn_back);
        mTitlebar.setBackListener(this);
        mCommType = (SettingItemView) findViewById(R.id.common_type);
        mCommType.setTitle(getString(R.string.applocks_common_type_title));
        mCommType.setSubTitle(getString(R.string.applocks_common_type_subtitle));
        mCommType.setOnClickListener(this);
        mSafeType = (SettingItemView) findViewById(R.id.safe_type);
        mSafeType.setTitle(getString(R.string.applocks_safe_type_title));
        mSafeType.setSubTitle(getString(R.string.applocks_safe_type_subtitle));
        mSafeType.setOnClickListener(this);
        // If the stored type matches neither constant, both items keep the selection state they
        // have from the layout.
        int lockType = AppLocksConfig.getLockType(this);
        if (lockType == AppLocksConfig.LOCK_TYPE_COMMON_MODE) {
            mCommType.setSelected(true);
            mSafeType.setSelected(false);
        } else if (lockType == AppLocksConfig.LOCK_TYPE_SAFE_MODE) {
            mCommType.setSelected(false);
            mSafeType.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored, and the two items are always set to opposite
        // states.
        if (v == mCommType) {
            mCommType.setSelected(true);
            mSafeType.setSelected(false);
            // The config is written first and the running manager is told second; this happens on
            // every click, even when the item was already selected.
            AppLocksConfig.setLockType(this, AppLocksConfig.LOCK_TYPE_COMMON_MODE);
            AppLockManager.getInstance(this).setLockType(AppLocksConfig.LOCK_TYPE_COMMON_MODE);
        } else if (v == mSafeType) {
            mCommType.setSelected(false);
            mSafeType.setSelected(true);
            AppLocksConfig.setLockType(this, AppLocksConfig.LOCK_TYPE_SAFE_MODE);
            AppLockManager.getInstance(this).setLockType(AppLocksConfig.LOCK_TYPE_SAFE_MODE);
        }
    }

    @Override
    public void onBackStack() {
        // Closes the screen with no result set; the chosen type was already saved on each click,
        // so nothing is left to commit.
        finish();
    }
}
