package com.baidu.multiaccount.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.share.ShareToMultiAccountActivity;
import com.baidu.multiaccount.share.ShareToSnsHelper;
import com.baidu.multiaccount.update.UpdateUtils;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;
import com.baidu.ufosdk.UfoSDK;

/**
 * Settings: check for update, feedback, share the app (one entry per platform, the share screen's
 * "category" 1 WeChat, 2 Moments, 3 QQ, 4 Qzone, 5 Weibo) and about. A red dot marks an
 * available update and an unread feedback reply.
 */
public class SettingActivity extends Activity implements View.OnClickListener, OnBackStackListener {

    private static final int[] SHARE_IDS = {R.id.share_wechat, R.id.share_wechattimeline,
            R.id.share_qq, R.id.share_qzone, R.id.share_weibo};

    private View mUpdateReddot;
    private View mFeedbackReddot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CommonTitleBar titlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.setting_titlebar);
        titlebar.setBackListener(this);
        mUpdateReddot = findViewById(R.id.update_reddot);
        mFeedbackReddot = findViewById(R.id.feedback_reddot);
        findViewById(R.id.setting_update).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        Drawable[] shareIcons = {ShareToSnsHelper.getWeChatIcon(), ShareToSnsHelper.getWeChatTimeLineIcon(),
                ShareToSnsHelper.getQQIcon(), ShareToSnsHelper.getQzoneIcon(), ShareToSnsHelper.getSinaWeiboIcon()};
        for (int i = 0; i < SHARE_IDS.length; i++) {
            TextView entry = (TextView) findViewById(SHARE_IDS[i]);
            entry.setCompoundDrawablesWithIntrinsicBounds(null, shareIcons[i], null, null);
            entry.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateReddot.setVisibility(UpdateUtils.hasUpdateAvailable(this) ? View.VISIBLE : View.GONE);
        mFeedbackReddot.setVisibility(GlobalConfigsMgr.hasFeedbackResponse(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_update) {
            UpdateUtils.showCheckingUpdateDialog(this);
        } else if (id == R.id.setting_feedback) {
            // The reply is read on the feedback screen.
            GlobalConfigsMgr.setFeedbackResponse(this, false);
            CommonUiUtils.startActivityWithAnim(UfoSDK.getFeedbackInputIntent(this, 11), this);
        } else if (id == R.id.setting_about) {
            CommonUiUtils.startActivityWithAnim(new Intent(this, AboutActivity.class), this);
        } else {
            for (int i = 0; i < SHARE_IDS.length; i++) {
                if (id == SHARE_IDS[i]) {
                    Intent intent = new Intent(this, ShareToMultiAccountActivity.class);
                    intent.putExtra("category", i + 1);
                    startActivity(intent);
                }
            }
        }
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
