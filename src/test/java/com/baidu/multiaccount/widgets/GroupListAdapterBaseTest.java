package com.baidu.multiaccount.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupListAdapterBaseTest {

    static class Item implements CompositeObjectAdapter.IdIndex {
        final String name;

        Item(String name) {
            this.name = name;
        }

        @Override
        public long getId() {
            return -1;
        }
    }

    /** Records what each bind sees. */
    static class Adapter extends GroupListAdapterBase {
        final List<String> binds = new ArrayList<String>();
        int pinnedHeadersCreated;

        Adapter(Context context, PinnedHeaderListView listView) {
            super(context, listView);
        }

        @Override
        protected View newView(Context context, int partitionIndex, Partition partition,
                int numberInPartition, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        protected void bindView(View view, int partitionIndex, Partition partition,
                int numberInPartition) {
            String name = ((Item) partition.getItem()).name;
            ((TextView) view).setText(name);
            binds.add(name + "@" + partitionIndex + "/" + numberInPartition + "/" + getRealPosition());
        }

        @Override
        protected View newHeaderView(Context context, int partitionIndex, Partition partition,
                ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        protected void bindHeaderView(View view, int partitionIndex, Partition partition) {
            ((TextView) view).setText("header " + partitionIndex);
        }

        @Override
        protected void setPinnedSectionTitle(View header, int partitionIndex) {
            ((TextView) header).setText("pinned " + partitionIndex);
        }

        @Override
        protected View createPinnedSectionHeaderView(Context context, ViewGroup parent) {
            pinnedHeadersCreated++;
            return new TextView(context);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Adapter twoPartitions(PinnedHeaderListView listView) {
        Adapter adapter = new Adapter(activity, listView);
        adapter.addPartition(false, true, "adapted");
        adapter.changeItems(0, Arrays.asList(new Item("a0"), new Item("a1"), new Item("a2")));
        adapter.addPartition(false, true, "empty");
        adapter.changeItems(1, Collections.<Item>emptyList());
        adapter.addPartition(false, true, "other");
        adapter.changeItems(2, Arrays.asList(new Item("b0"), new Item("b1")));
        adapter.setSectionHeaderDisplayEnabled(true);
        return adapter;
    }

    @Test
    public void rowsCountOneHeaderPerNonEmptyPartition() {
        Adapter adapter = twoPartitions(null);
        // rows: 0 header, 1-3 a0..a2, 4 header, 5-6 b0..b1; the empty partition has no row
        assertEquals(7, adapter.getCount());
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(5));
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));
        assertNull(adapter.getItem(4));
        assertEquals("b1", ((Item) adapter.getItem(6)).name);

        assertEquals("header 2", ((TextView) adapter.getView(4, null, null)).getText().toString());
        View row = adapter.getView(5, null, null);
        assertSame(row, adapter.getView(2, row, null));
        assertEquals("a1", ((TextView) row).getText().toString());
        assertEquals("[b0@2/0/5, a1@0/1/2]", adapter.binds.toString());
    }

    @Test
    public void pinnedHeaderFollowsTheTopRowsPartitionAndIsPushedAtItsEnd() {
        Adapter adapter = twoPartitions(null);
        TextView header = new TextView(activity);
        assertEquals(PinnedHeaderListView.PINNED_HEADER_VISIBLE, adapter.configurePinnedHeader(header, 1));
        assertEquals("pinned 0", header.getText().toString());
        assertEquals(PinnedHeaderListView.PINNED_HEADER_PUSHED_UP, adapter.configurePinnedHeader(header, 3));
        assertEquals(PinnedHeaderListView.PINNED_HEADER_VISIBLE, adapter.configurePinnedHeader(header, 6));
        assertEquals("pinned 2", header.getText().toString());
        // past the last row (a footer) and with section headers off there is no pinned header
        assertEquals(PinnedHeaderListView.PINNED_HEADER_GONE, adapter.configurePinnedHeader(header, 7));
        adapter.setSectionHeaderDisplayEnabled(false);
        assertEquals(PinnedHeaderListView.PINNED_HEADER_GONE, adapter.configurePinnedHeader(header, 1));
    }

    @Test
    public void listLaysOutRowsAndBuildsThePinnedHeaderOnce() {
        PinnedHeaderListView listView = new PinnedHeaderListView(activity, null);
        activity.setContentView(listView);
        Adapter adapter = twoPartitions(listView);
        listView.setAdapter(adapter);
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        listView.invalidHeaders();
        listView.layout(0, 0, 480, 800);

        assertEquals(7, listView.getChildCount());
        assertEquals("header 0", ((TextView) listView.getChildAt(0)).getText().toString());
        assertEquals("b0", ((TextView) listView.getChildAt(5)).getText().toString());
        assertEquals(2, adapter.pinnedHeadersCreated);
    }
}
