/*
 * A horizontal LinearLayout that creates one ImageView dot per adapter page. The current page's
 * dot shows the caller's drawable and the rest show indicator_dot, and a listener added to the
 * ViewPager moves the selection as pages change.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.multiaccount.R;

/**
 * Row of dots, one per page of a ViewPager; the current page's dot uses the given drawable.
 */
public class ViewPagerIndicator extends LinearLayout {
    private int mSelectedDotRes;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager, int selectedDotRes) {
        mSelectedDotRes = selectedDotRes;
        removeAllViews();
        // With no adapter there are no dots. The count is read only here, so later adapter changes
        // need another setViewPager call.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The margin is 4 dp on each side, which is 8 px on a density-2 screen.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        // A position with no matching dot leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(
                    i == position ? mSelectedDotRes : R.drawable.indicator_dot);
        }
    }
}
