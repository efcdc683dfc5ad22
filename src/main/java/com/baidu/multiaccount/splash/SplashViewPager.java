/*
 * A ViewPager whose swiping can be switched off, plus an adapter that serves a fixed list of
 * prebuilt page views. While scrolling is disabled, the pager does not intercept touches from its
 * children and does not page on drags, yet still reports the touches as consumed. Otherwise it
 * defers to ViewPager and swallows any exception from its touch handling. The adapter adds and
 * removes the list's views directly, so each page key is the View itself.
 */
package com.baidu.multiaccount.splash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class SplashViewPager extends ViewPager {

    // 开关，添加用来判断是否禁止左右滑动
    private boolean mEnableScroll = true;

    public SplashViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enable) {
        mEnableScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with child views, such as buttons on a page, while
        // swiping is off.
        if (!mEnableScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableScroll) {
            // Consuming the event without passing it to ViewPager stops drag-to-page and keeps the
            // event from falling through to parent views.
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public static class ViewPagerAdapter extends PagerAdapter {
        private List<View> list;
        private Context mContext;
        private final int mFirstGuidePosition = 0;
        private boolean mFirstEnter = true;

        public ViewPagerAdapter(Context context, List<View> views) {
            mContext = context;
            list = views;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(list.get(position));
            if (position == mFirstGuidePosition && mFirstEnter) {
                mFirstEnter = false;
            }
            // The returned view is the key that is later handed to isViewFromObject and
            // destroyItem. The position must be within 0 to size-1.
            return list.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
