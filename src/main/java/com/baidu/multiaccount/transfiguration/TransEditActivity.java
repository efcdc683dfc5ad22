/*
 * Lets the user pick a replacement icon and edit the display name for one installed app, then
 * saves the choice. onCreate builds a single-row grid of icon slots from
 * TransfigurationHelper.icons and fills the name field from the app's current label. Slot 0 opens
 * an image-crop screen, whose result comes back through onActivityResult as a bitmap. The fields
 * mPosition (selected slot) and mImageIcon (cropped picture) are written by the grid's click
 * handlers and onActivityResult, and read by getView and by onClick on the OK view, which builds
 * and stores a TransAppInfo. A layout listener toggles the name field's cursor and delete button
 * as the soft keyboard appears and disappears.
 */
package com.baidu.multiaccount.transfiguration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.widgets.DynamicTextLengthWatcher;
import com.baidu.multiaccount.widgets.EditTextWithDel;

import java.lang.reflect.Field;

import app.net.BitmapUtils;
import app.net.IntentExtras;
import app.net.EventReporter2;

import org.json.JSONException;
import org.json.JSONObject;

public class TransEditActivity extends Activity implements View.OnClickListener {

    /**
     * Request code sent with the crop-screen launch and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;

    private static final String TAG = "TransEditActivity";
    private static final boolean DEBUG = false;
    /**
     * Longest name allowed in the name field; used both to cut the starting label and by the
     * length watcher on typed text.
     */
    private static final int MAXLENGTH = 12;
    private RelativeLayout mContainer;
    private GridView mGridView;
    private HorizontalGridViewAdapter mGridViewadapter;
    private EditTextWithDel mOldName;
    private ImageView mOldIcon;
    private TextView mOk;
    /**
     * Label as first shown, after cutting to MAXLENGTH; onClick compares the edited text against
     * it to decide whether the name changed.
     */
    private String mOriginalNameText;
    /**
     * Target app read from the intent; when null, no name field is set up and OK just closes the
     * screen.
     */
    private String mPackageName;
    /**
     * Cropped picture for slot 0; while it is non-null, slot 0 shows the picture with a delete
     * badge instead of the add button.
     */
    private Bitmap mImageIcon;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trans_edit);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        // The listener is registered before mOldName is looked up, which is why it checks mOldName
        // for null before using it.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Read once here; the layout listener uses it as the threshold that separates an open
        // keyboard from the status bar alone.
        mStatusBarHeight = getStatusBarHeight(this);

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridViewadapter = new HorizontalGridViewAdapter(
                TransfigurationHelper.icons);
        // Sizes and shapes the grid as one row before the adapter is attached.
        mGridViewadapter.initGridView(mGridView);
        mGridView.setAdapter(mGridViewadapter);

        mOk = (TextView) findViewById(R.id.ok);
        mOk.setOnClickListener(this);

        Intent intent = getIntent();

        mPackageName = IntentExtras.from(intent).getString("packageName");
        if (mPackageName != null) {
            mOldIcon = (ImageView) findViewById(R.id.original_icon);
            mOldName = (EditTextWithDel) findViewById(R.id.edit_oldname);
            mOldName.setCursorVisible(false);
            mOldIcon.setImageDrawable(TransfigurationHelper
                    .getOriginalIcon(mPackageName));
            mOriginalNameText = TransfigurationHelper
                    .getOriginalName(mPackageName);
            if (mOriginalNameText != null) {
                // Example: a 15-character label keeps only its first 12 characters.
                if (mOriginalNameText.length() > MAXLENGTH) {
                    mOriginalNameText = mOriginalNameText.substring(0, MAXLENGTH);
                }
                mOldName.setText(mOriginalNameText);
            } else {
                mOldName.setText("");
            }
            // Puts the caret after the last character, or at 0 when the app's label was unknown.
            mOldName.setSelection(mOriginalNameText != null ? mOriginalNameText.length() : 0);
            // 监听EditText文字的内容长度
            mOldName.addTextChangedListener(new DynamicTextLengthWatcher(MAXLENGTH));
        }
    }

    /**
     * Touches that no view consumed reach this method, so such a touch closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Feeds the icon slots to the grid and draws each one according to mImageIcon and mPosition
     * from the enclosing activity.
     */
    class HorizontalGridViewAdapter extends BaseAdapter {
        private int[] icons;
        private boolean[] isChoose;

        HorizontalGridViewAdapter(int[] icons) {
            this.icons = icons;
            isChoose = new boolean[TransfigurationHelper.icons.length];
            for (int i = 0; i < TransfigurationHelper.icons.length; i++) {
                isChoose[i] = false;
            }
        }

        /**
         * Makes the grid a single row wide enough for every slot, so it extends past the screen.
         * Example: on a 1080-pixel-wide screen each item is 216 pixels, and 11 slots make the grid
         * 2376 pixels wide.
         */
        void initGridView(GridView gridView) {
            int itemWidth = getItemWidth();
            // 总长度
            int gridWidth = getCount() * itemWidth;
            // 设置GridView组件的属性
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(params);
            // 设置列表项宽
            gridView.setColumnWidth(itemWidth);
            // 不拉伸列表项
            gridView.setStretchMode(GridView.NO_STRETCH);
            // 设置列数量=列表集合数
            gridView.setNumColumns(getCount());
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Click handlers are attached only when a cell is first inflated, so they read
            // holder.position at click time rather than capturing the position argument.
            if (convertView == null) {
                convertView = LayoutInflater.from(TransEditActivity.this)
                        .inflate(R.layout.trans_edit_item, parent, false);
                final Holder holder = new Holder(convertView);
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Slot 0 acts as the add button until a picture exists; once mImageIcon is
                        // set, it becomes a selectable slot like the others.
                        if (mImageIcon == null && holder.position == 0) {
                            Intent intent = new Intent(TransEditActivity.this, ImageCropActivity.class);
                            intent.putExtra(ImageCropActivity.EXTRA_ACTION, ImageCropActivity.ACTION_GALLERY);
                            startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
                            EventReporter2.report("hm", "tr_ecb_c", 1);
                        } else {
                            // Clicking the selected slot again clears the selection; otherwise the
                            // clicked slot becomes the selected one.
                            if (mPosition == holder.position) {
                                mPosition = -1;
                            } else {
                                mPosition = holder.position;
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing the picture turns slot 0 back into the add button and drops
                        // the selection if slot 0 held it. The badge shows only in slot 0.
                        mImageIcon = null;
                        if (mPosition == holder.position) {
                            mPosition = -1;
                        }
                        notifyDataSetChanged();
                    }
                });
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            // A recycled cell may show another slot; its click handlers read the slot from here.
            holder.position = position;

            Drawable drawable = null;
            if (position == 0 && mImageIcon != null) {
                holder.delete.setVisibility(View.VISIBLE);
                drawable = BitmapUtils.toDrawable(TransEditActivity.this, mImageIcon);
            } else {
                holder.delete.setVisibility(View.GONE);
                // Slot 0 without a picture draws icons[0], the add-button image.
                drawable = getResources().getDrawable(icons[position]);
            }
            holder.icon.setImageDrawable(drawable);

            // Only the selected slot gets the highlighted outline.
            if (mPosition == position) {
                convertView.setBackgroundResource(R.drawable.purple_line_shap);
            } else {
                convertView.setBackgroundResource(R.drawable.default_line_shap);
            }
            return convertView;
        }

        /**
         * Divides 90% of the screen width by 4.5, so about four and a half items fit across the
         * screen; the result is truncated to whole pixels.
         */
        private int getItemWidth() {
            // 获取屏幕宽度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // 列表项宽度：屏幕宽度的90%平分为4.5份
            return (int) (width * 0.9 / 4.5);
        }
    }

    /**
     * Selected grid slot: -1 for none, 0 for the cropped picture, and n greater than 0 for the
     * built-in icon in slot n.
     */
    private int mPosition = -1;

    /**
     * Keeps the views of one grid cell plus the slot it currently shows.
     */
    class Holder {
        public ImageView icon;
        public ImageView delete;
        public int position;

        public Holder(View parent) {
            this.icon = (ImageView) parent.findViewById(R.id.icon_image);
            this.delete = (ImageView) parent.findViewById(R.id.icon_delete);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The fade is applied only when the activity is closing, not when another screen such as
        // the crop screen covers it.
        if (isFinishing()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Last keyboard state seen by the layout listener, so the show and hide handlers run once per
     * change rather than on every layout pass.
     */
    private boolean mIsShowKeyboard;

    private void onShowKeyboard() {
        mOldName.setCursorVisible(true);
        mOldName.setDeleteVisible(true);
    }

    private void onHideKeyboard() {
        mOldName.setCursorVisible(false);
        mOldName.setDeleteVisible(false);
    }

    private int mKeyboardHeight;
    private int mStatusBarHeight;

    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Without a package name there is no name field for the keyboard to act on.
            if (mOldName == null) {
                return;
            }
            Rect r = new Rect();
            mContainer.getWindowVisibleDisplayFrame(r);
            int screenHeight = mContainer.getRootView().getHeight();
            // Root height minus the visible frame; with no keyboard, this is about the status bar
            // height. Example: root 1920 and visible frame 75 to 1200 give 1920 - 1125 = 795,
            // above a 75-pixel status bar, so the keyboard counts as shown.
            int heightDifference = screenHeight - (r.bottom - r.top);
            // Taken from the first layout where the gap exceeds the status bar, and kept after
            // that because it is set only while still 0.
            if (mKeyboardHeight == 0 && heightDifference > mStatusBarHeight) {
                mKeyboardHeight = heightDifference - mStatusBarHeight;
            }
            if (mIsShowKeyboard) {
                // 如果软件盘弹出
                if (heightDifference <= mStatusBarHeight) {
                    mIsShowKeyboard = false;
                    onHideKeyboard();
                }
            } else {
                if (heightDifference > mStatusBarHeight) {
                    mIsShowKeyboard = true;
                    onShowKeyboard();
                }
            }
        }
    };


    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Looks up the status bar height through reflection on the platform's internal dimension
        // resource. If any step throws, the result stays 0, and then any positive height
        // difference counts as an open keyboard.
        int result = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimens).toString());
            result = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view == mOk) {
            if (mPackageName == null) {
                finish();
                return;
            }
            TransAppInfo info = new TransAppInfo();
            info.setPackageName(mPackageName);
            boolean isIconChange = false;
            boolean isNameChange = false;
            // The picture is saved only if slot 0 is still selected when OK is pressed; only this
            // case sets type 1.
            if (mPosition == 0 && mImageIcon != null) {
                info.saveCustomizeIcon(this, mImageIcon);
                info.setType(1);
                isIconChange = true;
            }

            // Built-in slots start at 1 because slot 0 holds the add button or picture, so the
            // stored index is shifted down by one: slot 3 saves index 2.
            if (mPosition > 0) {
                info.setNewIconIndex(mPosition - 1);
                isIconChange = true;
            }

            String newName = mOldName.getText().toString();
            // An empty name or one equal to the starting label is not stored as a new name.
            if (!newName.equals(mOriginalNameText) && newName != null && newName.length() != 0) {
                info.setNewName(newName);
                isNameChange = true;
            }
            // The record is saved even when nothing changed; the event below reports whether the
            // icon and the name were changed.
            info.saveSelf(this);
            try {
                JSONObject bigJson = new JSONObject();

                bigJson.put("packageName", mPackageName);
                bigJson.put(TransfigurationHelper.IS_ICON_TRANS, isIconChange);
                bigJson.put(TransfigurationHelper.IS_NAME_TRANS, isNameChange);
                EventReporter2.reportJson("tr_c_c", bigJson);
            } catch (JSONException e) {
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_PIC:
                if (resultCode == RESULT_OK) {
                    // On success, the crop screen returns an image path. Decoding it selects slot
                    // 0, so OK saves the picture without another tap.
                    String imagePath = data.getStringExtra(ImageCropActivity.EXTRA_IMAGE_PATH);
                    if (!TextUtils.isEmpty(imagePath)) {
                        mImageIcon = BitmapUtils.decodeFile(imagePath);
                        mPosition = 0;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    ; // cancelled, nothing to do
                } else {
                    data.getStringExtra(ImageCropActivity.EXTRA_ERROR_MSG);
                }
                // Refreshes the grid for every result code, so slot 0 matches the current picture.
                if (mGridViewadapter != null) {
                    mGridViewadapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
