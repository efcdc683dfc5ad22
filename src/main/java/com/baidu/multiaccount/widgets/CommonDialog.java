/*
 * The constructor looks up every part once from common_dialog into final fields. Each setter fills
 * one part and makes it visible, and the button setters also reveal the shared button row. Nothing
 * hides a part again, so a dialog only gains parts over its life. The percent text and the
 * progress bar are set by separate calls that do not update each other.
 */
package com.baidu.multiaccount.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.multiaccount.R;

/**
 * Dialog with a title, a description, an optional progress bar with its percent text, and a
 * cancel button on the left and a continue button aligned to the right. Parts stay hidden until
 * they are set.
 */
public class CommonDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mDescription;
    private final View mProgressLayout;
    private final ProgressBar mProgressBar;
    private final TextView mPercent;
    private final View mButtons;
    private final TextView mBtnCancel;
    private final TextView mBtnContinue;

    public CommonDialog(Context context) {
        // setContentView must come before the findViewById calls, which would return null without
        // a content view.
        super(context, R.style.CommonDialog);
        setContentView(R.layout.common_dialog);
        mTitle = (TextView) findViewById(R.id.common_dialog_title);
        mDescription = (TextView) findViewById(R.id.common_dialog_description);
        mProgressLayout = findViewById(R.id.common_dialog_progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.common_dialog_progressbar);
        mPercent = (TextView) findViewById(R.id.common_dialog_percent);
        mButtons = findViewById(R.id.common_dialog_buttons);
        mBtnCancel = (TextView) findViewById(R.id.common_dialog_btn_cancel);
        mBtnContinue = (TextView) findViewById(R.id.common_dialog_btn_continue);
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view instead of the
     * window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setDescription(CharSequence description) {
        mDescription.setText(description);
        mDescription.setVisibility(View.VISIBLE);
    }

    public TextView setBtnCancel(String text, View.OnClickListener listener) {
        return setButton(mBtnCancel, text, listener);
    }

    public TextView setBtnContinue(String text, View.OnClickListener listener) {
        return setButton(mBtnContinue, text, listener);
    }

    /**
     * Setting either button shows the shared row, so a dialog with only one button is possible;
     * the button is returned so callers can style it further.
     */
    private TextView setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        mButtons.setVisibility(View.VISIBLE);
        return button;
    }

    public TextView getBtnCancel() {
        return mBtnCancel;
    }

    /**
     * percent is 0 to 100.
     */
    public void setPercent(int percent) {
        // The number fills the format placeholder of common_dialog_percent; values outside 0 to
        // 100 are not clamped here.
        mPercent.setText(getContext().getString(R.string.common_dialog_percent, percent));
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void setProgressbar(int progress) {
        // ProgressBar itself keeps progress within its range; the percent text is not updated by
        // this call.
        mProgressBar.setProgress(progress);
        mProgressLayout.setVisibility(View.VISIBLE);
    }
}
