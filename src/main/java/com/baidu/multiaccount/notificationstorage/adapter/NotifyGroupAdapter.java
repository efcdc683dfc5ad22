/*
 * Feeds an expandable list of stored notifications, with one group per package and that package's
 * notifications as its children, and supplies a pinned header that mirrors the topmost visible
 * group. Group rows and the pinned header show a display name and icon, an expand indicator and a
 * child count. The name and icon come from a TransfigurationHelper entry when one exists, and
 * otherwise from the app's own data. All removals edit the shared mNotifyGroups list: group remove
 * buttons drop a whole group, while a child's tap or finished swipe goes through onItemRemove and
 * removeItem, which also drops a group left empty. Each removal calls notifyDataSetChanged and,
 * when one is set, tells the IRemoveListener.
 */
package com.baidu.multiaccount.notificationstorage.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.AppUtils;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.notificationstorage.bean.IRemoveListener;
import com.baidu.multiaccount.notificationstorage.bean.NotifyAppOrderGroup;
import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.bean.NotifyTextItem;
import com.baidu.multiaccount.notificationstorage.utils.DateTimeUtils;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;
import com.baidu.multiaccount.notificationstorage.utils.NotifyMgrUtils;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;
import com.baidu.multiaccount.widgets.LeftSlideScrollView;
import com.baidu.multiaccount.widgets.PinnedHeaderExpandableListView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.net.BitmapUtils;
import app.net.EventReporter2;

/**
 * Holds the caller's group list by reference, so every removal or clear done here also changes
 * that list.
 */
