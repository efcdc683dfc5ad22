/*
 * A HorizontalScrollView that decides, when a touch ends, whether a leftward slide counts as a
 * removal. If it has scrolled at least a third of the tip view's width, it scrolls fully to that
 * width and calls the RemoveListener; otherwise it scrolls back to 0. Scroll bars and overscroll
 * effects are turned off.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Row that can be slid to the left over its tip view; released past a third of the tip's width
 * it reports a removal, otherwise it slides back.
 */
public class LeftSlideScrollView extends HorizontalScrollView {

    public interface RemoveListener {
        void onRemove();
    }

    private RemoveListener mRemoveListener;
    private View mTipView;

    public LeftSlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setTipView(View tipView) {
        mTipView = tipView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The parent handles the event first, so getScrollX below already includes this gesture's
        // movement.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Without a tip view, the row's own width is used. A tip width of 300 makes 100 px the
            // threshold.
            int tipWidth = mTipView != null ? mTipView.getWidth() : getWidth();
            // The getScrollX() > 0 test stops a zero-width tip (threshold 0) from triggering a
            // removal on a plain tap. With no listener set, the row always slides back.
            if (getScrollX() > 0 && getScrollX() >= tipWidth / 3 && mRemoveListener != null) {
                smoothScrollTo(tipWidth, 0);
                mRemoveListener.onRemove();
            } else {
                smoothScrollTo(0, 0);
            }
        }
        return handled;
    }
}
