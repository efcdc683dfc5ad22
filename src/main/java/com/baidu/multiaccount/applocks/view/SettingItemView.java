/*
 * A settings row that inflates its own layout, finds its title, subtitle and check icon once
 * inflation finishes, and shows selection by revealing the icon and recoloring the title.
 */
package com.baidu.multiaccount.applocks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;

public class SettingItemView extends LinearLayout {
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private ImageView mSelectedIv;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's children directly under this row, so the lookups in
        // onFinishInflate search them.
        inflate(getContext(), R.layout.applocks_setting_preference, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view fields stay null until this runs, so the setters below depend on it.
        mTitleTv = (TextView) findViewById(R.id.title);
        mSubTitleTv = (TextView) findViewById(R.id.subTitle);
        mSelectedIv = (ImageView) findViewById(R.id.selected);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setSubTitle(String subtitle) {
        mSubTitleTv.setText(subtitle);
    }

    @Override
    public void setSelected(boolean selected) {
        // GONE rather than INVISIBLE, so an unselected row reserves no space for the icon.
        mSelectedIv.setVisibility(selected ? VISIBLE : GONE);
        if (selected) {
            mTitleTv.setTextColor(getResources().getColor(R.color.common_purple_highlight));
        } else {
            mTitleTv.setTextColor(getResources().getColor(R.color.common_dark));
        }
    }
}
