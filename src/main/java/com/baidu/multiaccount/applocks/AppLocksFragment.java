package com.baidu.multiaccount.applocks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity;
import com.baidu.multiaccount.applocks.adapter.AppLocksAdapter;
import com.baidu.multiaccount.applocks.db.AppLocksDbHelper;
import com.baidu.multiaccount.applocks.models.LockedAppInfo;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.applocks.utils.AppLocksReport;
import com.baidu.multiaccount.home.AppUtils;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.utils.CommonHandler;
import com.baidu.multiaccount.widgets.quickaction2.ActionItem2;
import com.baidu.multiaccount.widgets.quickaction2.QuickAction2;

import java.util.ArrayList;
import java.util.List;

import app.net.BackgroundExecutor;

/**
 * Lists the virtual apps with their lock state. The settings menu depends on whether a password
 * has been set. CommonHandler delivers delayed messages back through handleMessage.
 */
public class AppLocksFragment extends Fragment implements CommonHandler.MessageHandler {
    private static final String TAG = "AL_AppLocksFragment";
    private static final boolean DEBUG = false;

    private static final int MSG_HIDE_GUIDE_BUBBLE = 1;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mBubbleLayout;
    private ListView mListView;
    private AppLocksAdapter mAdapter;
    private ImageView mSettingMenu;
    private Handler mHandler;

    private List<LockedAppInfo> mAppInfoList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.applocks_main_fragment, container, false);
        mLayoutEmpty = (LinearLayout) root.findViewById(R.id.empty_layout);
        mBubbleLayout = (LinearLayout) root.findViewById(R.id.guide_bubble_layout);
        mListView = (ListView) root.findViewById(R.id.listview);
        // The footer is added before setAdapter, which older ListView versions require.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_foot_view, null);
        mListView.addFooterView(footView);

        mSettingMenu = (ImageView) root.findViewById(R.id.title_setting_menu);
        mSettingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });

        // mHandler and mBubbleLayout exist only after onCreateView, so showGuideBubble must not be
        // called before it.
        mHandler = new CommonHandler(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so lock changes made in the gesture activity show up. A new
        // adapter is built each time.
        mAppInfoList = getData();
		
        if (mAppInfoList == null || mAppInfoList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mAdapter = new AppLocksAdapter(getActivity(), mAppInfoList);
            mAdapter.notifyDataSetChanged();
            mListView.setAdapter(mAdapter);
        }
        // Lock reports are sent only once a password is set, and they run off the main thread.
        if (AppLocksConfig.isSetPasswordFinish(getActivity())) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AppLocksReport.reportLockedApps(getActivity());
                    AppLocksReport.reportLockType(getActivity());
                }
            });
        }
    }

    /**
     * Never returns null; with no usable apps the result is empty. Null entries and null package
     * names are skipped. Each app's locked flag comes from one database lookup.
     */
    private List<LockedAppInfo> getData() {
        List<LockedAppInfo> data = new ArrayList<LockedAppInfo>();
        List<PackageAppData> apps = AppUtils.getVirtualApps();
        for (int i = 0; i < apps.size(); i++) {
            PackageAppData app = apps.get(i);
            if (app == null) {
                continue;
            }
            String packageName = app.packageName;
            if (packageName == null) {
                continue;
            }

            LockedAppInfo lockedAppInfo = new LockedAppInfo(packageName);
            if (AppLocksDbHelper.isAppLocked(getActivity(), packageName)) {
                lockedAppInfo.setLocked(true);
            }

            data.add(lockedAppInfo);
        }

        return data;
    }

    private void showPopupView(View attachedView) {
        final QuickAction2 popMenu = new QuickAction2(attachedView);
        // Before a password exists the menu offers only "set password" (flag 1). After that it
        // offers change password (6), change safe question (7) and lock type (8).
        if (!AppLocksConfig.isSetPasswordFinish(getActivity())) {
            ActionItem2 setPasswordItem = new ActionItem2();
            setPasswordItem.setTitle(getString(R.string.applocks_main_menu_setting_password));
            setPasswordItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGestureActForResult(AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_MENU);
                    popMenu.dismiss();
                }
            });
            popMenu.addActionItem(setPasswordItem);
        } else {
            ActionItem2 changePasswordItem = new ActionItem2();
            changePasswordItem.setTitle(getString(R.string.applocks_main_menu_change_password));
            changePasswordItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGestureActForResult(AppLocksGestureActivity.TYPE_CHANGE_PASSWORD_FROM_MENU);
                    popMenu.dismiss();
                }
            });
            popMenu.addActionItem(changePasswordItem);

            ActionItem2 changeSafeQuestionItem = new ActionItem2();
            changeSafeQuestionItem.setTitle(getString(R.string.applocks_main_menu_change_safe_question));
            changeSafeQuestionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGestureActForResult(AppLocksGestureActivity.TYPE_CHANGE_SAFE_QUESTION_FROM_MENU);
                    popMenu.dismiss();
                }
            });
            popMenu.addActionItem(changeSafeQuestionItem);

            ActionItem2 lockTypeItem = new ActionItem2();
            lockTypeItem.setTitle(getString(R.string.applocks_main_menu_define_lock_type));
            lockTypeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGestureActForResult(AppLocksGestureActivity.TYPE_DEFINE_LOCK_TYPE_FROM_MENU);
                    popMenu.dismiss();
                }
            });
            popMenu.addActionItem(lockTypeItem);
        }
        popMenu.show();
    }

    /**
     * The flag is both the "extra.from" extra and the request code. The result therefore arrives
     * in the hosting activity's onActivityResult with the same value, not in this fragment's.
     */
    private void startGestureActForResult(int flag) {
        Intent intent = new Intent(getActivity(), AppLocksGestureActivity.class);
        intent.putExtra("extra.from", flag);
        getActivity().startActivityForResult(intent, flag);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_GUIDE_BUBBLE: {
                hideView(mBubbleLayout);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The bubble stays visible for 3000 ms, then fades out over 1000 ms. Each call queues its own
     * hide message.
     */
    public void showGuideBubble() {
        mBubbleLayout.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_GUIDE_BUBBLE, 3000);
    }

    private void hideView(final View view) {
        // Fades from opaque to transparent, and only at the end sets the view to GONE so it stops
        // taking layout space.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        alpha.setDuration(1000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        alpha.start();
    }
}
