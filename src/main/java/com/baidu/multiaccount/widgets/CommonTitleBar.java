/*
 * The constructor inflates the layout into this bar and makes the logo its only click source. A
 * tap on the logo calls onBackStack on the listener set through setBackListener, and does nothing
 * while no listener is set. The title text and logo image can be replaced at any time through the
 * setters.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;

/**
 * Title bar: a back logo on the left and the title text.
 */
public class CommonTitleBar extends LinearLayout implements View.OnClickListener {
    private final ImageView mLogo;
    private final TextView mTitle;
    private OnBackStackListener mBackListener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views become direct children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
        mLogo = (ImageView) findViewById(R.id.titlebar_logo);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        mLogo.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setLogo(int resId) {
        mLogo.setImageResource(resId);
    }

    public void setBackListener(OnBackStackListener listener) {
        mBackListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mBackListener != null) {
            mBackListener.onBackStack();
        }
    }
}
