package com.baidu.multiaccount.widgets.quickaction2;

import android.view.View;
import android.widget.TextView;

import com.baidu.multiaccount.R;

/**
 * One entry of a QuickAction2 menu: a title and its click listener.
 */
public class ActionItem2 {
    private String title;
    private View.OnClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the item view inflated by QuickAction2; the text colour set there is kept.
     */
    public void setViews(View itemView) {
        TextView titleView = (TextView) itemView.findViewById(R.id.quickaction2_title);
        titleView.setText(title);
        itemView.setOnClickListener(listener);
    }
}
