/*
 * Trims an Editable back to a fixed number of characters after each edit, so text typed or pasted
 * past the limit is dropped from the end.
 */
package com.baidu.multiaccount.widgets;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Cuts the text back to maxLength characters after every change.
 */
public class DynamicTextLengthWatcher implements TextWatcher {
    private final int mMaxLength;

    public DynamicTextLengthWatcher(int maxLength) {
        mMaxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > mMaxLength) {
            // With a limit of 5, "abcdefg" becomes "abcde". The delete runs the watcher again, and
            // that pass finds the length equal to the limit and does nothing.
            s.delete(mMaxLength, s.length());
        }
    }
}
