/*
 * Binds a list of per-package lock records to list rows and turns a tap on each row's button into
 * a lock or unlock request. Each row shows the app's original icon and name from
 * TransfigurationHelper, plus a lock-state icon, a hint line and an outlined button styled by the
 * record's lock flag. When a gesture password already exists, locking happens at once through
 * AppLockManager. Unlocking, and locking before any password exists, instead start
 * AppLocksGestureActivity for a result, and the host Activity receives that result. The list is
 * shared by reference, so a lock done in place on its items is shown after notifyDataSetChanged.
 */
package com.baidu.multiaccount.applocks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity;
import com.baidu.multiaccount.applocks.models.LockedAppInfo;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.home.AppUtils;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;

import java.util.ArrayList;
import java.util.List;

public class AppLocksAdapter extends BaseAdapter {

    private static final String TAG = "AL_AppLockAdapter";
    private static final boolean DEBUG = false;

    /**
     * Used for inflation, strings, resources and toasts, and as the Activity that receives the
     * gesture screen's result.
     */
    private Activity mActivity;
    /**
     * Held by reference, not copied, and the click handler changes its items in place. It must be
     * non-null, since getCount and getView read it without a check.
     */
    private List<LockedAppInfo> mAppLockList = new ArrayList<LockedAppInfo>();

    public AppLocksAdapter(Activity activity, List<LockedAppInfo> list) {
        mActivity = activity;
        mAppLockList = list;
    }

    /**
     * Replaces the whole list and redraws; rows bound afterwards read only the new list.
     */
    public void setAppLockList(List<LockedAppInfo> list) {
        mAppLockList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAppLockList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppLockList.get(position);
    }

    /**
     * The position doubles as the id, so ids follow list order and are not tied to a package.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only when a
        // row is first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.applocks_main_listview_item, null);
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.appLockIcon = (ImageView) convertView.findViewById(R.id.app_lock_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.appNameSub = (TextView) convertView.findViewById(R.id.app_name_sub);
            holder.lockBtn = (TextView) convertView.findViewById(R.id.btn_lock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LockedAppInfo appInfo = mAppLockList.get(position);
        // Rows whose item or package name is null are returned without being bound.
        if (appInfo != null) {
            final String packageName = appInfo.getPkgName();
            if (packageName != null) {
                holder.appIcon.setImageDrawable(TransfigurationHelper.getOriginalIcon(packageName));
                String appName = TransfigurationHelper.getOriginalName(packageName);
                // A null or empty original name is shown as an empty label.
                if (TextUtils.isEmpty(appName)) {
                    appName = "";
                }
                holder.appName.setText(appName);

                // The starting values are the locked look, and the else branch overrides the
                // stroke and text colors. A locked app gets a blue outline, blue text and the
                // unlock label. An unlocked app gets a purple outline, dark purple text and the
                // lock label.
                int btnStrokeColor = R.color.common_blue;
                String btnText = null;
                String subAppName = null;
                int btnTextColor = R.color.common_blue;
                int drawableLockId = 0;
                if (appInfo.isLocked()) {
                    btnText = mActivity.getString(R.string.applocks_main_unlock_btn);
                    subAppName = mActivity.getString(R.string.applocks_main_lock_tip);
                    drawableLockId = R.drawable.applocks_icon_lock;
                    btnTextColor = R.color.common_blue;
                } else {
                    btnText = mActivity.getString(R.string.applocks_main_lock_btn);
                    subAppName = mActivity.getString(R.string.applocks_main_nolock_tip);
                    btnStrokeColor = R.color.common_purple;
                    btnTextColor = R.color.common_purple_dark;
                    drawableLockId = R.drawable.applocks_icon_unlock;
                }
                holder.appNameSub.setText(subAppName);
                holder.appLockIcon.setImageDrawable(mActivity.getResources().getDrawable(drawableLockId));

                // A new background is built on each bind so that the outline color matches the
                // row's current lock state.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(mActivity.getResources()
                                .getDimensionPixelOffset(R.dimen.semi_corner_button_width),
                        mActivity.getResources().getColor(btnStrokeColor));
                drawable.setCornerRadius(mActivity.getResources()
                        .getDimensionPixelOffset(R.dimen.semi_corner_button_radius));
                // An explicit white fill is set only on versions before KitKat; later versions get
                // just the stroke and the corner radius.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    drawable.setColor(mActivity.getResources().getColor(R.color.common_white));
                }
                holder.lockBtn.setBackgroundDrawable(drawable);
                holder.lockBtn.setText(btnText);
                holder.lockBtn.setTextColor(mActivity.getResources().getColor(btnTextColor));
                // A fresh listener is set on each bind, so a recycled button acts on the appInfo
                // and packageName captured for the row it now shows.
                holder.lockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppLocksConfig.isSetPasswordFinish(mActivity)) {
                            if (appInfo.isLocked()) {
                                // Unlocking is not done here: the gesture screen checks the
                                // password, and its result reaches the host Activity under a
                                // request code equal to the origin constant.
                                Intent intent = new Intent(mActivity, AppLocksGestureActivity.class);
                                intent.putExtra("extra.from", AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP);
                                intent.putExtra("extra.app_pkg_name", packageName);
                                mActivity.startActivityForResult(intent, AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP);
                                AppUtils.reportEvent("al_auc", packageName);
                            } else {
                                // The row shows the app locked only when the manager saved the
                                // lock; the toast tells which.
                                boolean result = AppLockManager.getInstance(mActivity).appLockStateChanged(packageName, true);
                                appInfo.setLocked(result);
                                int resId = R.string.applocks_lock_app_success_tip;
                                if (!result) {
                                    resId = R.string.applocks_lock_app_fail_tip;
                                }
                                String appName = TransfigurationHelper.getOriginalName(packageName);
                                // The string resource takes the app name as its format argument.
                                String tip = mActivity.getString(resId, appName);
                                Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();

                                // Re-binds so a locked row now shows the unlock button.
                                AppLocksAdapter.this.notifyDataSetChanged();
                                AppUtils.reportEvent("al_alc", packageName);
                            }
                        } else {
                            // With no password set, any tap opens the password-setup screen,
                            // whatever the row's lock state, tagged with the lock-app origin and
                            // the package. It is reported as a lock click.
                            Intent intent = new Intent(mActivity, AppLocksGestureActivity.class);
                            intent.putExtra("extra.from", AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_LOCK_APP);
                            intent.putExtra("extra.app_pkg_name", packageName);
                            mActivity.startActivityForResult(intent, AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_LOCK_APP);
                            AppUtils.reportEvent("al_alc", packageName);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView appIcon;
        public ImageView appLockIcon;
        public TextView appName;
        public TextView appNameSub;
        public TextView lockBtn;
    }
}