public class NotifyGroupAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "NotifyGroupAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private List<NotifyAppOrderGroup> mNotifyGroups;
    /**
     * Kept weakly so the adapter does not keep the list view alive; it is read with get() at each
     * use.
     */
    private WeakReference<ExpandableListView> mRef;
    /**
     * Optional; each removal path checks it for null before calling it.
     */
    private IRemoveListener mRemoveListener;
    private WeakReference<GroupStateChangeListener> mListerRef;

    public NotifyGroupAdapter(Context context, LayoutInflater layoutInflater,
            List<NotifyAppOrderGroup> currentGroupList, ExpandableListView expandableListView) {
        mContext = context;
        mInflater = layoutInflater;
        mNotifyGroups = currentGroupList;
        mRef = new WeakReference<ExpandableListView>(expandableListView);
    }

    /**
     * Removes the item by equality from the group at groupPosition. If the group is then empty,
     * the group itself is removed, so a group never stays in the list empty after this call.
     * Returns the same item it was given, whether or not it was found.
     */
    public NotifyDataItem removeItem(int groupPosition, NotifyDataItem item) {
        NotifyAppOrderGroup group = getGroup(groupPosition);
        List<NotifyDataItem> notifyList = group.notifyList;
        notifyList.remove(item);
        if (notifyList.isEmpty()) {
            mNotifyGroups.remove(group);
        }
        notifyDataSetChanged();
        return item;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied as well.
     */
    public void clear() {
        mNotifyGroups.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mNotifyGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mNotifyGroups.get(groupPosition).notifyList.size();
    }

    @Override
    public NotifyAppOrderGroup getGroup(int groupPosition) {
        return mNotifyGroups.get(groupPosition);
    }

    @Override
    public NotifyDataItem getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).notifyList.get(childPosition);
    }

    /**
     * A group's id is its package's, so it keeps its expansion when a group before it is removed.
     * Child ids are positions within the group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).pkg.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        // A new row has its views looked up once and its remove listener attached once. Recycled
        // rows reuse both from the holder, so the listener must find its group through the
        // button's tag rather than a captured position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notify_app_order_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.appIcon = (ImageView) convertView
                    .findViewById(R.id.notify_mgr_app_icon);
            groupViewHolder.appName = (TextView) convertView.findViewById(R.id.notify_mgr_app_name);
            groupViewHolder.btnRmoveGroup = (ImageView) convertView
                    .findViewById(R.id.btn_remove_group);
            groupViewHolder.btnRmoveGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is told the package and how many notifications it held before
                    // the group is removed from the list. The row's current group is in its tag.
                    NotifyAppOrderGroup group = getGroup((Integer) v.getTag());
                    if (mRemoveListener != null) {
                        mRemoveListener.onGroupRemove(group.pkg, group.notifyList.size());
                    }
                    mNotifyGroups.remove(group);
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Refreshed at every bind, because a recycled row may now show a different group.
        groupViewHolder.btnRmoveGroup.setTag(groupPosition);

        NotifyAppOrderGroup group = getGroup(groupPosition);
        // A TransfigurationHelper entry, when present, overrides the name and icon. Either part
        // left empty or null falls back to the app data from AppUtils, so one can be overridden
        // without the other.
        PackageAppData data = AppUtils.getVAppData(group.pkg);
        String newNameString;
        Drawable iconDrawable;
        String newAppInfo = TransfigurationHelper.getAppInfo(mContext, group.pkg);
        if (newAppInfo != null) {
            TransAppInfo transAppInfo = TransfigurationHelper.jsonStringToTransInfo(newAppInfo);
            newNameString = transAppInfo.getNewName();
            iconDrawable = BitmapUtils.toDrawable(mContext, transAppInfo.optIcon(mContext));
            if (TextUtils.isEmpty(newNameString)) {
                newNameString = data.getName();
            }
            if (iconDrawable == null) {
                iconDrawable = data.getIcon();
            }
        } else {
            newNameString = data.getName();
            iconDrawable = data.getIcon();
        }
        groupViewHolder.appIcon.setImageDrawable(iconDrawable);

        // Chosen from the expanded state that the list passes in for this bind.
        Drawable indicator = null;
        if (isExpanded) {
            indicator = mContext.getResources().getDrawable(R.drawable.notice_ico_expand);
        } else {
            indicator = mContext.getResources().getDrawable(R.drawable.notice_ico_unexpand);
        }

        // Only the right-hand compound drawable is replaced; the left, top and bottom ones stay as
        // the layout set them.
        Drawable[] drawablesTv = groupViewHolder.appName.getCompoundDrawables();
        groupViewHolder.appName.setCompoundDrawablesWithIntrinsicBounds(drawablesTv[0],
                drawablesTv[1], indicator, drawablesTv[3]);
        // The format string takes the display name and then the group's child count; for example,
        // a group holding 3 notifications passes 3.
        groupViewHolder.appName.setText(String.format(
                mContext.getResources().getString(R.string.noti_mgr_category_app_info),
                newNameString, getChildrenCount(groupPosition)));

        // The first group has no divider above it, and every later group shows one.
        convertView.findViewById(R.id.group_divider).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        NotifyDataItem item = getChild(groupPosition, childPosition);
        // Views are found once per new row. The holder is registered as both the swipe remove
        // listener and the tap listener, so both gestures go through it.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.notify_mgr_app_order_child_item, parent, false);
            childViewHolder.slideView = (LeftSlideScrollView) convertView
                    .findViewById(R.id.app_order_slide_view);
            childViewHolder.slideView.setRemoveListener(childViewHolder);

            childViewHolder.topView = convertView.findViewById(R.id.app_order_top_view);
            childViewHolder.topView.setOnClickListener(childViewHolder);

            childViewHolder.bottomView = (TextView) convertView
                    .findViewById(R.id.app_order_bottom_view);
            childViewHolder.contentTitle = (TextView) convertView
                    .findViewById(R.id.noti_mgr_content_title);
            childViewHolder.contentText = (TextView) convertView
                    .findViewById(R.id.noti_mgr_content_text);
            childViewHolder.contentTime = (TextView) convertView
                    .findViewById(R.id.noti_mgr_content_time);

            // The top content view and the bottom tip view are each made one screen wide, rather
            // than sized by the layout.
            int width = NotifyMgrUtils.getScreenWidth(mContext);
            ViewGroup.LayoutParams topLayoutParams = childViewHolder.topView.getLayoutParams();
            topLayoutParams.width = width;
            ViewGroup.LayoutParams bottomLayoutParams = childViewHolder.bottomView
                    .getLayoutParams();
            bottomLayoutParams.width = width;

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The row's current group and child positions are stored on the slide view at every bind.
        // A tap reads them at once; a swipe reads them when it starts and keeps that group and item
        // for the end of its animation, as the row may be bound to another item by then.
        childViewHolder.slideView.setTag(new int[] {
                groupPosition, childPosition
        });
        // A recycled row may have been left scrolled, shifted or faded by an earlier swipe. These
        // lines reset the scroll, translation and alpha so the new item starts fully shown.
        childViewHolder.slideView.scrollTo(0, 0);
        childViewHolder.slideView.setTipView(childViewHolder.bottomView);
        childViewHolder.topView.setTranslationX(0);
        childViewHolder.bottomView.setAlpha(1.0f);

        // Title and text come from NotifyMgrUtils; the time is the item's postTime formatted for
        // display.
        NotifyTextItem textItem = NotifyMgrUtils.getNotifyText(item);
        childViewHolder.contentTitle.setText(textItem.title);
        childViewHolder.contentText.setText(textItem.content);
        childViewHolder.contentTime.setText(DateTimeUtils.getFormatTime(mContext, item.postTime));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getPinnedHeader() {
        View convertView;
        // Inflated without a parent, so its layout params are set here by hand. The header does
        // not pass through getGroupView, so it needs its own remove listener.
        convertView = mInflater.inflate(R.layout.notify_app_order_item, null);
        convertView.findViewById(R.id.group_divider).setVisibility(View.GONE);
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header is not bound to a position, so the group to remove is worked out at click
        // time from the list's first visible row.
        convertView.findViewById(R.id.btn_remove_group).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExpandableListView listView = mRef.get();
                // the first visible flat position may be a child row; map it to its group
                long packedPosition = listView.getExpandableListPosition(listView.getFirstVisiblePosition());
                int topGroupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                NotifyAppOrderGroup group = getGroup(topGroupPosition);
                if (mRemoveListener != null) {
                    mRemoveListener.onGroupRemove(group.pkg, group.notifyList.size());
                }
                mNotifyGroups.remove(group);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // A value of -1 means no group is at the top, so the header is hidden. Otherwise the
        // header is rebound to that group, with its divider hidden and its expanded state read
        // from the list view.
        if (firstVisibleGroupPos == -1)
            headerView.setVisibility(View.GONE);
        else {
            headerView.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.group_divider).setVisibility(View.GONE);
            updateGroupView(firstVisibleGroupPos, headerView, isGroupExpanded(firstVisibleGroupPos));
        }
    }

    /**
     * Reports the group as collapsed once the list view has been collected.
     */
    private boolean isGroupExpanded(int groupPosition) {
        ExpandableListView listView = mRef.get();
        return listView == null ? false : listView.isGroupExpanded(groupPosition);
    }

    /**
     * Repeats getGroupView's binding of icon, name, indicator and count on a view without a
     * holder, looking each child view up by id. A change to how a group row looks has to be made
     * in both places.
     */
    private void updateGroupView(final int groupPosition, View convertView, boolean isExpanded) {
        NotifyAppOrderGroup group = getGroup(groupPosition);
        ImageView appIcon = (ImageView) convertView.findViewById(R.id.notify_mgr_app_icon);
        TextView appName = (TextView) convertView.findViewById(R.id.notify_mgr_app_name);

        PackageAppData data = AppUtils.getVAppData(group.pkg);
        String newNameString;
        Drawable iconDrawable;
        String newAppInfo = TransfigurationHelper.getAppInfo(mContext, group.pkg);
        if (newAppInfo != null) {
            TransAppInfo transAppInfo = TransfigurationHelper.jsonStringToTransInfo(newAppInfo);
            newNameString = transAppInfo.getNewName();
            iconDrawable = BitmapUtils.toDrawable(mContext, transAppInfo.optIcon(mContext));
            if (TextUtils.isEmpty(newNameString)) {
                newNameString = data.getName();
            }
            if (iconDrawable == null) {
                iconDrawable = data.getIcon();
            }
        } else {
            newNameString = data.getName();
            iconDrawable = data.getIcon();
        }
        appIcon.setImageDrawable(iconDrawable);

        Drawable indicator = null;
        if (isExpanded) {
            indicator = mContext.getResources().getDrawable(R.drawable.notice_ico_expand);
        } else {
            indicator = mContext.getResources().getDrawable(R.drawable.notice_ico_unexpand);
        }

        Drawable[] drawablesTv = appName.getCompoundDrawables();
        appName.setCompoundDrawablesWithIntrinsicBounds(drawablesTv[0], drawablesTv[1], indicator,
                drawablesTv[3]);
        appName.setText(String.format(
                mContext.getResources().getString(R.string.noti_mgr_category_app_info),
                newNameString, getChildrenCount(groupPosition)));
    }

    public void setRemoveListener(IRemoveListener listener) {
        this.mRemoveListener = listener;
    }

    /**
     * Kept weakly, so a listener with no other strong reference may stop receiving events.
     */
    public void setGroupStateChangeListener(GroupStateChangeListener listener) {
        mListerRef = new WeakReference<GroupStateChangeListener>(listener);
    }

    /**
     * Expanding and collapsing each notify the group-state listener and report their own event to
     * EventReporter2.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        dispathGroupStateChangeEvent();
        EventReporter2.reportEvent("no_ma", "no_ma_de_apc", 1);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        dispathGroupStateChangeEvent();
        EventReporter2.reportEvent("no_ma", "no_ma_de_ape", 1);
    }

    /**
     * Does nothing if no listener was set or if it has been collected.
     */
    private void dispathGroupStateChangeEvent() {
        if (mListerRef != null) {
            GroupStateChangeListener listener = mListerRef.get();
            if (listener != null) {
                listener.dispatchGroupSteChangeEvent();
            }
        }
    }

    /**
     * Caches a group row's views and is stored as the row's tag.
     */
    public class GroupViewHolder {
        ImageView appIcon;
        TextView appName;
        ImageView btnRmoveGroup;
    }

    /**
     * Caches a child row's views and handles both of its removal gestures, reading positions from
     * the slide view's tag set in getChildView.
     */
    public class ChildViewHolder implements View.OnClickListener, LeftSlideScrollView.RemoveListener {
        public LeftSlideScrollView slideView;
        public View topView;
        public TextView bottomView;

        public TextView contentTitle;
        public TextView contentText;
        public TextView contentTime;

        /**
         * The group and item are resolved before the animation starts, so the end callback removes
         * what was swiped and not whatever the row shows later. The removal itself waits until the
         * animation ends.
         */
        @Override
        public void onRemove() {
            int[] pos = (int[]) slideView.getTag();
            final NotifyAppOrderGroup group = getGroup(pos[0]);
            final NotifyDataItem data = getChild(pos[0], pos[1]);
            Animator animator = NotifyMgrUtils.getItemRemoveAnimator(topView, bottomView);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onItemRemove(false, group, data);
                }
            });
            animator.start();
        }

        /**
         * Removal happens at once but only if triggerIntent succeeds; the click event is reported
         * whatever the result.
         */
        @Override
        public void onClick(View v) {
            int[] pos = (int[]) slideView.getTag();
            onItemRemove(true, getGroup(pos[0]), getChild(pos[0], pos[1]));
            EventReporter2.reportEvent("no_ma", "no_ma_de_noc", 1);
        }

        /**
         * removeType is 1 for a swipe removal and 2 for a tap that opens the notification. On a
         * tap, the item is removed only if triggerIntent reports success; a swipe removal always
         * removes it. An item whose group was removed or cleared, or that was removed itself,
         * while its swipe animation ran is not removed again.
         */
        private void onItemRemove(boolean executeIntent, NotifyAppOrderGroup group, NotifyDataItem data) {
            // Looks the group up again instead of trusting a saved position. Example: if group A
            // was removed during a swipe on one of its items, indexOf returns -1 and nothing
            // happens. If A is still present but an earlier group was removed, its new, smaller
            // index is used.
            int groupPosition = mNotifyGroups.indexOf(group);
            if (groupPosition < 0 || !group.notifyList.contains(data)) {
                return;
            }
            int removeType = 0;
            boolean removeSuc = true;
            if (executeIntent) {
                removeType = NotifyConstant.TYPE_ACT_CLICK_DELETE;
                removeSuc = NotifyMgrUtils.triggerIntent(mContext, data);
            } else {
                removeType = NotifyConstant.TYPE_ACT_SLIDE_DELETE;
            }
            // The listener is told only about removals that actually happened.
            if (removeSuc) {
                removeItem(groupPosition, data);
                if (mRemoveListener != null) {
                    mRemoveListener.onItemRemove(removeType, data);
                }
            }
        }
    }

    /**
     * Tells whoever implements it that some group was expanded or collapsed, without saying which
     * one.
     */
    public interface GroupStateChangeListener {
        void dispatchGroupSteChangeEvent();
    }
}
