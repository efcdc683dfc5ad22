/*
 * Picks a vendor-specific permission guide for the running device and exposes it through
 * getGuideIntent. The constructor passes Build.MANUFACTURER to PermissionImplConfig once, and each
 * later getGuideIntent call goes to the chosen AbsPermission together with the stored Context.
 * getInstance builds a fresh manager on every call, so callers share nothing.
 * buildShortcutGuideWindow is static and needs no manager; it builds the on-screen guide with the
 * builder's default options.
 */
package com.baidu.multiaccount.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.permission.model.AbsPermission;
import com.baidu.multiaccount.permission.ui.PermissionGuideWindow;

/**
 * 厂商Permission的管理机
 */
public class PermissionGuideMgr {
    private static final String TAG = "PermissionGuideMgr";
    private static final boolean DEBUG = false;

    private static final int[] PERMISSION_TYPES = {
            AbsPermission.TYPE_INSTALL_SHORTCUT_PERMISSION
    };

    private Context mContext;
    private AbsPermission mPermissionImpl;

    public static PermissionGuideMgr getInstance(Context context) {
        return new PermissionGuideMgr(context);
    }

    private PermissionGuideMgr(Context context) {
        mContext = context;
        mPermissionImpl = createPermissionImpl(Build.MANUFACTURER);
    }

    private AbsPermission createPermissionImpl(String mfrs) {
        return PermissionImplConfig.getImplConfig().getPermissionImpl(mfrs);
    }

    /**
     * 根据权限的类型返回相应的引导Intent，
     * 优先返回厂商的权限界面，不可用时返回通用的设置界面
     *
     * @param type  权限的类型
     * @return      需要跳转的intent
     */
    public Intent getGuideIntent(@AbsPermission.PERMISSION_TYPE int type) {
        // Can return null: for the shortcut type the base implementation yields no Intent when no
        // vendor screen applies.
        return mPermissionImpl.getGuideIntent(mContext, type);
    }

    public static PermissionGuideWindow buildShortcutGuideWindow(Context context) {
        return new PermissionGuideWindow.Builder(context,
                context.getString(R.string.shortcut_guidewindow_tips),
                context.getString(R.string.shortcut_guidewindow_permission)).build();
    }
}
