/*
 * Shows stored notifications grouped by app in a pinned-header expandable list, with a loading
 * state, an empty state and a clear-all button. onCreate shows the loading view, creates the
 * category data, does a first refresh and registers a broadcast receiver. Both onResume and each
 * increment broadcast post the same message to the handler, and handleMessage then reloads the
 * data and rebuilds the adapter. Removals reported back by the adapter delete data through
 * NotifyDataManager and adjust mNotifyCount. refreshViews derives the visibility of the list, the
 * empty view and the clear-all button from that count alone.
 */
package com.baidu.multiaccount.notificationstorage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.notificationstorage.NotifyDataManager;
import com.baidu.multiaccount.notificationstorage.adapter.NotifyGroupAdapter;
import com.baidu.multiaccount.notificationstorage.bean.AdapterCategoryData;
import com.baidu.multiaccount.notificationstorage.bean.IRemoveListener;
import com.baidu.multiaccount.notificationstorage.bean.NotifyAppOrderGroup;
import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.utils.NotificationStorageConfig;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;
import com.baidu.multiaccount.utils.CommonHandler;
import com.baidu.multiaccount.utils.PopWindowUtils;
import com.baidu.multiaccount.widgets.LoadingView;
import com.baidu.multiaccount.widgets.PinnedHeaderExpandableListView;

import java.util.List;

import ma.util.ReceiverRegister;
import app.net.EventReporter2;

