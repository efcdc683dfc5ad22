/*
 * Shows the list of added apps in a RecyclerView, optionally followed by one footer view that
 * always takes the last position. The caller supplies the list with setList, and that same list
 * object stays the backing data. Binding shows the icon and the name, preferring a renamed name.
 * It also shows an unread badge, and a loading mask while AppUtils reports the package as
 * installing or upgrading. Taps on the icon and the dot go to two separate listeners with the
 * holder's current position. A guide bubble is posted once, under the first pre-installed app at
 * position 0, while the first-launch flag is set.
 */
package com.baidu.multiaccount.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.Constants;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;
import com.baidu.multiaccount.utils.PopWindowUtils;
import com.baidu.multiaccount.widgets.BadgeView;
import com.baidu.multiaccount.widgets.LoadingView;

import java.util.Arrays;
import java.util.List;

import app.net.AppContextHolder;

public class AppInstalledAdapter extends RecyclerView.Adapter<AppInstalledAdapter.ViewHolder> {

    private static final String TAG = "AppInstalledAdapter";
    private static final boolean DEBUG = false;
    // 底部View的类型
    private static final int TYPE_FOOTER_VIEW = 1;
    // 普通View的类型
    private static final int TYPE_NORMAL_VIEW = 0;

    /**
     * Set once by addFooterView and never cleared; while non-null it adds one extra item after the
     * list entries.
     */
    private View mFootView;

    /**
     * Stored by reference in setList and returned as-is by getList, so the adapter and its caller
     * work on the same list object; null until setList is called.
     */
    private List<PackageAppData> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ensures the guide bubble is posted at most once per adapter instance, even if position 0 is
     * bound again before the posted task runs.
     */
    private boolean isPopShow = false;

    private OnAppClickListener mAppClickListener;
    private OnDotClickListener mDotClickListener;

    public interface OnAppClickListener {

        /**
         * item view 的点击回调
         *
         * @param position 列表的位置
         * @param data     item 对应的数据
         */
        public void onAppClick(int position, PackageAppData data);

    }

    public interface OnDotClickListener {

        /**
         * 小黑点按钮点击回调
         *
         * @param position 列表的位置
         * @param data     item 对应的数据
         */
        public void onDotClick(int position, PackageAppData data);

    }

    public AppInstalledAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Appends without notifying RecyclerView, so the caller must call a notify method itself;
     * setList must already have supplied a list.
     */
    public void add(PackageAppData data) {
        mList.add(data);
    }

