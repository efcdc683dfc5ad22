/*
 * Connects a partitioned CompositeObjectAdapter to PinnedHeaderListView. Subclasses create one
 * header view and fill it with a partition's title. The list calls configurePinnedHeader on each
 * layout and scroll to learn which partition the top row belongs to. Section headers stay hidden
 * until setSectionHeaderDisplayEnabled(true) is called.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CompositeObjectAdapter whose partition titles are pinned at the top of a PinnedHeaderListView.
 */
public abstract class GroupListAdapterBase extends CompositeObjectAdapter
        implements PinnedHeaderListView.PinnedHeaderAdapter {

    protected final LayoutInflater mInflater;
    /**
     * This is false by default, so configurePinnedHeader reports GONE until it is enabled.
     */
    private boolean mSectionHeaderDisplayEnabled;

    public GroupListAdapterBase(Context context, PinnedHeaderListView listView) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public void setSectionHeaderDisplayEnabled(boolean enabled) {
        mSectionHeaderDisplayEnabled = enabled;
    }

    protected abstract void setPinnedSectionTitle(View pinnedSectionHeaderView, int partitionIndex);

    protected abstract View createPinnedSectionHeaderView(Context context, ViewGroup parent);

    @Override
    public View getPinnedHeaderView(ViewGroup parent) {
        return createPinnedSectionHeaderView(mContext, parent);
    }

    @Override
    public int configurePinnedHeader(View header, int position) {
        // Any negative partition, including the -1 used when display is off, hides the header.
        // Example: rows 0-4 are in partition 0 and row 5 is in partition 1. At position 4 the next
        // row's partition is larger, so PUSHED_UP is returned.
        int partition = mSectionHeaderDisplayEnabled ? getPartitionForPosition(position) : -1;
        if (partition < 0) {
            return PinnedHeaderListView.PINNED_HEADER_GONE;
        }
        setPinnedSectionTitle(header, partition);
        // The last row of a partition lets the next partition's header push the pinned one up.
        return getPartitionForPosition(position + 1) > partition
                ? PinnedHeaderListView.PINNED_HEADER_PUSHED_UP
                : PinnedHeaderListView.PINNED_HEADER_VISIBLE;
    }
}
