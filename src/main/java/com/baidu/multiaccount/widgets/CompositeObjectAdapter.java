/*
 * Turns a list of partitions into the single position space a ListView asks for.
 * getPartitionForPosition and getOffsetInPartition add up each partition's row count to map a
 * position to a partition and an offset, with -1 for the header. getView sends headers to
 * newHeaderView and bindHeaderView, and items to newView and bindView. Before an item is bound,
 * its offset and list position are recorded for Partition.getItem and getRealPosition. Partitions
 * are added with addPartition and filled by index with changeItems, and each change calls
 * notifyDataSetChanged.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter made of partitions, each an optional header row followed by a list of items. List
 * rows are numbered across all partitions, headers included.
 */
public abstract class CompositeObjectAdapter extends BaseAdapter {

    /**
     * Header rows use type 0 and item rows type 1, so the list only recycles headers into headers;
     * getViewTypeCount has to stay 2 to match.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public interface IdIndex {
        long getId();
    }

    public static class Partition {
        final boolean showIfEmpty;
        final boolean hasHeader;
        /**
         * Starts as an empty list rather than null, so row counts work before changeItems is
         * called.
         */
        List<? extends IdIndex> items = Collections.emptyList();
        /**
         * Stays -1 until an item of this partition is bound. It is updated on each bind but never
         * reset, so getItem keeps returning the last bound item.
         */
        int index = -1;

        Partition(boolean showIfEmpty, boolean hasHeader) {
            this.showIfEmpty = showIfEmpty;
            this.hasHeader = hasHeader;
        }

        /**
         * The item being bound, set before each getView, newView and bindView call.
         */
        public IdIndex getItem() {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        int getRowCount() {
            // An empty partition vanishes, header included, unless showIfEmpty is set; then only
            // its header shows. For example, empty with a header gives 1 row, and 3 items with a
            // header give 4.
            if (items.isEmpty() && !showIfEmpty) {
                return 0;
            }
            return items.size() + (hasHeader ? 1 : 0);
        }
    }

    protected final Context mContext;
    private final ArrayList<Partition> mPartitions = new ArrayList<Partition>();
    /**
     * Stays -1 until the first item row is bound.
     */
    private int mRealPosition = -1;

    public CompositeObjectAdapter(Context context) {
        mContext = context;
    }

    protected void clearPartitions() {
        mPartitions.clear();
        notifyDataSetChanged();
    }

    /**
     * The title is shown by the subclass's header views, not kept here.
     */
    protected void addPartition(boolean showIfEmpty, boolean hasHeader, String title) {
        mPartitions.add(new Partition(showIfEmpty, hasHeader));
        notifyDataSetChanged();
    }

    /**
     * partition is an index in addPartition order, and an index out of range throws; null items
     * become an empty list.
     */
    protected void changeItems(int partition, List<? extends IdIndex> items) {
        mPartitions.get(partition).items = items != null ? items
                : Collections.<IdIndex>emptyList();
        notifyDataSetChanged();
    }

    /**
     * The list row of the item being bound.
     */
    protected int getRealPosition() {
        return mRealPosition;
    }

    /**
     * The partition holding the list row, or -1 past the last row.
     */
    protected int getPartitionForPosition(int position) {
        // For example, with partitions of 4 rows (header plus 3) and 2 rows, positions 0 to 3 map
        // to 0, 4 and 5 map to 1, and 6 gives -1.
        int start = 0;
        for (int i = 0; i < mPartitions.size(); i++) {
            int end = start + mPartitions.get(i).getRowCount();
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * Offset of the row inside its partition, counting the header as -1.
     */
    private int getOffsetInPartition(int partition, int position) {
        int start = 0;
        for (int i = 0; i < partition; i++) {
            start += mPartitions.get(i).getRowCount();
        }
        // With the same partitions, position 4 in partition 1 gives 4 - 4 - 1 = -1, the header,
        // and position 5 gives 0, its first item; in a partition without a header, the first row
        // is 0.
        return position - start - (mPartitions.get(partition).hasHeader ? 1 : 0);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Partition partition : mPartitions) {
            count += partition.getRowCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int partition = getPartitionForPosition(position);
        if (partition < 0) {
            return null;
        }
        int offset = getOffsetInPartition(partition, position);
        // Header rows and positions past the end both return null.
        return offset < 0 ? null : mPartitions.get(partition).items.get(offset);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Headers and positions past the end get id 0.
        return item instanceof IdIndex ? ((IdIndex) item).getId() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int partition = getPartitionForPosition(position);
        // Positions past the end are typed as items.
        return partition >= 0 && getOffsetInPartition(partition, position) < 0 ? VIEW_TYPE_HEADER
                : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item rows are clickable, and because headers are disabled, areAllItemsEnabled
        // reports false.
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partitionIndex = getPartitionForPosition(position);
        if (partitionIndex < 0) {
            throw new IndexOutOfBoundsException("position " + position);
        }
        Partition partition = mPartitions.get(partitionIndex);
        int offset = getOffsetInPartition(partitionIndex, position);
        if (offset < 0) {
            // A recycled view is reused as it is; the list passes only views of the same type, so
            // a header is always bound onto a header.
            View view = convertView != null ? convertView
                    : newHeaderView(mContext, partitionIndex, partition, parent);
            bindHeaderView(view, partitionIndex, partition);
            return view;
        }
        // Recorded before the overridable getView, so newView and bindView can read
        // partition.getItem() and getRealPosition(); the values stay until the next item is bound.
        partition.index = offset;
        mRealPosition = position;
        return getView(partitionIndex, partition, offset, convertView, parent);
    }

    /**
     * Subclasses may override this to skip the newView and bindView split; numberInPartition is
     * the item offset, 0 for the first item after the header.
     */
    protected View getView(int partitionIndex, Partition partition, int numberInPartition,
            View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : newView(mContext, partitionIndex, partition, numberInPartition, parent);
        bindView(view, partitionIndex, partition, numberInPartition);
        return view;
    }

    protected abstract View newView(Context context, int partitionIndex, Partition partition,
            int numberInPartition, ViewGroup parent);

    protected abstract void bindView(View view, int partitionIndex, Partition partition,
            int numberInPartition);

    protected abstract View newHeaderView(Context context, int partitionIndex, Partition partition,
            ViewGroup parent);

    protected abstract void bindHeaderView(View view, int partitionIndex, Partition partition);
}
