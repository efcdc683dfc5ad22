package com.baidu.multiaccount.widgets;

/**
 * Called when the back logo of a CommonTitleBar is tapped.
 */
public interface OnBackStackListener {
    void onBackStack();
}
