/*
 * A drop-down style field made of a TextView showing the chosen entry, an arrow ImageView and an
 * EditText, all inflated from one layout. Tapping the text or the arrow toggles an outside
 * ListSelectorView filled with mEntries. Choosing an item calls select(), which shows the entry's
 * text or, for the editable index, swaps in the EditText for free input, then passes the choice to
 * OnSelectListener. getText reads whichever of the two views is in use. setListSelector and
 * setEntries need to be called before the first tap, and only the two-argument constructor builds
 * the children.
 */
package com.baidu.multiaccount.applocks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;

public class EditTextSelectView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * onBeginSelect fires when a tap opens the list; onFinishSelect receives the chosen index, or
     * -1 when the list is cancelled.
     */
    public interface OnSelectListener {
        public void onBeginSelect();
        public void onFinishSelect(int finalSelectedIndex);
    }
    
    private static final String TAG = "EditTextSelectView";
    private static final boolean DEBUG = false;

    private OnSelectListener mListener;
    private ListSelectorView mListSelectorView;
    private TextView mTextView;
    private ImageView mImageView;
    private EditText mEditText;

    private String[] mEntries;

    /**
     * -1 means nothing is selected; mEditableIndex is the entry whose selection switches the field
     * to free text, and -1 means there is none.
     */
    private int mSelectedIndex = -1;
    private int mEditableIndex = -1;

    public EditTextSelectView(Context context) {
        super(context);
    }

    public EditTextSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        // The view is not focusable itself, so focus goes to the inner EditText, and that
        // EditText's focus changes drive the background.
        setFocusable(false);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(R.drawable.applocks_edit_text_select_bkg_normal);
        LayoutParams lps = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lps);

        // Adds the children to this view; onFinishInflate then looks them up by id and wires the
        // listeners.
        inflate(context, R.layout.applocks_edit_text_select_view, this);
    }

    @Override
    public void onClick(View v) {

        if (v == mTextView || v == mImageView) {

            if (mListSelectorView != null) {

                // A second tap closes an open list instead of reopening it, and onBeginSelect
                // fires only when the list opens.
                if (mListSelectorView.isShow()) {
                    mListSelectorView.dismiss();
                } else {
                    mListSelectorView.setDatas(mEntries, mSelectedIndex);
                    mListSelectorView.disableAnimations();
                    mListSelectorView.show();
                    
                    if (mListener != null) {
                        mListener.onBeginSelect();
                    }
                }
            }
            
            // Clearing focus sets the background back to the normal drawable through
            // onFocusChange.
            mEditText.clearFocus();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextView = (TextView) findViewById(R.id.text_view);
        mEditText = (EditText) findViewById(R.id.edit_text_view);
        mImageView = (ImageView) findViewById(R.id.picker_view);

        mTextView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mEditText.setOnFocusChangeListener(this);
    }
    
    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void setListSelector(ListSelectorView listSelectorView) {
        mListSelectorView = listSelectorView;

        if (mListSelectorView != null) {

            mListSelectorView.setOnItemSelectListener(new ListSelectorView.OnItemSelectListener() {

                @Override
                public void onItemSelect(int index) {

                    // The display is updated before the listener is notified, so the listener
                    // already sees the new getSelectedIndex and getText values.
                    select(index);
                    
                    if (mListener != null) {
                        mListener.onFinishSelect(index);
                    }
                }

                @Override
                public void onCancel() {
                    if (mListener != null) {
                        // Cancelling keeps the current selection; only the listener is told -1.
                        mListener.onFinishSelect(-1);
                    }
                }
            });
        }
    }

    public void setEntries(String[] entries) {
        mEntries = entries;

        // Non-empty entries start on the first entry and make the last one editable; for example,
        // three entries give selected 0 and editable 2. This overwrites any earlier
        // setEditableIndex. Null or empty entries clear the selection but leave mEditableIndex as
        // it was. Only the indices change here; the shown text updates on the next select().
        if (mEntries != null && mEntries.length > 0) {
            mSelectedIndex = 0;
            mEditableIndex = mEntries.length - 1;
        } else {
            mSelectedIndex = -1;
        }
    }

    public void select(int index) {
        mSelectedIndex = index;

        // An out-of-range index is still stored but leaves both views unchanged.
        if (mEntries != null && mSelectedIndex >= 0 && mSelectedIndex < mEntries.length) {

            if (mSelectedIndex == mEditableIndex) {

                mTextView.setVisibility(GONE);
                mEditText.setVisibility(VISIBLE);
                // The edit field is emptied each time the editable entry is chosen, then takes
                // focus so the user can type.
                mEditText.setText("");
                mEditText.requestFocus();

            } else {

                mEditText.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);

                mTextView.setText(mEntries[mSelectedIndex]);
            }
        }
    }

    public String getText() {
        // When both indices are equal, including both being -1, this reads the EditText.
        return mSelectedIndex == mEditableIndex ? mEditText.getText().toString() : mTextView
                .getText().toString();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setEditableIndex(int index) {
        // Must be called after setEntries, because setEntries overwrites this value for non-empty
        // entries.
        mEditableIndex = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mEditText) {
            // Only focus changes on the EditText swap the background.
            setBackgroundResource(hasFocus ? R.drawable.applocks_edit_text_select_bkg_focus
                    : R.drawable.applocks_edit_text_select_bkg_normal);
        }
    }
}
