/*
 * Shows a full-screen list of apps that can be added, in up to two titled sections, with a button
 * on each row that either adds (installs) the app or launches it once added. onCreate shows a
 * loading layout, loads both app lists on a worker thread, and posts a done message no sooner than
 * 1200 ms after starting; handleMessage then builds the adapter on the main thread. setData posts
 * a further message, so a worker preloads icons and scans code sizes into mCodeSizeHolder, which
 * the add button reads for its free-space check. Icon loads and install broadcasts post list
 * positions whose visible rows are rebound one at a time.
 */
package com.baidu.multiaccount.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.models.AppInfo;
import com.baidu.multiaccount.utils.CommonHandler;
import com.baidu.multiaccount.utils.ImageMemoryCache;
import com.baidu.multiaccount.widgets.CommonDialog;
import com.baidu.multiaccount.widgets.CompositeObjectAdapter;
import com.baidu.multiaccount.widgets.GroupListAdapterBase;
import com.baidu.multiaccount.widgets.LoadingView;
import com.baidu.multiaccount.widgets.PinnedHeaderListView;
import com.baidu.multiaccount.widgets.Rotation3DAnimation;
import com.baidu.ufosdk.UfoSDK;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ma.util.AppSizeUtils;
import app.net.IntentExtras;
import ma.util.ThreadUtils;

public class AddAppActivity extends Activity implements View.OnClickListener, CommonHandler.MessageHandler {
    private static final String TAG = "AddAppActivity";

    private static final boolean DEBUG = false;

    /**
     * Message codes checked in handleMessage; each has its own if block, and since the values
     * differ, one message runs only one block.
     */
    private static final int MSG_LOADING_DATA_DONE = 0x01;

    private static final int MSG_SHOW_LOADING_LAYOUT = 0x02;

    private static final int MSG_LOADING_CODESIZE = 0x03;

    private static final int MSG_UPDATE_VIEW_AT_POSITION = 0x04;

    private PinnedHeaderListView mListView;

    private LinearLayout mEmptyLayout;

    private TextView mTellUsView;

    private TextView mTellUsEmptyView;

    private ImageView mCloseFloatingButton;

    private LinearLayout mLoadingLayout;

    private TextView mAddTitle;

    private LoadingView mLoadingView;

    private AddAppAdapter mAddAppAdapter;

    private ImageMemoryCache mImageMemoryCache;

    /**
     * Written by the scroll listener: true only while the list flings. getIcon reads it to skip
     * starting background icon loads during a fling.
     */
    private boolean mIsFling;

    /**
     * This list and mOtherAppData are assigned on a worker thread by initData and read on the main
     * thread from onLoadingDataDone onward; they are null before then.
     */
    private List<AppInfo> mAdaptedAppData;

    private List<AppInfo> mOtherAppData;

    private Handler mHandler;

    /**
     * Package name to code size, filled by computeCodeSize on a worker thread and read by the add
     * button's click listener on the main thread, so it needs a concurrent map. It is also passed
     * to AppUtils.getInternalStorageAvailableSize.
     */
    private Map<String, Long> mCodeSizeHolder = new ConcurrentHashMap<String, Long>();

    private RefreshReceiver mReceiver;

