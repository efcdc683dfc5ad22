package com.baidu.multiaccount.applocks.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.multiaccount.R;

/**
 * 覆盖在界面上的选择列表：点击一项后关闭并回调 onItemSelect，点击列表外或按返回键关闭并回调 onCancel
 */
public class ListSelectorView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public interface OnItemSelectListener {
        void onItemSelect(int index);

        void onCancel();
    }

    private static final long ANIM_DURATION = 200;

    private ListView mListView;
    private OnItemSelectListener mListener;
    private boolean mAnimEnabled = true;

    public ListSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mListView = new ListView(context);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * 列表的边距，参数顺序为左、右、上、下
     */
    public void setMargins(int left, int right, int top, int bottom) {
        LayoutParams lp = (LayoutParams) mListView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        mListView.setLayoutParams(lp);
    }

    public void setListGravity(int gravity) {
        LayoutParams lp = (LayoutParams) mListView.getLayoutParams();
        lp.gravity = gravity;
        mListView.setLayoutParams(lp);
    }

    public void setListBackGround(int resId) {
        mListView.setBackgroundResource(resId);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public void setDatas(String[] entries, int selectedIndex) {
        mListView.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.applocks_list_selector_item, entries));
        if (selectedIndex >= 0) {
            mListView.setItemChecked(selectedIndex, true);
        }
    }

    public void disableAnimations() {
        mAnimEnabled = false;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        animate().cancel();
        setVisibility(VISIBLE);
        if (mAnimEnabled) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);
        } else {
            setAlpha(1f);
        }
    }

    public void dismiss() {
        animate().cancel();
        if (mAnimEnabled) {
            animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * @return 列表正在显示时关闭它并返回 true
     */
    public boolean onBackPressed() {
        if (isShow()) {
            cancel();
            return true;
        }
        return false;
    }

    private void cancel() {
        dismiss();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (mListener != null) {
            mListener.onItemSelect(position);
        }
    }
}
