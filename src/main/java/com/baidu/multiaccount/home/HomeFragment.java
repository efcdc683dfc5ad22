/*
 * Drives the home screen that lists cloned apps in a two-column staggered grid, with a guide card
 * above the grid and an update bubble. Each onResume calls refreshViews, which reads the clone,
 * installing and uninstalling package lists on a new thread and then, on the UI thread, merges
 * them into mAppDataList, applies stored icon and name changes and hands the list to the adapter.
 * Tapping a row compares the outside and inside version codes and then warns, offers an upgrade or
 * launches the clone; the row's dot opens a three-entry menu for disguise, shortcut and delete.
 * RefreshViewReceiver turns broadcasts into list refreshes or guide cards, while the update-check
 * and download-progress receivers drive the bubble, a notification and a progress dialog. Delayed
 * UI work comes back through mHandler to handleMessage.
 */
package com.baidu.multiaccount.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubUtils;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.notificationstorage.NotifyDataManager;
import com.baidu.multiaccount.permission.PermissionGuideMgr;
import com.baidu.multiaccount.permission.model.AbsPermission;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransEditActivity;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;
import com.baidu.multiaccount.update.ICheckUpdateCallback;
import com.baidu.multiaccount.update.IUpdateProgress;
import com.baidu.multiaccount.update.UpdateCheckerReceiver;
import com.baidu.multiaccount.update.UpdateDownloadReceiver;
import com.baidu.multiaccount.update.UpdateUtils;
import com.baidu.multiaccount.utils.CommonHandler;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.Constants;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;
import com.baidu.multiaccount.widgets.CommonDialog;
import com.baidu.multiaccount.widgets.LoadingView;
import com.baidu.multiaccount.widgets.LocalScrollView;
import com.baidu.multiaccount.widgets.quickaction2.ActionItem2;
import com.baidu.multiaccount.widgets.quickaction2.QuickAction2;
import com.baidu.ufosdk.UfoSDK;

import java.util.Arrays;
import java.util.List;

