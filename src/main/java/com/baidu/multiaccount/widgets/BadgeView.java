/*
 * The constructor styles a red pill-shaped TextView in density-scaled units and leaves it hidden.
 * setBadgeCount sets the text and visibility. setTargetView places the badge over another view by
 * putting it into a FrameLayout, where its top-right gravity takes effect. Each setTargetView call
 * first detaches the badge, so it sits on at most one target.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Count badge drawn over the top-right corner of a target view; hidden while the count is 0 or
 * less.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // The radius is half of the 18 dp minimum height, so a one-digit badge is a circle and
        // longer counts become a pill; at density 3 that is a 27 px radius on a 54 px box.
        background.setCornerRadius(9 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        // Gravity in these params only takes effect inside a FrameLayout, which is why
        // setTargetView always hosts the badge in one.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(lp);
        setVisibility(View.GONE);
    }

    public void setBadgeCount(int count) {
        // Zero and negative counts hide the badge but leave its previous text in place.
        if (count <= 0) {
            setVisibility(View.GONE);
        } else {
            setText(String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * A FrameLayout target holds the badge itself; otherwise the badge goes into the target's
     * FrameLayout parent, or a new FrameLayout takes the target's place and holds both.
     */
    public void setTargetView(View target) {
        // The badge is detached first because addView throws when a view already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target leaves the badge detached and hidden from any layout.
        if (target == null) {
            return;
        }
        // When the target is not a FrameLayout and has no ViewGroup parent, no branch runs and the
        // badge stays detached.
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this);
        } else if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // The wrapper takes the target's index and its original layout params, so the parent
            // lays it out where the target was, while the target fills the wrapper.
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
            parent.addView(container, index, targetParams);
        }
    }
}
