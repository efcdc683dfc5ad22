/*
 * Inflates a layout into a CustomPopupWindow2 anchored to a view, gives it a transparent
 * background and shows it as a drop-down at the given offsets. A click on the inflated root view
 * dismisses it. The three-argument overload passes zero offsets.
 */
package com.baidu.multiaccount.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.multiaccount.widgets.quickaction2.CustomPopupWindow2;

/**
 * @see CustomPopupWindow2
 *
 */
public class PopWindowUtils {

    private static final String TAG = "PopWindowUtils";
    private static final boolean DEBUG = false;

    public static void showAsDropDown(final Context context, View anchor, int popLayout) {
        showAsDropDown(context, anchor, popLayout, 0, 0);
    }

    public static void showAsDropDown(final Context context, View anchor, int popLayout, int offsetX, int offsetY) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // any parent.
        View layout = inflater.inflate(popLayout, null);
        final CustomPopupWindow2 popupWindow = new CustomPopupWindow2(anchor);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // popupWindow is final and assigned before the listener exists, so this check
                // always passes.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showDropDown(offsetX, offsetY);
    }
}