import app.net.AppContextHolder;
import app.net.BackgroundExecutor;
import app.net.BitmapUtils;
import app.net.EventReporter2;
import ma.common.IntentResolver;
import ma.common.PackageQueryHelper;
import ma.common.TaskExecutor;
import ma.common.UiThreadRunner;
import app.net.UpdateActions;
import ma.common.UpdateHelper;
import app.net.UpdateInfo2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the update bubble and as the message target behind mHandler, so
 * the bubble fade, upgrade results and the delayed row menu all arrive in handleMessage.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, CommonHandler.MessageHandler {
    private static final String TAG = "HomeFragment";
    private static final boolean DEBUG = false;

    /**
     * What codes for mHandler, matched in handleMessage; MSG_SHOW_APP_MENU_POP (5) is declared
     * further down, next to popItemMenu.
     */
    private static final int MSG_HIDE_UPDATE_BUBBLE = 2;
    private static final int MSG_UPGRADE_DONE = 3;
    private static final int MSG_UPGRADE_FAILED = 4;

    private LocalScrollView mScrollView;
    private View mTitle;
    private LinearLayout mGuideCard;
    private TextView mGuideCardTitle, mGuideCardContent;
    private TextView mGuideCardTitle2, mGuideCardContent2;
    private TextView mGuideCardButton;
    private CheckBox mGuideCardCheckBox;
    private ImageView mGuideCardClose;
    private ImageView mExpandBtn;
    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyView;
    private TextView mUpdateBubble;
    private LoadingView mLoadingView;
    private LinearLayout mLoadingLayout;

    private AppInstalledAdapter mAppInstalledAdapter;
    /**
     * Rows shown by the adapter. Each refresh replaces it on the UI thread, and reset and delete
     * edit it in place by position.
     */
    private List<PackageAppData> mAppDataList;
    /**
     * Package names read by the last refresh: installing names are added as rows, and uninstalling
     * names are removed from the rows.
     */
    private String[] mAppInstallingList;
    private String[] mAppUnInstallingList;
    /**
     * Download progress dialog, built on the first progress report and kept afterwards, so its
     * title is set only once.
     */
    private CommonDialog mProgressDialog;

    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * True from onCreate until the first onResume has run refreshViews, so only the first showing
     * hides the scroll view and runs the loading animation.
     */
    private boolean mIsOncreate = false;
    private NotificationManager mNotifyManager;
    private RefreshViewReceiver mRefreshViewReceiver;

    /**
     * Created in onCreateView around this fragment; dot clicks, the bubble and upgrade tasks post
     * to it, so it must exist before any of them fire.
     */
    private Handler mHandler;

    private UpdateCheckerReceiver mCheckUpdateReceiver;
    /**
     * Only an available update acts, by telling UpdateHelper; the version arguments are not used
     * here, and a no-update result is ignored.
     */
    private ICheckUpdateCallback mCheckUpdateCallback = new ICheckUpdateCallback() {
        @Override
        public void noUpdate() {
        }

        @Override
        public void updateCheckAvailable(String osVersionCode, String osVersionName,
                                         String osVersionDescription, int osVersionMethod) {
            // getActivity() is used as the context, so this relies on the fragment still being
            // attached when the broadcast arrives.
            UpdateHelper.getInstance(getActivity()).onUpdateAvailable();
        }
    };

    private UpdateDownloadReceiver mDownloadReceiver;
    /**
     * Each progress report is reposted through UiThreadRunner with no delay before it touches the
     * notification manager or the dialog.
     */
    private IUpdateProgress mUpdateProgressCallback = new IUpdateProgress() {
        @Override
        public void setUpdateProgress(final int percent, final boolean isFinish, final boolean success,
                                      final int errorCode) {
            UiThreadRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The notification manager is fetched lazily on the first report and then kept
                    // for later reports.
                    if (mNotifyManager == null) {
                        mNotifyManager = (NotificationManager) getActivity().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                    }
                    // On finish the notification with id 1 is cancelled and the dialog closed;
                    // success hands off to UpdateHelper, and failure posts a failure notification
                    // unless errorCode is 1, which gets none.
                    if (isFinish) {
                        mNotifyManager.cancel(1);
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (success) {
                            UpdateHelper.getInstance(getActivity()).onDownloadSucceeded();
                        } else if (errorCode != 1) {
                            UpdateUtils.sendFailedNotification(getActivity(), mNotifyManager, errorCode);
                        }
                    } else {
                        // While running, one percent value drives both outputs: for example,
                        // percent 40 shows 40 in the notification and sets the dialog text and bar
                        // to 40, keeping the dialog shown.
                        String appName = getString(R.string.app_name);
                        String downloadingTitle = getString(R.string.download_notification_downloading_one, appName);
                        UpdateUtils.popUpdateNotification(getActivity(), mNotifyManager, downloadingTitle, percent);
                        if (mProgressDialog == null) {
                            mProgressDialog = new CommonDialog(getActivity());
                            mProgressDialog.setTitle(downloadingTitle);
                        }
                        mProgressDialog.setPercent(percent);
                        mProgressDialog.setProgressbar(percent);
                        mProgressDialog.show();
                    }
                }
            }, 0);
        }
    };


    /**
     * The refresh receiver is registered before any view exists and stays until onDestroy; its
     * four actions are the ones RefreshViewReceiver switches on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRefreshViewReceiver = new RefreshViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.multiaccount.action.NEWMSG_ARRIVE");
        filter.addAction("com.baidu.multiaccount.action.PACKAGE_INSTALLED");
        filter.addAction("com.baidu.multiaccount.action.INSTALL_SHORTCUT");
        filter.addAction("com.baidu.multiaccount.action.PACKAGE_REMOVED");
        getActivity().registerReceiver(mRefreshViewReceiver, filter);
        // Makes the next onResume show the loading state while the first list is read.
        mIsOncreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds every view field first, because initData and the update receivers below use them.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mTitle = view.findViewById(R.id.title);
        mScrollView = (LocalScrollView) view.findViewById(R.id.scrollview);
        mGuideCard = (LinearLayout) view.findViewById(R.id.permission_guide_card);
        mGuideCardTitle = (TextView) view.findViewById(R.id.title_guide_card);
        mGuideCardContent = (TextView) view.findViewById(R.id.content_guide_card);
        mGuideCardTitle2 = (TextView) view.findViewById(R.id.title_guide_card2);
        mGuideCardContent2 = (TextView) view.findViewById(R.id.content_guide_card2);
        mGuideCardButton = (TextView) view.findViewById(R.id.btn_guide_card);
        mGuideCardCheckBox = (CheckBox) view.findViewById(R.id.checkbox_guide_card);
        mGuideCardClose = (ImageView) view.findViewById(R.id.close_guide_card);
        mExpandBtn = (ImageView) view.findViewById(R.id.btn_expand_content);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.app_installed);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        mUpdateBubble = (TextView) view.findViewById(R.id.update_bubble);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // The bubble is the only view routed to this fragment's onClick.
        mUpdateBubble.setOnClickListener(this);
        initData();
        mHandler = new CommonHandler(this);
        // Registered with the first view and kept until onDestroy, so a recreated view adds none.
        if (mCheckUpdateReceiver == null) {
            registerUpdateCheckerReceiver();
            registerDownloadReceiver();
        }
        return view;
    }

    @Override
    public void onResume() {
        // refreshViews reads mIsOncreate, so it has to run before the flag is cleared.
        refreshViews();
        mIsOncreate = false;
        super.onResume();
    }

    /**
     * Each receiver is unregistered once and its field nulled, which pairs with the null check in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        if (mCheckUpdateReceiver != null) {
            getActivity().unregisterReceiver(mCheckUpdateReceiver);
            mCheckUpdateReceiver = null;
        }
        if (mDownloadReceiver != null) {
            getActivity().unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        if (mRefreshViewReceiver != null) {
            getActivity().unregisterReceiver(mRefreshViewReceiver);
            mRefreshViewReceiver = null;
        }
        super.onDestroy();
    }

    private void initData() {
        // Two columns in a vertical staggered grid. Nested scrolling is turned off because the
        // outer mScrollView does the scrolling, which scrollItem relies on.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mAppInstalledAdapter = new AppInstalledAdapter(getActivity());
        mAppInstalledAdapter.setAppClickListener(new AppInstalledAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int position, PackageAppData appData) {
                String packageName = appData.packageName;
                AppUtils.reportEvent("hm_a_c", packageName);
                PackageInfo originPkgInfo = PackageQueryHelper.getPackageInfo(getActivity(), packageName, 0);
                // -1 and flag 0 stand for no outside package, so the later checks skip the
                // outside-newer, inside-newer and storage cases.
                int originVersionCode = -1;
                int flag = 0;

                if (originPkgInfo != null) {
                    originVersionCode = originPkgInfo.versionCode;
                    flag = originPkgInfo.applicationInfo.flags;
                }

                // If the clone's package info is null, a tap does nothing beyond the event report,
                // because every branch below the first requires it.
                PackageInfo targetPkgInfo = MASDKHelper.getPackageInfo(packageName, 0, 0);
                int targetVersionCode = -1;
                if (targetPkgInfo != null) {
                    targetVersionCode = targetPkgInfo.versionCode;
                }

                // The uninstalled warning fires only when the outside app is gone and reminders of
                // that type are still on. With reminders off, control falls to the clone checks
                // with originVersionCode -1, and those reach the launch branch.
                if (originPkgInfo == null
                        && StubUtils.isShouldRemind(getActivity(), packageName, StubUtils.TYPE_SUBJECT_UNLOADING)) {
                    StubUtils.showDialog(getActivity(), getString(R.string.app_uninstalled), packageName,
                            false, StubUtils.TYPE_SUBJECT_UNLOADING);
                    AppUtils.reportEvent("u_o_un", packageName);
                } else if (targetPkgInfo != null) {
                    if (originVersionCode > targetVersionCode) {
                        showUpgradeDialog(packageName, appData.getName(), position);
                        AppUtils.reportEvent("u_i_up", packageName);
                    } else if ((originVersionCode != -1) && (originVersionCode < targetVersionCode)
                            && StubUtils.isShouldRemind(getActivity(), packageName,
                            StubUtils.TYPE_INNER_BIGGER_THAN_OUTER)) {
                        StubUtils.showDialog(getActivity(), getString(R.string.upgrade_outside), packageName,
                                false, StubUtils.TYPE_INNER_BIGGER_THAN_OUTER);
                        AppUtils.reportEvent("u_o_up", packageName);
                    } else if ((flag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo
                            .FLAG_EXTERNAL_STORAGE
                            && StubUtils.isShouldRemind(getActivity(), packageName, StubUtils.TYPE_SUBJECT_ON_SDCARD)) {
                        StubUtils.showDialog(getActivity(), getString(R.string.external_storage), packageName,
                                false, StubUtils.TYPE_SUBJECT_ON_SDCARD);
                    } else {
                        // Reached when no reminder applies, including when a reminder type has
                        // been switched off.
                        LoadingActivity.launch(getActivity(), packageName);
                    }
                }
            }
        });
        mAppInstalledAdapter.setDotClickListener(new AppInstalledAdapter.OnDotClickListener() {
            @Override
            public void onDotClick(int position, final PackageAppData model) {
                View view = mLayoutManager.findViewByPosition(position);
                int delayDuration = scrollItem(view);
                // The message carries the model and position rather than the view; handleMessage
                // finds the row view again after the delay.
                Message msg = mHandler.obtainMessage(MSG_SHOW_APP_MENU_POP);
                msg.obj = model;
                msg.arg1 = position;
                mHandler.sendMessageDelayed(msg, delayDuration);

                AppUtils.reportEvent("hm_d_c", model.packageName);
            }
        });

        // One footer view is appended after the app rows before the adapter is attached.
        LayoutInflater lif = LayoutInflater.from(getActivity());
        View footView = lif.inflate(R.layout.listview_foot_view, null);
        mAppInstalledAdapter.addFooterView(footView);
        mRecyclerView.setAdapter(mAppInstalledAdapter);
    }

    /**
     * Declared next to popItemMenu; it is posted by the dot click and dispatched in handleMessage.
     */
    private static final int MSG_SHOW_APP_MENU_POP = 5;

    /**
     * Builds a three-entry pop-up anchored on the row's dot view: disguise or reset, add to
     * desktop, and delete. view must be the row view at position as the layout manager returns it,
     * because its view holder supplies the anchor.
     */
    private void popItemMenu(final int position, View view, final PackageAppData model) {
        AppInstalledAdapter.ViewHolder vitemholder = (AppInstalledAdapter.ViewHolder) mRecyclerView.getChildViewHolder(view);
        final QuickAction2 popMenu = new QuickAction2(vitemholder.dotView, R.layout.home_app_menu_pop_item);
        ActionItem2 actionTrans = new ActionItem2();
        // A row already changed by a disguise offers reset; any other row opens the editor.
        actionTrans.setTitle(model.isChanged() ? getString(R.string.reset) : getString(R.string.trans_titlebar));
        actionTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Reset undoes the stored disguise, clears the changed flag and new name, then
                // reloads the outside app's label and icon. If that lookup throws or returns null,
                // the model keeps the icon and name it already had.
                if (model.isChanged()) {
                    String jsonString = TransfigurationHelper.getAppInfo(getActivity(), model.packageName);
                    if (jsonString != null) {
                        TransAppInfo transAppInfo = TransfigurationHelper.jsonStringToTransInfo(jsonString);
                        if (transAppInfo != null) {
                            transAppInfo.reset(getActivity());
                        }
                        model.setChanged(false);
                        model.setNewName(null);

                        final PackageManager packageManager = getActivity().getPackageManager();
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = PackageQueryHelper.getApplicationInfo(getActivity(), model.packageName, 0);
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                        if (appInfo != null) {
                            model.setIcon(appInfo.loadIcon(packageManager));
                            model.setName(appInfo.loadLabel(packageManager).toString());
                        }
                        // The model is put back at the same index and the whole list is handed to
                        // the adapter again before the full redraw.
                        mAppDataList.remove(position);
                        mAppDataList.add(position, model);
                        mAppInstalledAdapter.setList(mAppDataList);
                        mAppInstalledAdapter.notifyDataSetChanged();

                    }
                    EventReporter2.reportValue("hm", "hm_tr_re_ck", 1);
                } else {
                    // The editor receives only the package name, as the packageName extra, and
                    // opens with a fade.
                    intent = new Intent();
                    intent.putExtra("packageName", model.packageName);
                    intent.setClass(getActivity(), TransEditActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    EventReporter2.reportValue("hm", "hm_tr_ck", 1);
                }
                popMenu.dismiss();
            }
        });
        popMenu.addActionItem(actionTrans);

        ActionItem2 actionShortcut = new ActionItem2();
        actionShortcut.setTitle(getString(R.string.add_to_desktop));
        actionShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the shortcut is created, the INSTALL_SHORTCUT broadcast reaches this
                // fragment's own RefreshViewReceiver, which can show the shortcut guide card.
                AppUtils.reportEvent("hm_c_s", model.packageName);
                AppUtils.createShortcut(getActivity(), model.packageName);
                Intent intent = new Intent("com.baidu.multiaccount.action.INSTALL_SHORTCUT");
                getActivity().sendBroadcast(intent);
                popMenu.dismiss();
            }
        });
        popMenu.addActionItem(actionShortcut);

        ActionItem2 actionItem = new ActionItem2();
        actionItem.setTitle(getString(R.string.delete_app));
        actionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only opens a confirmation dialog; nothing is removed until the user
                // confirms.
                deleteAppItem(position, model);
                //report delete app
                AppUtils.reportEvent("hm_d_a", model.packageName);
                popMenu.dismiss();
            }
        });
        popMenu.addActionItem(actionItem);
        popMenu.showAsDropDown(getActivity());
    }

    /**
     * Returns the scroll duration in ms, two thirds of the pixel offset. Top case: status bar 60
     * plus title 140 gives groudY 200, and an item of height 300 at locY 150 has fixPos -50, so it
     * scrolls up 50 px over 33 ms. Bottom case, checked only if the top case gave 0: screen 1920
     * minus 100 dp (300 px at density 3) gives bottom 1620; locY 1500 leaves 120 px visible, so
     * the offset is 180 px over 120 ms.
     */
    private int scrollItem(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int locY = location[1];
        int offset = 0;
        int height = view.getHeight();
        int groudY = CommonUiUtils.getStatusBarHeight(getActivity()) + mTitle.getHeight();
        int bottom = getResources().getDisplayMetrics().heightPixels
                - (int) CommonUiUtils.dp2px(getActivity(), 100);

        int fixPos = locY - groudY;
        // Only an item whose top is hidden by less than its own height moves; items fully above
        // that band, or already in view, give 0 here.
        if (fixPos < 0 && Math.abs(fixPos) < height) {
            offset = fixPos;
        }
        if (offset == 0 && bottom - locY > 0 && bottom - locY < height) {
            offset = view.getHeight() - (bottom - locY);
        }

        final int duration = Math.abs(offset) * 2 / 3;
        mScrollView.smoothScrollBy(0, offset, duration);
        return duration;
    }

    /**
     * Confirming removes the row at once and marks the package as uninstalling before the
     * background deletion starts. A refresh that runs meanwhile therefore still drops it, because
     * refreshViews removes every uninstalling name. The mark is cleared only after deleteApp
     * returns.
     */
    private void deleteAppItem(final int position, final PackageAppData model) {

        final CommonDialog deleteDialog = new CommonDialog(getActivity());
        deleteDialog.setDescription(getString(R.string.delete_warning, model.name));
        deleteDialog.setBtnContinue(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.addUninstallingApp(model.packageName);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteApp(model.packageName);
                        AppUtils.removeUninstallingApp(model.packageName);
                    }
                }, 4);
                AppUtils.reportEvent("hm_d_do", model.packageName);
                // position is the one captured when the menu opened; the list is not searched
                // again by name.
                mAppDataList.remove(position);
                mAppInstalledAdapter.setList(mAppDataList);
                mAppInstalledAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), getString(R.string.deleted, model.name), Toast.LENGTH_SHORT).show();

                // The PACKAGE_REMOVED broadcast is sent to this app's own package and reaches
                // RefreshViewReceiver, which reloads the list and clears stored notification data
                // for the package.
                Intent intent = new Intent("com.baidu.multiaccount.action.PACKAGE_REMOVED");
                intent.putExtra("extra_packagename", model.packageName);
                intent.setPackage(MASDKHelper.REAL_PACKAGE_NAME);
                AppContextHolder.getContext().sendBroadcast(intent);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setBtnCancel(getString(R.string.wrong_click), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.reportEvent("hm_d_dc", model.packageName);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Runs on the background executor. The shortcut, disguise and unread count are cleared first.
     * The app-lock update and the clone removal share one try, so any Throwable from either is
     * swallowed, and a throw from the lock call means the removal is not attempted.
     */
    private void deleteApp(String pkgName) {
        // The shortcut is found by the name it was made with, so it goes before the disguise.
        AppUtils.removeShortcut(getActivity(), pkgName);
        TransfigurationHelper.resetAppInfo(getActivity(), pkgName);
        GlobalConfigsMgr.setUnreadCount(getActivity(), pkgName, 0);
        try {
            AppLockManager.getInstance(getActivity()).appLockStateChanged(pkgName, false);
            AppUtils.removeVirtualApp(pkgName, 0);
        } catch (Throwable ex) {

        }
    }

    /**
     * Cancel launches the clone as it is. Continue marks the package as upgrading, redraws the row
     * and runs the upgrade on TaskExecutor. A non-null result from upgradeApp posts
     * MSG_UPGRADE_DONE with the position and name; a null result posts MSG_UPGRADE_FAILED. The
     * upgrading mark is cleared after either message is sent.
     */
    public void showUpgradeDialog(final String packageName, final String name, final int position) {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setDescription(getString(R.string.need_upgrade));
        dialog.setBtnCancel(getString(R.string.continue_use), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LoadingActivity.launch(getActivity(), packageName);
            }
        });
        dialog.setBtnContinue(getString(R.string.free_upgrade), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.start_upgrade, name), Toast.LENGTH_SHORT).show();
                AppUtils.addAppUpgrading(packageName);
                notifyItemChanged(position);
                AppUtils.reportEvent("u_c_up", packageName);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The message is sent before removeAppUpgrading, so the UI redraw may see
                        // the package still marked as upgrading.
                        if (AppUtils.upgradeApp(packageName) != null) {
                            Message msg = mHandler.obtainMessage(MSG_UPGRADE_DONE);
                            msg.arg1 = position;
                            msg.obj = name;
                            msg.sendToTarget();
                            AppUtils.reportEvent("u_u_d", packageName);
                        } else {
                            Message msg = mHandler.obtainMessage(MSG_UPGRADE_FAILED);
                            msg.arg1 = position;
                            msg.sendToTarget();
                        }
                        AppUtils.removeAppUpgrading(packageName);
                    }
                });

                // A second redraw right after the task is queued; handleMessage redraws the row
                // once more when the result arrives.
                notifyItemChanged(position);
            }
        });
        dialog.show();
    }

    /**
     * Linear scan by package name. It returns -1 when the list is null or has no match, and
     * notifyItemChanged turns -1 into a full refresh.
     */
    public int getPosition(String packageName) {
        if (mAppDataList != null) {
            for (int i = 0; i < mAppDataList.size(); i++) {
                if (mAppDataList.get(i).packageName.equals(packageName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * -1 stands for an unknown position, so every row is redrawn instead of one.
     */
    private void notifyItemChanged(int postion) {
        if (postion == -1) {
            mAppInstalledAdapter.notifyDataSetChanged();
        } else {
            mAppInstalledAdapter.notifyItemChanged(postion);
        }
    }

    public void notifyItemChanged(String packageName) {
        notifyItemChanged(getPosition(packageName));
    }

    /**
     * The guide card chosen depends on stored flags, with the shortcut card checked before the
     * other. If neither flag is set, the card's visibility is left as it was. The lists are read
     * on a plain new thread, and the result is dropped if the fragment has no activity by the time
     * the read ends.
     */
    private void refreshViews() {
        if (GlobalConfigsMgr.isShortcutCardExist(getActivity())) {
            Intent shortcutGuideIntent = getInstallShortcutPermissionGuideIntent();
            if (shortcutGuideIntent != null) {
                mGuideCard.setVisibility(View.VISIBLE);
                showAdaptionGuideCard(shortcutGuideIntent);
            } else {
                mGuideCard.setVisibility(View.VISIBLE);
                // Without a resolvable guide intent the card still shows, in its no-adaption form.
                showNoAdaptionGuideCard();
            }
        } else if (GlobalConfigsMgr.isWeixinQQCardExist(getActivity())) {
            mGuideCard.setVisibility(View.VISIBLE);
            showWeixinQQGuideCard();
        }

        // Only the first refresh after onCreate hides the scroll view and runs the loader; later
        // refreshes swap the data in place.
        if (mIsOncreate) {
            mScrollView.setVisibility(View.GONE);
            mLoadingView.startAnim();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The installing and uninstalling names are read before the clones, so a clone
                // that leaves either list meanwhile is already in, or out of, the clones read.
                final String[] appInstallingList = AppUtils.getAppInstallingList();
                final String[] appUnInstallingList = AppUtils.getUninstallingAppList();
                final List<PackageAppData> appDataList = AppUtils.getVirtualApps();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lists are taken on the UI thread, so an overlapping refresh does not
                        // replace them while they are used here.
                        mAppDataList = appDataList;
                        mAppInstallingList = appInstallingList;
                        mAppUnInstallingList = appUnInstallingList;
                        mScrollView.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadingView.cancelAnim();
                        // Each installing name becomes a row only if its outside application info
                        // loads. Names whose lookup throws or returns null are skipped, and a name
                        // that the list already contains is not added twice.
                        for (int i = 0; i < mAppInstallingList.length; i++) {
                            PackageAppData appData = new PackageAppData(mAppInstallingList[i]);
                            final PackageManager packageManager = getActivity().getPackageManager();
                            ApplicationInfo appInfo = null;
                            try {
                                appInfo = PackageQueryHelper.getApplicationInfo(getActivity(),
                                        mAppInstallingList[i], 0);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                continue;
                            }
                            if (appInfo == null) {
                                continue;
                            }
                            appData.setIcon(appInfo.loadIcon(packageManager));
                            appData.setName(appInfo.loadLabel(packageManager).toString());
                            if (!mAppDataList.contains(appData)) {
                                mAppDataList.add(appData);
                            }
                        }

                        // Uninstalling names are removed after the installing ones are added, so a
                        // name present in both lists ends up absent.
                        for (int i = 0; i < mAppUnInstallingList.length; i++) {
                            PackageAppData appData = new PackageAppData(mAppUnInstallingList[i]);
                            mAppDataList.remove(appData);
                        }
                        // An empty list hides the guide card and clears both card flags, so later
                        // refreshes show no guide card until a broadcast sets a flag again.
                        if (mAppDataList.size() == 0) {
                            mGuideCard.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                            GlobalConfigsMgr.setShortcutCardExist(getActivity(), false);
                            GlobalConfigsMgr.setWeixinQQCardExist(getActivity(), false);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // Disguises are applied only when rows exist; the adapter update and
                            // both reports run in either case.
                            transfigure();
                        }

                        mAppInstalledAdapter.setList(mAppDataList);
                        mAppInstalledAdapter.notifyDataSetChanged();
                        reportAppAvailable();
                        reportAppInstalled();
                    }
                });
            }
        }).start();
    }

    /**
     * For each row with stored disguise JSON, a decodable icon replaces the row icon and a
     * non-empty new name sets newName, and either change marks the row as changed. Rows without
     * JSON, or whose JSON does not parse, keep their own icon and name.
     */
    private void transfigure() {
        for (PackageAppData appData : mAppDataList) {
            String pkgName = appData.packageName;
            if (pkgName == null) {
                continue;
            }
            String jsonString = TransfigurationHelper.getAppInfo(getActivity(), pkgName);
            if (jsonString != null) {
                TransAppInfo transAppInfo = TransfigurationHelper.jsonStringToTransInfo(jsonString);
                if (transAppInfo != null) {
                    BitmapDrawable bitmapDrawable = BitmapUtils.toBitmapDrawable(getActivity(),
                            transAppInfo.optIcon(getActivity()));
                    if (bitmapDrawable != null) {
                        appData.setIcon(bitmapDrawable);
                        appData.setChanged(true);
                    }
                    if (transAppInfo.getNewName() != null && transAppInfo.getNewName().length() != 0) {
                        appData.setNewName(transAppInfo.getNewName());
                        appData.setChanged(true);
                    }
                }
            }
        }
    }

    /**
     * The package list is sent as its toString text, for example "[a.b, c.d]", rather than as a
     * JSON array. A JSONException skips the report.
     */
    private void reportAppAvailable() {
        Context context = AppContextHolder.getContext();
        List<String> availablePkgs = AppUtils.getAvailableAppList(context);
        JSONObject params = new JSONObject();
        try {
            // AppContextHolder's context is used here, not the activity, so this call does not
            // depend on the fragment being attached.
            params.put("pkgs", availablePkgs.toString());
            EventReporter2.reportJson("hm_a_a", params);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds one JSON object per row that has a package name and sends all of them together under
     * pkgs as one event. Rows with a null package name are skipped, and a JSONException drops the
     * whole report.
     */
    private void reportAppInstalled() {
        JSONArray pkgs = new JSONArray();
        try {
            for (PackageAppData appData : mAppDataList) {
                if (appData.packageName == null) {
                    continue;
                }
                String jsonString = TransfigurationHelper.getAppInfo(getActivity(), appData.packageName);
                boolean isTransfigured;
                boolean isNewNameTransfigured;
                String newName = null;
                String newIconPath = null;
                int newIconIndex = -1;
                int iconType;
                if (jsonString == null) {
                    isTransfigured = false;
                } else {
                    TransAppInfo transAppInfo = TransfigurationHelper.jsonStringToTransInfo(jsonString);
                    if (transAppInfo == null) {
                        isTransfigured = false;
                    } else {
                        newName = transAppInfo.getNewName();
                        newIconIndex = transAppInfo.getNewIconIndex();
                        newIconPath = transAppInfo.getNewIconPath();
                        // A disguise counts if any one of icon path, icon index or new name is
                        // set; an index of -1 means no index.
                        isTransfigured = !TextUtils.isEmpty(newIconPath)
                                || newIconIndex != -1 || !TextUtils.isEmpty(newName);
                    }
                }
                JSONObject params = new JSONObject();
                params.put("pkg_name", appData.packageName);
                params.put("is_trans", isTransfigured);
                // icon type: 1 default, 2 icon from another app, 3 photo
                if (!isTransfigured) {
                    isNewNameTransfigured = false;
                    iconType = 1;
                } else {
                    isNewNameTransfigured = !TextUtils.isEmpty(newName);
                    // Example: index 4 with no path gives 2; any path gives 3 whatever the index;
                    // a new name alone gives 1 with is_new_name true.
                    iconType = newIconIndex != -1
                            ? 2 : 1;
                    if (!TextUtils.isEmpty(newIconPath)) {
                        iconType = 3;
                    }
                }
                params.put("is_new_name", isNewNameTransfigured);
                params.put("icon_type", iconType);
                pkgs.put(params);
            }
            JSONObject appList = new JSONObject();
            appList.put("pkgs", pkgs);
            EventReporter2.reportJson("hm_app", appList);
        } catch (JSONException e) {
        }
    }

    /**
     * Starts one InstallAppTask per preset package name and passes its index; nothing here orders
     * or waits for the tasks.
     */
    public void addPreInstallPkgs() {
        for (int i = 0; i < Constants.PRE_INSTALL_PKGNAMES.length; i++) {
            new InstallAppTask(Constants.PRE_INSTALL_PKGNAMES[i], i).execute();
        }
    }

    /**
     * The bubble text changes only when a downloaded file is already present; otherwise it keeps
     * the text set in the layout.
     */
    public void showUpdateBubble() {
        if (UpdateUtils.isNeedUpdateByPreDownloadFile(getActivity())) {
            mUpdateBubble.setText(R.string.update_bubble_has_local_file);
        }
        mUpdateBubble.setVisibility(View.VISIBLE);
        // After 5000 ms the bubble fades out through hideView.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_UPDATE_BUBBLE, 5000);
        EventReporter2.reportValue("hm", "hm_ub_s", 1);
    }

    /**
     * Acts only when a last available update is stored; UpdateUtils converts its update-file-size
     * extra into the size passed to doUpdate.
     */
    private void processUpdate(Context context) {
        UpdateInfo2 lastUpdateInfo = UpdateUtils.getLastAvailableUpdate(context);
        if (lastUpdateInfo != null) {
            UpdateUtils.doUpdate(context,
                    UpdateUtils.getUpdateApkSize(lastUpdateInfo.extras.get("update-file-size")));
        }
    }

    /**
     * Both actions are accepted only from senders that hold this app's UPDATE permission, whose
     * name is built from the package name.
     */
    private void registerUpdateCheckerReceiver() {
        mCheckUpdateReceiver = new UpdateCheckerReceiver(mCheckUpdateCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK");
        // add update action filter
        intentFilter.addAction(UpdateActions.CHECK_RESULT_ACTION);
        String permission = getActivity().getPackageName() + ".permission.UPDATE";
        getActivity().registerReceiver(mCheckUpdateReceiver, intentFilter, permission, null);
    }

    /**
     * Progress broadcasts are gated by the same permission as the update check and feed
     * mUpdateProgressCallback.
     */
    private void registerDownloadReceiver() {
        mDownloadReceiver = new UpdateDownloadReceiver(mUpdateProgressCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UpdateActions.DOWNLOAD_PROGRESS_ACTION);
        String permission = getActivity().getPackageName() + ".permission.UPDATE";
        getActivity().registerReceiver(mDownloadReceiver, intentFilter, permission,
                null);
    }

    /**
     * Clicking the bubble starts the update and hides the bubble at once, without the fade.
     */
    @Override
    public void onClick(View v) {
        if (v == mUpdateBubble) {
            processUpdate(getActivity());
            mUpdateBubble.setVisibility(View.GONE);
            EventReporter2.reportValue("hm", "hm_ub_c", 1);
        }
    }

    /**
     * MSG_UPGRADE_DONE carries the app name in obj and the position in arg1. MSG_SHOW_APP_MENU_POP
     * carries the model and position, and the row view is looked up again after the scroll delay.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_HIDE_UPDATE_BUBBLE) {
            hideView(mUpdateBubble);
        } else if (msg.what == MSG_UPGRADE_DONE) {
            Toast.makeText(getActivity(), getString(R.string.upgrade_done, msg.obj), Toast.LENGTH_SHORT)
                    .show();
            notifyItemChanged(msg.arg1);
        } else if (msg.what == MSG_UPGRADE_FAILED) {
            Toast.makeText(getActivity(), getString(R.string.upgrade_failed), Toast.LENGTH_SHORT).show();
            notifyItemChanged(msg.arg1);
        } else if (msg.what == MSG_SHOW_APP_MENU_POP) {
            PackageAppData model = (PackageAppData) msg.obj;
            int position = msg.arg1;
            View view = mLayoutManager.findViewByPosition(position);
            popItemMenu(position, view, model);
        }
    }

    /**
     * Fades alpha from 1 to 0 over 1000 ms and sets the view to GONE when the animation ends.
     */
    private void hideView(final View view) {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        hideAnimator.setDuration(1000);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        hideAnimator.start();
    }

    /**
     * Slides the view from 170 px above its place down to 0 at a constant rate. The listener sits
     * on the set, so its start callback runs when the set starts.
     */
    private AnimatorSet buildFallDownAnim(View view, long duration,
                                          Animator.AnimatorListener listener) {
        int viewHeight = 170;
        AnimatorSet moveAnim = new AnimatorSet();
        ObjectAnimator fallAnimator = ObjectAnimator.ofFloat(view, "translationY",
                -viewHeight, 0);
        moveAnim.setDuration(duration);
        moveAnim.setInterpolator(new LinearInterpolator());
        moveAnim.addListener(listener);
        moveAnim.play(fallAnimator);
        return moveAnim;
    }

    /**
     * Slides the view from its place up by its own current height, so it ends just out of its
     * slot.
     */
    private AnimatorSet buildPutAwayAnim(View view, long duration,
                                         Animator.AnimatorListener listener) {
        AnimatorSet returnAnim = new AnimatorSet();
        ObjectAnimator putAwayAnimator = ObjectAnimator.ofFloat(view, "translationY",
                0, -view.getHeight());
        returnAnim.setDuration(duration);
        returnAnim.setInterpolator(new LinearInterpolator());
        returnAnim.addListener(listener);
        returnAnim.play(putAwayAnimator);
        return returnAnim;
    }

    /**
     * After the 300 ms slide, hides the card and clears both card flags; a ticked checkbox also
     * stops the adaption card from coming back.
     */
    private void closeGuideCard() {
        buildPutAwayAnim(mGuideCard, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mGuideCard.setVisibility(View.GONE);
                GlobalConfigsMgr.setShortcutCardExist(getActivity(), false);
                GlobalConfigsMgr.setWeixinQQCardExist(getActivity(), false);
                if (mGuideCardCheckBox.isChecked()) {
                    EventReporter2.reportValue("pc", "pc_a_n", 1);
                    GlobalConfigsMgr.setShortcutCardAppearAgainAdapt(getActivity(), false);
                }
                mGuideCard.clearAnimation();
            }
        }).start();
    }

    /**
     * Has two states, depending on whether the open-permission button was pressed before. The
     * first time shows the full text, button and checkbox. After that it shows a shorter returning
     * text, with the button and checkbox hidden behind the expand arrow; expanding shows the long
     * text and the button, which then closes the card.
     */
    private void showAdaptionGuideCard(final Intent intent) {
        mGuideCardTitle2.setVisibility(View.GONE);
        mGuideCardContent2.setVisibility(View.GONE);
        if (!GlobalConfigsMgr.isClickOpenPermission(getActivity())) {
            mGuideCardTitle.setText(getResources().getString(R.string.shortcut_guide_card_title));
            mGuideCardContent.setText(getResources().getString(R.string.shortcut_guide_card_adaption));
            mGuideCardButton.setText(getResources().getString(R.string.shortcut_guide_card_btn_adaption));
            mGuideCardButton.setVisibility(View.VISIBLE);
            mGuideCardCheckBox.setVisibility(View.VISIBLE);
            mExpandBtn.setVisibility(View.GONE);
        } else {
            mGuideCardTitle.setText(getResources().getString(R.string.shortcut_guide_card_title_back));
            mGuideCardContent.setText(getResources().getString(R.string.shortcut_guide_card_adaption_back_short));
            mGuideCardButton.setText(R.string.shortcut_guide_card_btn_adaption_back);
            mGuideCardButton.setVisibility(View.GONE);
            mGuideCardCheckBox.setVisibility(View.GONE);
            mExpandBtn.setVisibility(View.VISIBLE);
        }
        mGuideCardButton.setTextColor(getResources().getColor(R.color.common_white));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.common_purple));
        drawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.semi_corner_button_radius));
        mGuideCardButton.setBackgroundDrawable(drawable);
        mGuideCardClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeGuideCard();
                EventReporter2.reportValue("pc", "pc_a_c", 1);
            }
        });
        mGuideCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first press opens the system guide if it resolves, shows the in-app guide
                // window and records the press, so the next showing is the returning state.
                if (!GlobalConfigsMgr.isClickOpenPermission(getActivity())) {
                    if (intent != null && IntentResolver.isResolvable(getActivity(), intent)) {
                        startActivity(intent);
                    }
                    PermissionGuideMgr.buildShortcutGuideWindow(getActivity()).show();
                    GlobalConfigsMgr.setClickOpenPermission(getActivity(), true);
                } else {
                    closeGuideCard();
                }
                EventReporter2.reportValue("pc", "pc_a_bc", 1);
            }
        });
        mExpandBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideCardContent.setText(getResources().getString(R.string.shortcut_guide_card_adaption_back_long));
                mExpandBtn.setVisibility(View.GONE);
                mGuideCardButton.setVisibility(View.VISIBLE);
                mGuideCardCheckBox.setVisibility(View.VISIBLE);
                EventReporter2.reportValue("pc", "pc_a_epc", 1);
            }
        });
    }

    /**
     * Used when no guide intent resolves. Close slides the card away with the same flag changes as
     * closeGuideCard, but with its own event names and the no-adaption reappear flag; the button
     * opens a help page. Button and checkbox visibility and the button colour are not set here and
     * stay as last set.
     */
    private void showNoAdaptionGuideCard() {
        mGuideCardTitle2.setVisibility(View.GONE);
        mGuideCardContent2.setVisibility(View.GONE);
        mGuideCardTitle.setText(getResources().getString(R.string.shortcut_guide_card_title));
        mGuideCardContent.setText(getResources().getString(R.string.shortcut_guide_card_no_adaption));
        mGuideCardButton.setText(getResources().getString(R.string.shortcut_guide_card_btn_no_adaption));
        mGuideCardClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimatorSet animSet = buildPutAwayAnim(mGuideCard, 300,
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mGuideCard.setVisibility(View.GONE);
                                EventReporter2.reportValue("pc", "pc_na_c", 1);
                                GlobalConfigsMgr.setShortcutCardExist(getActivity(), false);
                                GlobalConfigsMgr.setWeixinQQCardExist(getActivity(), false);
                                if (mGuideCardCheckBox.isChecked()) {
                                    EventReporter2.reportValue("pc", "pc_na_n", 1);
                                    GlobalConfigsMgr.setShortcutCardAppearAgainNoAdapt(getActivity(), false);
                                }
                                mGuideCard.clearAnimation();
                            }
                        });
                animSet.start();
            }
        });
        mGuideCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventReporter2.reportValue("pc", "pc_na_bc", 1);
                Intent detailFaqQuestion = UfoSDK.getStartFaqIntent(getActivity(), 32802, 32799);
                CommonUiUtils.startActivityWithAnim(detailFaqQuestion, getActivity());
            }
        });
    }

    /**
     * Shows the two-part card with the second part's short text and the expand arrow; expanding
     * reveals the long text together with the button and checkbox. Close and button both go
     * through closeWeixinQQCard and differ only in the event they report.
     */
    private void showWeixinQQGuideCard() {
        mGuideCardTitle.setText(getResources().getString(R.string.weixin_guide_card_title_1));
        mGuideCardContent.setText(getResources().getString(R.string.weixin_guide_card_content_1));
        mGuideCardTitle2.setText(getResources().getString(R.string.weixin_guide_card_title_2));
        mGuideCardContent2.setText(getResources().getString(R.string.weixin_guide_card_content_2short));
        mGuideCardTitle2.setVisibility(View.VISIBLE);
        mGuideCardContent2.setVisibility(View.VISIBLE);
        mGuideCardButton.setText(R.string.shortcut_guide_card_btn_adaption_back);
        mGuideCardButton.setVisibility(View.GONE);
        mGuideCardCheckBox.setVisibility(View.GONE);
        mExpandBtn.setVisibility(View.VISIBLE);
        mGuideCardButton.setTextColor(getResources().getColor(R.color.common_white));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.common_purple));
        drawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.semi_corner_button_radius));
        mGuideCardButton.setBackgroundDrawable(drawable);
        mGuideCardClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWeixinQQCard();
                EventReporter2.reportValue("pc", "pc_qq_c", 1);
            }
        });
        mGuideCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWeixinQQCard();
                EventReporter2.reportValue("pc", "pc_qq_bc", 1);
            }
        });
        mExpandBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideCardContent2.setText(getResources().getString(R.string.weixin_guide_card_content_2long));
                mExpandBtn.setVisibility(View.GONE);
                mGuideCardButton.setVisibility(View.VISIBLE);
                mGuideCardCheckBox.setVisibility(View.VISIBLE);
                EventReporter2.reportValue("pc", "pc_qq_epc", 1);
            }
        });
    }

    /**
     * Hides the card at once, without the slide, and clears only this card's flag; a ticked
     * checkbox stops this card from appearing again.
     */
    private void closeWeixinQQCard() {
        mGuideCard.setVisibility(View.GONE);
        GlobalConfigsMgr.setWeixinQQCardExist(getActivity(), false);
        if (mGuideCardCheckBox.isChecked()) {
            GlobalConfigsMgr.setWeixinQQCardAppearAgain(getActivity(), false);
            EventReporter2.reportValue("pc", "pc_qq_n", 1);
        }
        mGuideCard.clearAnimation();
    }

    /**
     * Returns the install-shortcut guide intent only when some activity can handle it, so null
     * means there is no guide to open on this device.
     */
    private Intent getInstallShortcutPermissionGuideIntent() {
        Intent intent = PermissionGuideMgr.getInstance(getActivity()).getGuideIntent(AbsPermission.TYPE_INSTALL_SHORTCUT_PERMISSION);
        if (intent != null && IntentResolver.isResolvable(getActivity(), intent)) {
            return intent;
        }
        return null;
    }


    /**
     * Registered in onCreate for the four actions switched on below; once the fragment has no
     * activity, every broadcast is ignored.
     */
    class RefreshViewReceiver extends BroadcastReceiver {

        private RefreshViewReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            switch (action) {
                // With a resolvable guide, the adaption card is offered if it is still allowed to
                // appear. If the shortcut card is already up, the page just scrolls to the top;
                // otherwise the card drops in over 500 ms and its flag is set when the animation
                // starts.
                case "com.baidu.multiaccount.action.INSTALL_SHORTCUT": {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String brand = Build.MANUFACTURER;
                            final Intent guideIntent = getInstallShortcutPermissionGuideIntent();
                            if (guideIntent != null) {
                                Toast.makeText(getActivity(), R.string.try_to_install_shortcut,
                                        Toast.LENGTH_SHORT).show();
                                if (GlobalConfigsMgr.isShortcutCardAppearAgainAdapt(activity)) {
                                    if (GlobalConfigsMgr.isShortcutCardExist(activity)) {
                                        mScrollView.smoothScrollTo(0, 0);
                                    } else {
                                        AnimatorSet animSet = buildFallDownAnim(mGuideCard,
                                                500, new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        super.onAnimationStart(animation);
                                                        mScrollView.smoothScrollTo(0, 0);
                                                        mGuideCard.setVisibility(View.VISIBLE);
                                                        mGuideCard.clearAnimation();
                                                        GlobalConfigsMgr.setShortcutCardExist(getActivity(), true);
                                                        EventReporter2.reportValue("pc", "pc_a_s",
                                                                1);
                                                    }
                                                });
                                        animSet.start();
                                        // The card's content is filled right after the animation
                                        // starts, while the card is still sliding in.
                                        showAdaptionGuideCard(guideIntent);
                                    }
                                }
                            } else {
                                // Without a guide, devices whose manufacturer matches this one
                                // name get only a cannot-install toast; all others get the
                                // no-adaption card if it may appear.
                                if (brand.equalsIgnoreCase("OPPO")) {
                                    Toast.makeText(getActivity(),
                                            R.string.cannot_install_shortcut,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.try_to_install_shortcut,
                                            Toast.LENGTH_SHORT).show();
                                    if (GlobalConfigsMgr.isShortcutCardAppearAgainNoAdapt(activity)) {
                                        if (GlobalConfigsMgr.isShortcutCardExist(activity)) {
                                            mScrollView.smoothScrollTo(0, 0);
                                        } else {
                                            AnimatorSet animSet = buildFallDownAnim(mGuideCard,
                                                    500, new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                            super.onAnimationStart(animation);
                                                            mScrollView.smoothScrollTo(0, 0);
                                                            mGuideCard.setVisibility(View.VISIBLE);
                                                            mGuideCard.clearAnimation();
                                                            GlobalConfigsMgr.setShortcutCardExist(getActivity(), true);
                                                            EventReporter2.reportValue("pc", "pc_na_s",
                                                                    1);
                                                        }
                                                    });
                                            animSet.start();
                                            showNoAdaptionGuideCard();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    break;
                }
                case "com.baidu.multiaccount.action.NEWMSG_ARRIVE":
                case "com.baidu.multiaccount.action.PACKAGE_INSTALLED":
                case "com.baidu.multiaccount.action.PACKAGE_REMOVED": {
                    // An install of a package in AppUtils' listed set shows the two-part card if
                    // that card may reappear; the shown event is reported only when the card was
                    // not flagged before.
                    if ("com.baidu.multiaccount.action.PACKAGE_INSTALLED".equals(action)) {
                        String packageName = intent.getStringExtra("extra_packagename");
                        if (GlobalConfigsMgr.isWeixinQQCardAppearAgain(getActivity())
                                && !TextUtils.isEmpty(packageName)
                                && Arrays.asList(AppUtils.PACKAGE_NAMES_WEIXIN_QQ).contains(
                                packageName)) {
                            mScrollView.smoothScrollTo(0, 0);
                            mGuideCard.setVisibility(View.VISIBLE);
                            mGuideCard.clearAnimation();
                            if (!GlobalConfigsMgr.isWeixinQQCardExist(getActivity())) {
                                EventReporter2.reportValue("pc", "pc_qq_s", 1);
                            }
                            GlobalConfigsMgr.setWeixinQQCardExist(getActivity(), true);
                            showWeixinQQGuideCard();
                        }
                        // Installs redraw only that package's row, or every row when the package
                        // is not in the list, instead of reloading the list.
                        notifyItemChanged(getPosition(packageName));
                    } else {
                        // New messages and removals reload the whole list.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshViews();
                            }
                        });
                    }
                    // A removal also clears stored notification data for that package; a missing
                    // or empty extra skips this step.
                    if ("com.baidu.multiaccount.action.PACKAGE_REMOVED".equals(action)) {
                        String packageName = intent.getStringExtra("extra_packagename");
                        if (!TextUtils.isEmpty(packageName)) {
                            NotifyDataManager.getInstance(getActivity()).clearDataByPkg(packageName);
                        }
                    }
                    break;
                }
            }
        }
    }

}
