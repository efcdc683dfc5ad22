/*
 * Static helpers that read everything from the Context they are given and keep no state between
 * calls. The screen measures fall back to resource values when the system lookup gives nothing.
 * showDialog builds a CommonDialog and routes both button clicks and the back key to a DialogTask,
 * so the caller decides when the dialog closes.
 */
package com.baidu.multiaccount.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.widgets.CommonDialog;

/**
 * Screen measures, animated activity starts and the common two-button dialog.
 */
public class CommonUiUtils {

    /**
     * Callbacks of showDialog; each is handed the dialog and dismisses it itself.
     */
    public interface DialogTask {
        void pressOk(Dialog dialog);

        void pressCancel(Dialog dialog);

        void onBackPress(Dialog dialog);
    }

    /**
     * Multiplies by the display density and leaves the result unrounded; for example, 16 dp at
     * density 2.0 gives 32.0 px.
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen by name; getIdentifier returns 0 when no such resource
        // exists, and then the app's common_status_bar_height is used instead.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.common_status_bar_height);
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        // The caller gets a fresh DisplayMetrics each call; when no window manager is available,
        // the resources' metrics are copied into it instead of the default display's.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * Starts the activity with the new screen sliding in from the right.
     */
    public static void startActivityWithAnim(Intent intent, Activity activity) {
        activity.startActivity(intent);
        // Called right after startActivity so the slide pair applies to this transition rather
        // than to a later one.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * buttonTextRes holds the confirm button's text, then the cancel button's.
     */
    public static void showDialog(Context context, CharSequence message, final DialogTask task,
            int[] buttonTextRes) {
        // buttonTextRes must hold at least two string resource ids, or the indexing below throws.
        // The click listeners do not close the dialog themselves.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDescription(message);
        dialog.setBtnContinue(context.getString(buttonTextRes[0]), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.pressOk(dialog);
            }
        });
        dialog.setBtnCancel(context.getString(buttonTextRes[1]), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.pressCancel(dialog);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Keys other than back return false, so the dialog's default key handling still
                // applies to them.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Back is reported to the task once, on key up, but both down and up are consumed
                // by returning true, so the dialog's own back-cancel never runs.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    task.onBackPress(dialog);
                }
                return true;
            }
        });
        // With outside touches ignored, the only ways out are the two buttons and back, each of
        // which goes through the task.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
