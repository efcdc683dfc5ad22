/*
 * An EditText that puts a delete drawable in its right compound-drawable slot while the caller has
 * enabled it and the field holds text, and clears the field when a finger lifts over that
 * drawable. The icon is worked out again on every text change and on every setDeleteVisible call,
 * and the other three compound drawables are kept as they were. Touch handling checks that the
 * slot still holds this drawable before it treats a tap as a delete.
 */
package com.baidu.multiaccount.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.multiaccount.R;

/**
 * EditText with a delete icon at its right end, shown while allowed and the text is not empty;
 * tapping the icon clears the text.
 */
public class EditTextWithDel extends EditText {
    private Drawable mDeleteDrawable;
    private boolean mDeleteVisible;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeleteDrawable = getResources().getDrawable(R.drawable.edit_text_delete);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the bounds the
        // drawable already has, so they are set to its intrinsic size here.
        mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getIntrinsicWidth(),
                mDeleteDrawable.getIntrinsicHeight());
        // mDeleteVisible starts false, so this first call only makes sure the icon is hidden until
        // setDeleteVisible(true).
        refreshDeleteIcon();
    }

    public void setDeleteVisible(boolean visible) {
        mDeleteVisible = visible;
        refreshDeleteIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refreshDeleteIcon();
    }

    private void refreshDeleteIcon() {
        // Called from the super constructor before the drawable exists.
        if (mDeleteDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = mDeleteVisible && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? mDeleteDrawable : null,
                drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from width minus right padding minus icon width to the right edge.
        // Width 300, padding 10 and icon 40 give x >= 250. Only ACTION_UP is tested, so DOWN and
        // MOVE still reach the EditText.
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] == mDeleteDrawable && mDeleteDrawable != null
                && event.getX() >= getWidth() - getPaddingRight()
                        - mDeleteDrawable.getBounds().width()) {
            // Clearing the text triggers onTextChanged, which hides the icon because the length is
            // now 0.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