public class NotificationStorageDetailActivity extends Activity implements View.OnClickListener,
        NotifyGroupAdapter.GroupStateChangeListener, IRemoveListener, CommonHandler.MessageHandler {
    private static final String TAG = NotificationStorageDetailActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The only message code handled; handleMessage treats it as reload and redraw, whichever path
     * posted it.
     */
    private static final int MSG_NOTI_LIST_UPDATE_UI_ADD = 0;


    private ImageView mBtnBack;
    private Button mClearAll;
    private TextView mTitle;
    private PinnedHeaderExpandableListView mAppOrderListView;
    private LinearLayout mEmptyLayout;
    private LinearLayout mLoadingLayout;
    private LoadingView mLoadingView;

    /**
     * Passed to both switchNotifyData and size, and never reassigned here; the list itself is
     * always filled from getAppOrderData.
     */
    private int mOrderType = AdapterCategoryData.TYPE_APP_ORDER;

    /**
     * Set from mCategoryData.size on each refresh of the data, then adjusted in place by item,
     * group and clear-all removals until the next reload, without re-reading the data.
     */
    private int mNotifyCount;
    private boolean mSwitchTag;
    private NotifyGroupAdapter mNotifyGroupAdapter;

    /**
     * Routes messages back to this activity's handleMessage on the handler's thread.
     */
    private CommonHandler mHandler = new CommonHandler(this);

    private BroadcastReceiver mNotiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NotifyConstant.ACTION_NOTI_MGR_UPDATE_UI_INCREMENT.equals(action)) {
                // handleMessage reloads the list
                // through the handler rather than inside the receiver callback.
                Message.obtain(mHandler, MSG_NOTI_LIST_UPDATE_UI_ADD).sendToTarget();
            }
        }
    };

    private AdapterCategoryData mCategoryData;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NOTI_LIST_UPDATE_UI_ADD:
                reloadDataAndRefreshViews();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_storage_detail);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen re-reads the stored notifications, so items stored while the
        // user was away appear without waiting for a broadcast.
        Message.obtain(mHandler, MSG_NOTI_LIST_UPDATE_UI_ADD).sendToTarget();

        EventReporter2.report("no_ma", "no_ma_de_vi", 1);
    }

    private void initViews() {
        mAppOrderListView = (PinnedHeaderExpandableListView) findViewById(R.id.notify_mgr_app_order_view);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_view);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingView = (LoadingView) findViewById(R.id.noti_loading);
        mBtnBack = (ImageView) findViewById(R.id.btn_noti_back);
        mBtnBack.setOnClickListener(this);
        mClearAll = (Button) findViewById(R.id.btn_clear_all);
        mClearAll.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_text);
    }

    /**
     * The loading view is shown first because refreshNotifyDataViews, reached through
     * initNotifyViews, is what hides it again.
     */
    private void initData() {
        // show loading view
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.startAnim();
        // Creates mCategoryData before the receiver is registered, because a broadcast leads to
        // reloadDataAndRefreshViews, which dereferences it.
        initNotifyViews();
        // register listener to refresh notify data views
        registerNotiReceiver();
    }

    private void initNotifyViews() {
        mCategoryData = new AdapterCategoryData();
        refreshNotifyDataViews();
    }

    private void registerNotiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotifyConstant.ACTION_NOTI_MGR_UPDATE_UI_INCREMENT);
        ReceiverRegister.registerReceiver(this, mNotiReceiver, filter);
    }

    /**
     * The data must be switched to mOrderType before refreshing, since refreshNotifyDataViews only
     * reads what the category data already holds.
     */
    private void reloadDataAndRefreshViews() {
        mCategoryData.switchNotifyData(mOrderType);
        refreshNotifyDataViews();
    }

    /**
     * A new adapter is built on every refresh. When the list is null or empty, no adapter is built
     * and whatever adapter was set before stays attached; refreshViews then hides the list if the
     * count is zero.
     */
    private void refreshNotifyDataViews() {
        List<NotifyAppOrderGroup> appOrderG = mCategoryData.getAppOrderData();
        if (appOrderG != null && !appOrderG.isEmpty()) {
            mNotifyGroupAdapter = new NotifyGroupAdapter(this, LayoutInflater.from(this),
                    appOrderG, mAppOrderListView);
            mNotifyGroupAdapter.setGroupStateChangeListener(this);
            mNotifyGroupAdapter.setRemoveListener(this);

            mAppOrderListView.setAdapter(mNotifyGroupAdapter);
            mAppOrderListView.setOnHeaderUpdateListener(mNotifyGroupAdapter);
            expandAll();
        }
        // The loading state ends whether or not any groups came back.
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.cancelAnim();
        mLoadingLayout.setVisibility(View.GONE);
        mNotifyCount = mCategoryData.size(mOrderType);
        refreshViews();
    }

    /**
     * Adapter group positions are matched with the same indexes in getAppOrderData, the list the
     * adapter was built from.
     */
    private void expandAll() {
        int count = mNotifyGroupAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            // Only small groups open at first. For groups holding 1, 2 and 5 items, the first two
            // are expanded and the third stays collapsed.
            if (mCategoryData.getAppOrderData().get(i).notifyList.size() <= 2) {
                mAppOrderListView.expandGroup(i);
            }
        }
    }

    /**
     * Called by the adapter when a single notification row is removed; cause is passed through
     * unchanged to NotifyDataManager.
     */
    @Override
    public void onItemRemove(int cause, NotifyDataItem item) {
        removeItem(cause, item);
        mSwitchTag = true;
    }

    /**
     * Clears every stored item of the package. The count drops by the group size: a count of 7
     * minus a group of 3 leaves 4, and the list stays visible.
     */
    @Override
    public void onGroupRemove(String pkg, int size) {
        EventReporter2.report("no_ma", "no_ma_de_apr", 1);

        NotifyDataManager.getInstance(this).clearDataByPkg(pkg);
        mNotifyCount -= size;
        refreshViews();
    }

    /**
     * Deletes from storage and lowers the count by one; when the last item goes, the count reaches
     * 0 and refreshViews switches to the empty view.
     */
    private void removeItem(int cause, NotifyDataItem item) {
        NotifyDataManager.getInstance(this).removeItem(cause, item);
        mNotifyCount--;
        refreshViews();
    }

    /**
     * A count of zero shows the empty view and hides the list and clear-all; any other value shows
     * the list and the button.
     */
    private void refreshViews() {
        if (mNotifyCount == 0) {
            updateListViewVisibility(false);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mClearAll.setVisibility(View.GONE);
        } else {
            updateListViewVisibility(true);
            mEmptyLayout.setVisibility(View.GONE);
            mClearAll.setVisibility(View.VISIBLE);
        }
        // Posted so the popup is anchored to mTitle only after the view is attached. The stored
        // flag means the tip appears once, on the first refresh, and is then suppressed in later
        // sessions.
        mTitle.post(new Runnable() {
            @Override
            public void run() {
                if (!NotificationStorageConfig.isShowTips(NotificationStorageDetailActivity.this)) {
                    PopWindowUtils.showAsDropDown(NotificationStorageDetailActivity.this, mTitle, R.layout.notice_tips_pop);
                    NotificationStorageConfig.setShowTips(NotificationStorageDetailActivity.this, true);
                }
            }
        });
    }

    private void updateListViewVisibility(boolean flag) {
        int visible = View.GONE;
        if (flag) {
            visible = View.VISIBLE;
        }
        mAppOrderListView.setVisibility(visible);
        mSwitchTag = true;
    }

    @Override
    public void dispatchGroupSteChangeEvent() {
        mSwitchTag = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_noti_back:
                finish();
                break;
            case R.id.btn_clear_all:
                // Clears all storage and zeroes the count directly instead of reloading, so the
                // empty view appears at once.
                NotifyDataManager.getInstance(this).removeAll();
                mNotifyCount = 0;
                refreshViews();

                EventReporter2.report("no_ma", "no_ma_de_noca", 1);
                break;
        }
    }

    @Override
    public void finish() {
        // Both the back button and the system back path go through finish, so the caller always
        // receives RESULT_OK.
        setResult(RESULT_OK, null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also when destroyed without finish(), e.g. on rotation, as onCreate registers it again.
        // unregisterReceiver throws if the receiver is not registered. The catch keeps onDestroy
        // from failing in that case.
        try {
            unregisterReceiver(mNotiReceiver);
        } catch (Exception e) {
            // Ignored
        }
        super.onDestroy();
    }
}
