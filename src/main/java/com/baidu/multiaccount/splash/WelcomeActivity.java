/*
 * Shows a three-page introduction in a swipeable pager with a dot indicator. The last page has
 * buttons to enter the app, open the user plan screen, or open the privacy policy in an in-app
 * browser. initView inflates the pages once, wires the last page's buttons and then hands the
 * pages to the adapter. Entering home finishes the activity and records through GlobalConfigsMgr
 * that the wizard has run, together with VERSION. Back moves one page backward and exits from the
 * first page.
 */
package com.baidu.multiaccount.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.UserPlanActivity;
import com.baidu.multiaccount.home.WebBrowserActivity;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;
import com.baidu.multiaccount.widgets.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "WelcomeActivity";

    private static final boolean DEBUG = false;

    /**
     * This is the value saved through setWizardVersion when the user leaves with the enter-home
     * button.
     */
    public static final int VERSION = 1;

    private SplashViewPager mViewPager;

    private FrameLayout mContainer;

    private View mGuideView1;

    private View mGuideView2;

    private View mGuideView3;
    private TextView mEnterHome,mUserPlan,mPrivacyPolicy;
    /**
     * This is the index of the last page, derived from the adapter count. With three pages it is
     * 2.
     */
    private int mEndPosition;

    /**
     * The first and second page indices are compared against the current item in onBackPressed.
     */
    private int mFirstGuidePosition = 0;

    private int mSecondGuidePosition = 1;

    private ViewPagerIndicator mIndicator;

    private SplashViewPager.ViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    private void initView() {
        mContainer = (FrameLayout) findViewById(R.id.welcome_container);
        mViewPager = (SplashViewPager) findViewById(R.id.pager);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);
        List<View> list = new ArrayList<View>();
        // Each page is inflated with the container as parent only to get its layout params, not
        // attached (false), because the adapter adds each view to the pager itself.
        mGuideView1 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.welcome_activity_guide1, mContainer, false);
        mGuideView2 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.welcome_activity_guide2, mContainer, false);
        mGuideView3 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.welcome_activity_guide3, mContainer, false);
        list.add(mGuideView1);
        list.add(mGuideView2);
        list.add(mGuideView3);
        // This must run after mGuideView3 is inflated, since it looks up the buttons inside that
        // view.
        initEndPage();
        mAdapter = new SplashViewPager.ViewPagerAdapter(this, list);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        // The indicator is attached after setAdapter, so the pager it binds to already has its
        // pages.
        mIndicator.setViewPager(mViewPager, R.drawable.welcome_dot2);
        mEndPosition = mAdapter.getCount() - 1;
    }

    private void initEndPage() {
        mEnterHome = (TextView) mGuideView3.findViewById(R.id.enter_home);
        mUserPlan = (TextView) mGuideView3.findViewById(R.id.user_plan);
        mPrivacyPolicy = (TextView) mGuideView3.findViewById(R.id.privacy_policy);
        mEnterHome.setOnClickListener(this);
        mUserPlan.setOnClickListener(this);
        mPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the three views found in initEndPage.
        if (v == mUserPlan) {
            Intent start = new Intent(WelcomeActivity.this, UserPlanActivity.class);
            CommonUiUtils.startActivityWithAnim(start, this);
        } else if (v == mPrivacyPolicy) {
            Intent intent = new Intent();
            intent.putExtra("webview_title", getResources().getString(R.string.titlebar_privacy_policy));
            intent.putExtra("webview_url", "https://www.privacy.example/duty/wise/wise_secretright.html");
            intent.setClass(this, WebBrowserActivity.class);
            CommonUiUtils.startActivityWithAnim(intent, this);
        } else if (v == mEnterHome) {
            // finish() does not end this method, so both wizard settings are still written after
            // it.
            finish();
            GlobalConfigsMgr.setWizardRun(this);
            GlobalConfigsMgr.setWizardVersion(this, VERSION);
        }
    }

    @Override
    public void onBackPressed() {
        // Trace with three pages: on index 2, back goes to 1; on 1 it goes to 0; on 0 the activity
        // finishes. Any other index would do nothing.
        int index = mViewPager.getCurrentItem();
        if (index == mFirstGuidePosition) {
            finish();
        } else if (index == mSecondGuidePosition) {
            mViewPager.setCurrentItem(mFirstGuidePosition, true);
        } else if (index == mEndPosition) {
            mViewPager.setCurrentItem(mSecondGuidePosition, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping is re-enabled on every page selection. Nothing in this class turns it off.
        mViewPager.setEnableScroll(true);
    }

}
