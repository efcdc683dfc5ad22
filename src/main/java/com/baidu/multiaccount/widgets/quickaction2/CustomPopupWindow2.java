/*
 * Wraps a PopupWindow tied to an anchor view. Construction adds a touch interceptor that dismisses
 * on ACTION_OUTSIDE and sets a transparent background. Callers then set the content view, and
 * showDropDown runs preShow, which sets wrap-content size, touch and focus, before showing the
 * window under the anchor.
 */
package com.baidu.multiaccount.widgets.quickaction2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow wrapper anchored to a view: a touch outside the content dismisses it.
 */
public class CustomPopupWindow2 {
    protected View anchor;
    protected final PopupWindow window;
    protected final WindowManager windowManager;

    public CustomPopupWindow2(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        // Returning false for events other than ACTION_OUTSIDE lets the content view handle them
        // as usual.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Outside touches reach the interceptor only when the window has a background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Called before the window is shown; the content view must be set by then.
     */
    protected void preShow() {
        if (window.getContentView() == null) {
            throw new IllegalStateException("setContentView was not called");
        }
        // These values are set again on every show, which replaces any set on the window between
        // shows.
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // A focusable popup takes key events, such as back, away from the window below it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    /**
     * This replaces the transparent background set in the constructor, on which outside-touch
     * dismissal relies.
     */
    public void setBackgroundDrawable(Drawable background) {
        window.setBackgroundDrawable(background);
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    public void showDropDown(int xOffset, int yOffset) {
        preShow();
        // The offsets are in pixels, measured from the anchor's bottom-left corner.
        window.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void dismiss() {
        window.dismiss();
    }
}
