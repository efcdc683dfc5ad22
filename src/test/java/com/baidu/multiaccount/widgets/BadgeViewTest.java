package com.baidu.multiaccount.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void countAboveZeroShowsItAndZeroOrLessHides() {
        FrameLayout itemBg = new FrameLayout(context);
        BadgeView badge = new BadgeView(context);
        badge.setTargetView(itemBg);
        assertSame(itemBg, badge.getParent());
        assertEquals(View.GONE, badge.getVisibility());

        badge.setBadgeCount(5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        badge.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
        badge.setBadgeCount(-1);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void targetOutsideAFrameIsWrappedInOneInItsPlace() {
        LinearLayout row = new LinearLayout(context);
        row.addView(new View(context));
        ImageView icon = new ImageView(context);
        row.addView(icon);
        BadgeView badge = new BadgeView(context);
        badge.setTargetView(icon);

        FrameLayout wrapper = (FrameLayout) row.getChildAt(1);
        assertSame(wrapper, icon.getParent());
        assertSame(wrapper, badge.getParent());
    }
}
