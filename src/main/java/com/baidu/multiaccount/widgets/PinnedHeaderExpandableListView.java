/*
 * An ExpandableListView that draws a caller-supplied header view over its top edge for the group
 * of the first visible row. On every layout and scroll, refreshHeader asks the listener to fill
 * the header for that group, measures it if needed, and places it at 0, or higher when the next
 * group's row reaches it. dispatchDraw then paints the header over the children. Touches that
 * start on the header are kept from the list: on release inside it, they click the clickable child
 * found at touch-down or else toggle the group's expansion. The list uses the scroll-listener slot
 * itself and forwards to the caller's listener.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the row of the top group pinned over the list; the next group's
 * row pushes it up. Taps on the pinned row reach its clickable children, a tap elsewhere on it
 * expands or collapses that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView
        implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        /**
         * firstVisibleGroupPos is -1 when no group is on screen.
         */
        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener mHeaderUpdateListener;
    private OnScrollListener mOnScrollListener;
    private View mHeaderView;
    /**
     * The header's y offset, which is 0, or negative while the next group's row pushes it up.
     */
    private int mHeaderTop;
    /**
     * The group of the first visible row, or -1 when there is none. refreshHeader sets it, and
     * drawing and taps read it.
     */
    private int mFirstGroup = -1;
    /**
     * Set on ACTION_DOWN inside the header, it keeps the whole gesture away from the list until UP
     * or CANCEL.
     */
    private boolean mHeaderTouched;
    /**
     * The clickable child found at touch-down, which is clicked on UP.
     */
    private View mTouchTarget;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list registers itself through super, so the override below cannot replace it; a
        // caller's listener is stored and forwarded to instead.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        // The header view is fetched only here, so a different view from getPinnedHeader needs
        // this setter called again.
        mHeaderView = listener == null ? null : listener.getPinnedHeader();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs so it has a size before
            // refreshHeader lays it out.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header's place depends on where the children end up, so it is refreshed after they
        // are laid out.
        refreshHeader();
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
        refreshHeader();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void refreshHeader() {
        if (mHeaderView == null || mHeaderUpdateListener == null) {
            return;
        }
        int firstVisible = getFirstVisiblePosition();
        mFirstGroup = getPackedPositionGroup(getExpandableListPosition(firstVisible));
        mHeaderUpdateListener.updatePinnedHeader(mHeaderView, mFirstGroup);
        // A zero measured width means no measure pass has sized the header yet. It is then sized
        // exactly to the list's width and at most to the list's height.
        if (mHeaderView.getMeasuredWidth() == 0) {
            measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        }
        int height = mHeaderView.getMeasuredHeight();
        mHeaderTop = 0;
        // If the row below the first starts the next group and its top is above the header's
        // height, the header slides up by the overlap. A header of 60 px with the next group's row
        // top at 40 gives mHeaderTop -20.
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(firstVisible + 1));
        // Child 0 is the first visible row, so child 1 is the view at firstVisible + 1.
        View next = getChildAt(1);
        if (mFirstGroup >= 0 && nextGroup == mFirstGroup + 1 && next != null
                && next.getTop() < height) {
            mHeaderTop = next.getTop() - height;
        }
        // These bounds are what the touch hit test in dispatchTouchEvent reads. draw() ignores a
        // view's own position, so dispatchDraw translates by mHeaderTop as well.
        mHeaderView.layout(0, mHeaderTop, mHeaderView.getMeasuredWidth(), mHeaderTop + height);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the header after them, so the header covers the top rows.
        super.dispatchDraw(canvas);
        if (isHeaderShown()) {
            int save = canvas.save();
            canvas.translate(0, mHeaderTop);
            mHeaderView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private boolean isHeaderShown() {
        // The header is hidden when no group is on screen or when the listener has made the header
        // view invisible.
        return mHeaderView != null && mFirstGroup >= 0
                && mHeaderView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // The hit test uses the header's laid-out bounds. The clickable search gets y relative
            // to the header and x unchanged, because the header starts at x 0.
            mHeaderTouched = isHeaderShown() && y >= mHeaderView.getTop()
                    && y < mHeaderView.getBottom();
            mTouchTarget = mHeaderTouched ? findClickable(mHeaderView, x, y - mHeaderView.getTop())
                    : null;
        }
        // Gestures that began off the header go to the list as usual.
        if (!mHeaderTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mHeaderTouched = false;
            // A release outside the header does nothing, so dragging off it drops the tap.
            if (action == MotionEvent.ACTION_UP && y >= mHeaderView.getTop()
                    && y < mHeaderView.getBottom()) {
                if (mTouchTarget != null) {
                    mTouchTarget.performClick();
                } else if (isGroupExpanded(mFirstGroup)) {
                    collapseGroup(mFirstGroup);
                } else {
                    expandGroup(mFirstGroup);
                }
            }
            mTouchTarget = null;
        }
        // Every event of a header gesture is consumed, including MOVE, so the list does not scroll
        // under the header.
        return true;
    }

    /**
     * The deepest clickable view under (x, y), given relative to view.
     */
    private static View findClickable(View view, int x, int y) {
        // Children are searched from last to first, so later children, which are drawn on top,
        // win. The first visible child under the point whose subtree holds a match is returned.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft()
                        && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // A view matches only if it is clickable and has an OnClickListener; the view passed in
        // can match itself.
        return view.isClickable() && view.hasOnClickListeners() ? view : null;
    }
}
