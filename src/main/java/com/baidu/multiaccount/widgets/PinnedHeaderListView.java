/*
 * A ListView that draws one header view from its adapter above the rows. configureHeader runs on
 * each layout and scroll: it asks the adapter for the header's state at the first visible
 * position, then measures and lays out the header to the list's inner width. When the state is
 * PUSHED_UP, the header moves up by how far the first row's bottom has entered it. dispatchDraw
 * then paints the header after the rows. Only adapters that implement PinnedHeaderAdapter get a
 * header.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the header of the section at its top over the rows; the next section's
 * header pushes it up.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * These are the states returned by configurePinnedHeader; GONE hides the header and PUSHED_UP
     * allows it to slide up.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Implemented by adapters that give the pinned header.
     */
    public interface PinnedHeaderAdapter {
        View getPinnedHeaderView(ViewGroup parent);

        /**
         * Sets the header up for the section of the list row at position and returns one of the
         * PINNED_HEADER_ states.
         */
        int configurePinnedHeader(View header, int position);
    }

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * This is false whenever the last configureHeader found no adapter, no width, no rows or a
     * GONE state.
     */
    private boolean mHeaderVisible;
    private int mHeaderTop;
    private OnScrollListener mOnScrollListener;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list registers itself through super so the override below cannot replace it; a
        // caller's listener is forwarded to.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, which keeps the header hidden. The cached view
        // is dropped so the new adapter creates its own.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        mHeaderView = null;
    }

    /**
     * Drops the header view so the adapter's sections are read again.
     */
    public void invalidHeaders() {
        mHeaderView = null;
        // configureHeader sees the null view and asks the adapter for a new one.
        configureHeader(getFirstVisiblePosition());
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        configureHeader(firstVisibleItem);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeader(getFirstVisiblePosition());
    }

    private void configureHeader(int position) {
        // Before the first layout, or with no rows, there is nothing to pin or to measure against.
        if (mAdapter == null || getWidth() == 0 || getChildCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        if (mHeaderView == null) {
            mHeaderView = mAdapter.getPinnedHeaderView(this);
            // Default params give a view inflated without a parent something for the lp.height
            // check below to read.
            if (mHeaderView.getLayoutParams() == null) {
                mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        int state = mAdapter.configurePinnedHeader(mHeaderView, position);
        mHeaderVisible = state != PINNED_HEADER_GONE;
        if (!mHeaderVisible) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // A positive layout height is used exactly. MATCH_PARENT, WRAP_CONTENT or 0 fall back to
        // UNSPECIFIED, which gives the header its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = mHeaderView.getMeasuredHeight();
        // The header is laid out at x 0, and dispatchDraw adds the left padding as a translate.
        mHeaderView.layout(0, 0, width, height);
        mHeaderTop = 0;
        // The header rises by how far the first row's bottom is above the header's bottom. A
        // header of 48 with a row bottom of 30 gives mHeaderTop -18; a bottom of 48 or more leaves
        // it at 0.
        if (state == PINNED_HEADER_PUSHED_UP) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < height) {
                mHeaderTop = bottom - height;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderTop);
            mHeaderView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