    /**
     * Set in onDestroy so a loading-done message that arrives afterwards does not register the
     * receiver.
     */
    private boolean mDestroyed;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOADING_DATA_DONE) {
            mLoadingLayout.setVisibility(View.GONE);
            mLoadingView.cancelAnim();
            onLoadingDataDone();
        }
        if (msg.what == MSG_SHOW_LOADING_LAYOUT) {
            mAddTitle.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingView.startAnim();
        }
        if (msg.what == MSG_LOADING_CODESIZE) {
            // msg.obj is the array of lists posted by AddAppAdapter.setData, one list per
            // partition, in display order.
            final List<AppInfo>[] datas = (List<AppInfo>[]) msg.obj;
            // Both steps call PackageManager once per app, so they run off the main thread; icons
            // go first so visible rows can refresh before the size scan.
            ThreadUtils.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    loadIconCache(datas);
                    computeCodeSize(datas);
                }
            });
        }
        // arg1 holds a list position. The adapter is null when both lists were empty, and then the
        // message is dropped.
        if (msg.what == MSG_UPDATE_VIEW_AT_POSITION) {
            if (mAddAppAdapter != null) {
                mAddAppAdapter.updateViewAtPosition(mListView, msg.arg1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_app);
        initViews();
        // initData queries installed and listed apps, which can be slow, so it runs on a worker
        // thread and reports back through mHandler.
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                initData();
                // Pads loading to at least 1200 ms. If initData takes 300 ms, duration is 900 and
                // the message is delayed 900 ms; if it takes 1500 ms, duration is -300 and the
                // message is sent at once.
                long duration = 1200 - (System.currentTimeMillis() - time);
                Message msg = mHandler.obtainMessage(MSG_LOADING_DATA_DONE);
                if (duration > 0) {
                    mHandler.sendMessageDelayed(msg, duration);
                } else {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Only when the activity is really finishing is the default exit animation turned off;
            // a pause that is not a finish keeps its transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish(), as on a configuration change, the receiver is let go here,
        // and a loading-done message that comes later registers none.
        mDestroyed = true;
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalStateException e) {
                // noop
            } finally {
                // Cleared in finally, so onDestroy and onLoadingDataDone see no receiver, and it
                // is not unregistered a second time.
                mReceiver = null;
            }
        }
        super.finish();
    }

    private void initViews() {
        mImageMemoryCache = new ImageMemoryCache(this);
        // The handler must exist before the worker started in onCreate posts to it, which is why
        // initViews runs first.
        mHandler = new CommonHandler(this);
        mListView = (PinnedHeaderListView) findViewById(R.id.list_view);
        View footView = LayoutInflater.from(this).inflate(R.layout.addapp_listview_foot_view, null);
        // The footer is added here, before onLoadingDataDone calls setAdapter.
        mListView.addFooterView(footView);

        mTellUsView = (TextView) findViewById(R.id.tell_us);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_view);
        mTellUsEmptyView = (TextView) findViewById(R.id.tell_us_empty);
        mCloseFloatingButton = (ImageView) findViewById(R.id.close_fab);
        mTellUsView.setOnClickListener(this);
        mTellUsEmptyView.setOnClickListener(this);
        mCloseFloatingButton.setOnClickListener(this);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingView = (LoadingView) findViewById(R.id.applist_loading);
        mAddTitle = (TextView) findViewById(R.id.add_title);
        mLoadingView.setLoadingCircleColor(R.color.common_white);
        // show the loading layout after a short delay
        Message loadMsg = mHandler.obtainMessage(MSG_SHOW_LOADING_LAYOUT);
        // The loading message is sent after 65 ms, while the done message waits at least 1200 ms,
        // so the loading layout and title are shown before the list appears. The title only
        // becomes visible through this message.
        mHandler.sendMessageDelayed(loadMsg, 65);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mIsFling = true;
                        break;
                    default:
                        // Any state other than fling, including idle and touch scroll, clears the
                        // flag, so rows bound after the fling load their real icons.
                        mIsFling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // noop
            }
        });
    }

    private void initData() {
        // Runs on the worker thread. The two lists are read on the main thread only after
        // MSG_LOADING_DATA_DONE.
        mAdaptedAppData = AppUtils.getAdaptedAppData(this);
        mOtherAppData = AppUtils.getOtherAppData(this);
    }

    private void onLoadingDataDone() {
        // The receiver is registered only once loading is done, and not when the screen has
        // finished or been destroyed earlier.
        if (mReceiver == null && !isFinishing() && !mDestroyed) {
            mReceiver = new RefreshReceiver();
            IntentFilter installedFilter = new IntentFilter();
            installedFilter.addAction("com.baidu.multiaccount.action.PACKAGE_INSTALLED");
            registerReceiver(mReceiver, installedFilter);
        }
        // When both lists are empty, the empty layout is shown and no adapter is made, so
        // mAddAppAdapter stays null and later position updates and broadcasts are ignored.
        if ((mAdaptedAppData.size() == 0) && (mOtherAppData.size() == 0)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mAddAppAdapter = new AddAppAdapter(this, mListView);

            int[] headerResIds = null;
            List<AppInfo>[] data = null;

            // Builds parallel title and data arrays holding only the non-empty lists. One branch
            // always runs because at least one list is non-empty here: with 3 adapted apps and 0
            // others, there is a single partition under the adapted title.
            if (!mAdaptedAppData.isEmpty() && !mOtherAppData.isEmpty()) {
                headerResIds = new int[] {
                        R.string.adapted_applist_head, R.string.other_applist_head
                };
                data = new List[] {
                        mAdaptedAppData, mOtherAppData
                };
            } else if (!mAdaptedAppData.isEmpty()) {
                headerResIds = new int[] {
                        R.string.adapted_applist_head
                };
                data = new List[] {
                        mAdaptedAppData
                };
            } else if (!mOtherAppData.isEmpty()) {
                headerResIds = new int[] {
                        R.string.other_applist_head
                };
                data = new List[] {
                        mOtherAppData
                };
            }

            // setData also posts MSG_LOADING_CODESIZE. That message runs after this method
            // returns, when the adapter is already set on the list.
            mAddAppAdapter.setData(headerResIds, data, true);
            mAddAppAdapter.notifyDataSetChanged();
            mListView.setAdapter(mAddAppAdapter);
        }
    }

    private void computeCodeSize(List<AppInfo>[] datas) {
        // Walks every partition list. Apps with no package name are skipped, and a package listed
        // twice is stored once, with the later size.
        for (int j = 0; j < datas.length; j++) {
            for (AppInfo app : datas[j]) {
                String pkgName = app.packageName;
                if (pkgName != null) {
                    long codeSize = AppSizeUtils.getCodeSize(this, pkgName);
                    mCodeSizeHolder.put(pkgName, codeSize);
                }
            }
        }
    }

    /**
     * Caches the icon of each app in display order. For apps counted up to the last visible
     * position, it posts a rebind so their rows swap the placeholder for the cached icon.
     */
    private void loadIconCache(List<AppInfo>[] datas) {
        try {
            int position = 0;
            int lastVisible = mListView.getLastVisiblePosition();
            for (int i = 0; i < datas.length; i++) {
                for (AppInfo app : datas[i]) {
                    // position is a 1-based count of app rows seen so far across partitions;
                    // section headers are not counted in it.
                    ++position;
                    String pkgName = app.packageName;
                    if (pkgName != null) {
                        PackageManager pm = getPackageManager();
                        ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
                        if (appInfo != null) {
                            Drawable drawable = appInfo.loadIcon(pm);
                            mImageMemoryCache.addDrawableToCache(pkgName, drawable);
                            if (position <= lastVisible) {
                                Message msg = mHandler.obtainMessage(MSG_UPDATE_VIEW_AT_POSITION);
                                // Adds i to step past the headers of earlier sections. With 2 apps
                                // in section 0 (list positions 1 and 2, header at 0) and the
                                // section 1 header at 3, the first app of section 1 has position 3
                                // and is sent as 3 + 1 = 4.
                                msg.arg1 = position + i;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // noop
        }

    }

    /**
     * Returns the cached icon if there is one, and otherwise the system default app icon. When not
     * flinging, it also starts a background load that caches the real icon and rebinds the row at
     * position, so the next getIcon call finds it in the cache. An empty package name always
     * yields the default icon.
     */
    private Drawable getIcon(final String pkgName, final int position) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(pkgName)) {
            drawable = mImageMemoryCache.getDrawableFromCache(pkgName);
            if (drawable != null) {
                return drawable;
            }
            /*
             * when it is fling, the placeholder icon is returned.
             */
            if (!mIsFling) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        PackageManager pm = getPackageManager();
                        try {
                            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
                            if (appInfo != null) {
                                Drawable icon = appInfo.loadIcon(pm);
                                mImageMemoryCache.addDrawableToCache(pkgName, icon);
                                Message msg = mHandler.obtainMessage(MSG_UPDATE_VIEW_AT_POSITION);
                                // position is the row index given by bindView. The rebind goes
                                // through handleMessage on the main thread, because views cannot
                                // be touched from this background thread.
                                msg.arg1 = position;
                                mHandler.sendMessage(msg);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // noop
                        }
                        return null;
                    }

                }.execute();
            }
        }
        drawable = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        return drawable;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseFloatingButton) {
            // The close button spins back first. fillAfter keeps it in its final pose, and finish
            // runs 300 ms later.
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_reverse);
            rotateAnim.setFillAfter(true);
            mCloseFloatingButton.startAnimation(rotateAnim);
            mCloseFloatingButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        } else if ((v == mTellUsView) || (v == mTellUsEmptyView)) {
            // Opens the feedback input screen; both the list's "tell us" view and the empty-state
            // one lead here.
            Intent feedbackIntent = UfoSDK.getFeedbackInputIntent(AddAppActivity.this, 11);
            startActivity(feedbackIntent);
        }
    }

    /**
     * Binds partitioned AppInfo items to rows. Header items get a list_header view tagged with a
     * Boolean, and app rows get an item_app_addable view tagged with a ViewHolder, so the tag type
     * tells the two apart when views are recycled.
     */
    class AddAppAdapter extends GroupListAdapterBase {

        public AddAppAdapter(Context ctx, PinnedHeaderListView lv) {
            super(ctx, lv);
        }

        @Override
        protected View getView(int position, CompositeObjectAdapter.Partition partition, int numberInPartition,
                View convertView, ViewGroup parent) {
            CompositeObjectAdapter.IdIndex idIndex = partition.getItem();
            View view = null;
            if (idIndex instanceof AppInfo) {
                final AppInfo app = (AppInfo) idIndex;
                // A header item always gets a freshly inflated view; convertView is never reused
                // for headers.
                if (app.isHeader) {
                    view = mInflater.inflate(R.layout.list_header, parent, false);
                    TextView headerTextView = (TextView) view.findViewById(R.id.list_header);
                    headerTextView.setText(app.name);
                    headerTextView.setBackgroundResource(R.color.common_dark_05);
                    view.setTag(Boolean.valueOf(app.isHeader));
                    return view;
                }
            }
            if (convertView != null) {
                // A recycled header view has no ViewHolder, so binding an app row into it would do
                // nothing. A new row view is inflated instead.
                if (convertView.getTag() instanceof Boolean) {
                    // header view
                    view = newView(mContext, position, partition, numberInPartition, parent);
                } else {
                    // reusable item view
                    view = convertView;
                }
            } else {
                view = newView(mContext, position, partition, numberInPartition, parent);
            }
            // bindView sets every field of the row, so a reused convertView shows no stale data
            // from an earlier app.
            bindView(view, position, partition, numberInPartition);
            return view;
        }

        @Override
        protected View newView(Context context, int position, CompositeObjectAdapter.Partition partition,
                int numberInPartition, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_app_addable, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, int position, CompositeObjectAdapter.Partition partition,
                int numberInPartition) {
            CompositeObjectAdapter.IdIndex idIndex = partition.getItem();
            if (idIndex instanceof AppInfo) {
                final AppInfo info = (AppInfo) idIndex;
                Object tag = view.getTag();
                if (tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // The row's real position is passed so an icon finished later in the
                    // background rebinds this same row.
                    holder.icon.setImageDrawable(getIcon(info.packageName, getRealPosition()));
                    holder.name.setText(info.name);

                    // The name's centering rule is set in both branches because recycled rows keep
                    // the layout params from their last bind. Without the else branch, a row
                    // reused for an app with a description would stay centered.
                    if (TextUtils.isEmpty(info.description)) {
                        holder.description.setVisibility(View.GONE);
                        // name text view center
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.name
                                .getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.name.setLayoutParams(lp);
                    } else {
                        holder.description.setVisibility(View.VISIBLE);
                        // name text view not centered
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.name
                                .getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        holder.name.setLayoutParams(lp);
                    }

                    // Not installed gives an outlined "add" button; installed gives a filled
                    // "start" button that launches the app.
                    if (!MASDKHelper.isAppInstalled(info.packageName)) {
                        holder.description.setText(info.description);
                        // button normal part
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setStroke(mContext.getResources().getDimensionPixelOffset(
                                R.dimen.semi_corner_button_width), mContext.getResources().getColor(
                                R.color.common_white_alpha_30));
                        drawable.setCornerRadius(mContext.getResources().getDimensionPixelOffset(
                                R.dimen.semi_corner_button_radius));
                        // The purple fill is applied only below KitKat; from KitKat on, the button
                        // has just the stroke.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            drawable.setColor(mContext.getResources().getColor(
                                    R.color.common_purple));
                        }
                        final TextView statusBtn = holder.button;
                        statusBtn.setBackgroundDrawable(drawable);
                        statusBtn.setTextColor(mContext.getResources().getColor(
                                R.color.common_white));
                        // Captured for the click listener and the installing registry, because the
                        // adapter position arguments are not kept for later.
                        final int realPosition = getRealPosition();
                        // A row redrawn while its app is installing or upgrading keeps the
                        // installing label and records its position again with AppUtils.
                        if (AppUtils.isAppInstallingApp(info.packageName)
                                || AppUtils.isAppUpgrading(info.packageName)) {
                            statusBtn.setText(mContext.getResources().getString(R.string.installing));
                            AppUtils.addInstallingApp(info.packageName, realPosition);
                        } else {
                            statusBtn.setText(mContext.getResources().getString(R.string.add));
                        }
                        // set add btn listener
                        statusBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Free space is computed on each click. If the worker has not yet
                                // stored this app's code size, it is measured here on the main
                                // thread instead.
                                long internalAvailable = AppUtils
                                        .getInternalStorageAvailableSize(mCodeSizeHolder);
                                Long codeSize = mCodeSizeHolder.get(info.packageName);
                                if (codeSize == null) {
                                    codeSize = AppSizeUtils.getCodeSize(mContext,
                                            info.packageName);
                                }
                                // require 500 MB of free space beyond the code size
                                if ((codeSize + AppUtils.MINI_SPACE_SIZE) > internalAvailable) {
                                    // Not enough space: a dialog with only the continue button,
                                    // widened to 144dp and centered. That button only dismisses
                                    // the dialog, and no install is started.
                                    final CommonDialog dialog = new CommonDialog(AddAppActivity.this);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setDescription(getString(R.string.space_not_enough));
                                    dialog.setTitle(getString(R.string.space_not_enough_title));
                                    TextView btnCancel = dialog.getBtnCancel();
                                    btnCancel.setVisibility(View.GONE);
                                    TextView btnConfirm = dialog.setBtnContinue(
                                            getString(R.string.space_not_enough_continue),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnConfirm
                                            .getLayoutParams();
                                    lp.width = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 144, getResources()
                                                    .getDisplayMetrics());
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    btnConfirm.setLayoutParams(lp);
                                    dialog.show();
                                } else {
                                    // A second tap during an install or upgrade does nothing, so
                                    // no second InstallAppTask starts for the same package.
                                    if (AppUtils.isAppInstallingApp(info.packageName)
                                            || AppUtils.isAppUpgrading(info.packageName)) {
                                        return;
                                    }
                                    // The label changes right away, before the task starts; the
                                    // row's later state comes from a rebind.
                                    statusBtn.setText(mContext.getResources().getString(
                                            R.string.installing));
                                    InstallAppTask installAppTask = new InstallAppTask(
                                            info.packageName, realPosition);
                                    installAppTask.execute();
                                    AppUtils.reportEvent("ad_a_c", info.packageName);
                                }

                            }
                        });
                    } else {
                        // The description text is replaced by the added label in a lighter color,
                        // whatever description the app has.
                        holder.description.setText(mContext.getResources().getString(R.string.added));
                        holder.description.setTextColor(mContext.getResources().getColor(
                                R.color.common_white_alpha_70));

                        // button launch part
                        GradientDrawable drawable = new GradientDrawable();
                        TextView statusBtn = holder.button;
                        drawable.setColor(mContext.getResources().getColor(R.color.common_white));
                        drawable.setCornerRadius(mContext.getResources().getDimensionPixelOffset(
                                R.dimen.semi_corner_button_radius));
                        statusBtn.setBackgroundDrawable(drawable);
                        statusBtn.setTextColor(mContext.getResources().getColor(
                                (R.color.common_purple)));
                        statusBtn.setText(mContext.getResources().getString(R.string.start));
                        // set launch btn listener
                        statusBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                LoadingActivity.launch(mContext, info.packageName);
                                AppUtils.reportEvent("ad_l_c", info.packageName);
                            }
                        });
                    }
                }
            }
        }

        @Override
        protected View newHeaderView(Context context, int position, CompositeObjectAdapter.Partition partition,
                ViewGroup parent) {
            return mInflater.inflate(R.layout.list_header, parent, false);
        }

        @Override
        protected void bindHeaderView(View view, int position, CompositeObjectAdapter.Partition partition) {
            setHeaderTitle(view, position);
        }

        @Override
        protected void setPinnedSectionTitle(View pinnedSectionHeaderView, int position) {
            setHeaderTitle(pinnedSectionHeaderView, position);
        }

        @Override
        protected View createPinnedSectionHeaderView(Context context, ViewGroup parent) {
            return mInflater.inflate(R.layout.list_header, parent, false);
        }

        /**
         * position is the partition index. With both lists present, 0 is the adapted title and 1
         * the other title; with one list, its title is used whatever the position.
         */
        private void setHeaderTitle(View pinnedSectionHeaderView, int position) {
            TextView headerTextView = (TextView) pinnedSectionHeaderView
                    .findViewById(R.id.list_header);
            // The title is 12dp.
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // the title depends on which lists have data
            if (!mAdaptedAppData.isEmpty() && !mOtherAppData.isEmpty()) {
                if (position == 0) {
                    headerTextView.setText(getString(R.string.adapted_applist_head));
                } else if (position == 1) {
                    headerTextView.setText(getString(R.string.other_applist_head));
                }
            } else if (!mAdaptedAppData.isEmpty()) {
                headerTextView.setText(getString(R.string.adapted_applist_head));
            } else if (!mOtherAppData.isEmpty()) {
                headerTextView.setText(getString(R.string.other_applist_head));
            }
        }

        /**
         * headerResIds must be non-null, as onLoadingDataDone guarantees. The code-size message is
         * queued first; since this runs on the main thread, handleMessage picks it up after the
         * current call chain returns.
         */
        public void setData(int[] headerResIds, List<AppInfo>[] data, boolean headerDisplay) {
            Message msg = mHandler.obtainMessage(MSG_LOADING_CODESIZE);
            msg.obj = data;
            mHandler.sendMessage(msg);
            clearPartitions();
            // headerResIds and data are parallel arrays. Partition i shows data[i] under the title
            // headerResIds[i], so both must have the same length.
            for (int i = 0; i < headerResIds.length; i++) {
                addPartition(false, headerDisplay, mContext.getString(headerResIds[i]));
                changeItems(i, data[i]);
            }
            setSectionHeaderDisplayEnabled(headerDisplay);
            // refresh the pinned headers of the list view
            mListView.invalidHeaders();
        }

        public class ViewHolder {
            public ImageView icon;

            public TextView name;

            public TextView button;

            public TextView description;

            ViewHolder(View root) {
                icon = (ImageView) root.findViewById(R.id.app_icon);
                name = (TextView) root.findViewById(R.id.app_name);
                description = (TextView) root.findViewById(R.id.app_description);
                button = (TextView) root.findViewById(R.id.btn_add_launch);

            }
        }

        /**
         * Acts only when position is on screen: the child index is position minus the first
         * visible position, so with first 5 and position 7 it is child 2. The button spins a full
         * 360 degrees about its center for 400 ms, and then the row is rebound so the button shows
         * its new state.
         */
        private void updateViewAtPositionWithAnimation(final ListView listView, final int position) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if ((position >= first) && (position <= last)) {
                final View convertView = listView.getChildAt(position - first);
                Object tag = convertView.getTag();
                if (tag instanceof ViewHolder) {
                    final ViewHolder holder = (ViewHolder) tag;
                    Rotation3DAnimation rotation3DAnimation = new Rotation3DAnimation(1, 0, 360,
                            holder.button.getWidth() / 2, holder.button.getHeight() / 2);
                    rotation3DAnimation.setDuration(400);
                    rotation3DAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // noop
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.button.clearAnimation();
                            // Rebinding with the on-screen child as convertView updates it in
                            // place, because getView reuses convertView for app rows.
                            AddAppAdapter.this.getView(position, convertView, listView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // noop
                        }
                    });
                    holder.button.startAnimation(rotation3DAnimation);
                }
            }
        }

        /**
         * Same visibility check and child lookup as the animated version, but it rebinds at once.
         * For a header position, getView returns a new view that is not attached, so nothing on
         * screen changes.
         */
        private void updateViewAtPosition(ListView listView, int position) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if ((position >= first) && (position <= last)) {
                View convertView = listView.getChildAt(position - first);
                AddAppAdapter.this.getView(position, convertView, listView);
            }
        }

    }

    /**
     * Registered in onLoadingDataDone for the package-installed action and unregistered in finish
     * or onDestroy.
     */
    class RefreshReceiver extends BroadcastReceiver {

        private RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the list is built, or when both lists were empty, are
            // ignored.
            if (mAddAppAdapter == null) {
                return;
            }
            // The extra is read with a default of -1, so a broadcast without a position is ignored
            // rather than animating row -1.
            int extraPostion = IntentExtras.getInt(intent, "extra_postion", -1);
            if (extraPostion != -1) {
                mAddAppAdapter.updateViewAtPositionWithAnimation(mListView, extraPostion);
            }
        }

    }
}
