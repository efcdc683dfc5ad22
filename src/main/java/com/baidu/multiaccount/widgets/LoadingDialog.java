/*
 * A dialog built from the loading_dialog layout that ties its LoadingView's spin to its own
 * visibility: show starts the animation and dismiss stops it before closing.
 */
package com.baidu.multiaccount.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.baidu.multiaccount.R;

/**
 * Dialog with a turning LoadingView and a message; the spinner runs while the dialog shows.
 */
public class LoadingDialog extends Dialog {
    private final LoadingView mLoadingView;

    public LoadingDialog(Activity activity, int messageResId) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.loading_dialog);
        ((TextView) findViewById(R.id.loading_dialog_message)).setText(messageResId);
        mLoadingView = (LoadingView) findViewById(R.id.loading_dialog_view);
    }

    @Override
    public void show() {
        super.show();
        mLoadingView.startAnim();
    }

    @Override
    public void dismiss() {
        // The animation is cancelled before the dialog closes. LoadingView also cancels it on
        // detach, and that second call finds no animator and returns.
        mLoadingView.cancelAnim();
        super.dismiss();
    }
}