    public void remove(PackageAppData data) {
        // indexOf matches by equals, so only the first equal entry is removed; if no entry
        // matches, nothing changes and nothing is notified.
        int pos = mList.indexOf(data);
        if (pos >= 0) {
            mList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == TYPE_FOOTER_VIEW) {
            // The one footer view is wrapped directly, which works because at most one footer
            // position exists.
            holder = new ViewHolder(mFootView, TYPE_FOOTER_VIEW);
        } else {
            View view = mInflater.inflate(R.layout.item_app_added, null);
            holder = new ViewHolder(view, TYPE_NORMAL_VIEW);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int itemPos) {
        // 如果是 TYPE_FOOTER_VIEW 类型就不进行数据的设置
        if (isFooterView(itemPos)) {
            return;
        }

        final PackageAppData data = mList.get(itemPos);
        viewHolder.iconView.setImageDrawable(data.getIcon());
        String name = data.getNewName();
        if (name == null || name.length() == 0) {
            name = data.getName();
        }
        viewHolder.nameView.setText(name);
        // data is captured at bind time; the position is the holder's adapter position at the
        // tap, since a removal before it moves the holder without binding it again.
        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (mAppClickListener != null && position != RecyclerView.NO_POSITION) {
                    mAppClickListener.onAppClick(position, data);
                }
            }
        });

        viewHolder.dotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (mDotClickListener != null && position != RecyclerView.NO_POSITION) {
                    mDotClickListener.onDotClick(position, data);
                }
            }
        });

        // Set on every bind because recycled holders still carry the count from their previous
        // item.
        viewHolder.badgeView.setBadgeCount(data.getUnreadNum());

        // Both branches set the mask, the spinner and the dot, so a recycled holder never keeps
        // the previous item's installing state.
        if (AppUtils.isAppInstallingApp(data.packageName) || AppUtils.isAppUpgrading(data
                .packageName)) {
            viewHolder.loadingView.setLoadingCircleColor(R.color.common_white);
            viewHolder.upgradeMask.setVisibility(View.VISIBLE);
            viewHolder.loadingView.startAnim();
            viewHolder.dotView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.upgradeMask.setVisibility(View.GONE);
            viewHolder.loadingView.cancelAnim();
            viewHolder.dotView.setVisibility(View.VISIBLE);

            // 第一次打开首页时展示引导气泡
            if (GlobalConfigsMgr.isFirstLaunchGuideBubble(mContext)) {
                if (Arrays.asList(Constants.PRE_INSTALL_PKGNAMES).contains(data.packageName)) {
                    if (itemPos == 0 && !isPopShow) {
                        isPopShow = true;
                        // 需要post一下，让view画完，等位置确定之后再展示
                        viewHolder.nameView.post(new Runnable() {
                            @Override
                            public void run() {
                                PopWindowUtils.showAsDropDown(mContext, viewHolder.nameView,
                                        R.layout
                                                .home_fragment_guide_pop, -(int) CommonUiUtils
                                                .dp2px(mContext, 36), 0);
                                // Clearing the flag after showing keeps later launches from
                                // showing the bubble again.
                                GlobalConfigsMgr.setFirstLaunchGuideBubble(mContext, false);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = (mList == null ? 0 : mList.size());
        // For example, 5 apps with a footer give 6 items, and the footer sits at position 5.
        return mFootView != null ? (count + 1) : count;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterView(position) ? TYPE_FOOTER_VIEW : TYPE_NORMAL_VIEW;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (isStaggeredGridLayout(holder)) {
            // Layout position is used because the footer check compares against the current item
            // count.
            handleLayoutIfStaggeredGridLayout(holder, holder.getLayoutPosition());
        }
    }

    /**
     * 判断是否是StaggeredGridLayout
     */
    private boolean isStaggeredGridLayout(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager
                .LayoutParams) {
            return true;
        }
        return false;
    }

    /**
     * 处理StaggeredGridLayout方式
     */
    private void handleLayoutIfStaggeredGridLayout(RecyclerView.ViewHolder holder,
                                                   int position) {
        if (isFooterView(position)) {
            StaggeredGridLayoutManager.LayoutParams p =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // A footer in a staggered grid spans every column instead of filling one cell.
            p.setFullSpan(true);
        }
    }

    /**
     * 添加底部 View
     */
    public void addFooterView(View view) {
        // Only the first call has any effect; later footer views are ignored.
        if (mFootView == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams
                    .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mFootView = view;
            // The count is read after mFootView is set, so it already includes the footer: with 5
            // apps this notifies an insert at position 5.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    private boolean isFooterView(int position) {
        // The footer is the last position only while mFootView is set; without a footer, every
        // position is a list entry.
        return ((mFootView != null) && (position == getItemCount() - 1));
    }

    public List<PackageAppData> getList() {
        return mList;
    }

    public void setList(List<PackageAppData> list) {
        this.mList = list;
        // A full refresh is needed because the whole backing list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Item view 的点击回调
     */
    public void setAppClickListener(OnAppClickListener appClickListener) {
        this.mAppClickListener = appClickListener;
    }

    /**
     * 小黑点按钮的点击回调
     */
    public void setDotClickListener(OnDotClickListener dotClickListener) {
        this.mDotClickListener = dotClickListener;
    }

    /**
     * Footer holders leave every field null; this is harmless because onBindViewHolder returns
     * before touching them for the footer position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout itemBg;
        ImageView iconView;
        TextView nameView;
        ImageView dotView;
        LoadingView loadingView;
        LinearLayout upgradeMask;
        BadgeView badgeView;

        ViewHolder(View view, int viewType) {
            super(view);
            // 如果是底部View, 不做任何View的初始化
            if (viewType != TYPE_FOOTER_VIEW) {
                itemBg = (FrameLayout) view.findViewById(R.id.item_bg);
                iconView = (ImageView) view.findViewById(R.id.item_app_icon);
                nameView = (TextView) view.findViewById(R.id.item_app_name);
                dotView = (ImageView) view.findViewById(R.id.btn_dot);
                upgradeMask = (LinearLayout) view.findViewById(R.id.upgrade_mask);
                loadingView = (LoadingView) view.findViewById(R.id.upgrade_loading);
                // The badge uses the application context and attaches itself to the item
                // background frame.
                badgeView = new BadgeView(AppContextHolder.getContext());
                badgeView.setTargetView(itemBg);
            }

        }
    }

}
