/*
 * Declares how a permission type is turned into an Intent for a screen where the user can grant
 * that permission.
 */
package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Permission的相关抽象，每个不同的权限返回不同的Intent
 */
public abstract class AbsPermission {
    public static final int TYPE_GENERAL_PERMISSION = 1;
    public static final int TYPE_INSTALL_SHORTCUT_PERMISSION = 2;

    /**
     * PERMISSION_TYPE has SOURCE retention and only guides lint, so implementations must tolerate
     * any int.
     */
    public abstract Intent getGuideIntent(Context context, @PERMISSION_TYPE int type);

    /* 权限的类型定义 */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_GENERAL_PERMISSION, TYPE_INSTALL_SHORTCUT_PERMISSION})
    public @interface PERMISSION_TYPE {}
}
