/*
 * Maps a manufacturer string to the AbsPermission subclass that builds its guide Intents, falling
 * back to BasePhonePermission for any brand not listed.
 */
package com.baidu.multiaccount.permission;

import com.baidu.multiaccount.permission.model.AbsPermission;
import com.baidu.multiaccount.permission.model.BasePhonePermission;
import com.baidu.multiaccount.permission.model.HuaweiPermissionImpl;
import com.baidu.multiaccount.permission.model.MeizuPermissionImpl;
import com.baidu.multiaccount.permission.model.VivoPermissionImpl;
import com.baidu.multiaccount.permission.model.XiaomiPermissionImpl;
import com.baidu.multiaccount.permission.model.ZUKPermissionImpl;

/**
 * 负责判断当前运行的机型属于哪个品牌的手机
 */
public class PermissionImplConfig {
    private static final String HUAWEI_MANUFACTURER = "HUAWEI";
    private static final String MI_MANUFACTURER = "Xiaomi";
    private static final String MEIZU_MANUFACTURER = "Meizu";
    private static final String VIVO_MANUFACTURER = "vivo";
    private static final String ZUK_MANUFACTURER = "ZUK";

    public static PermissionImplConfig getImplConfig() {
        return new PermissionImplConfig();
    }

    /**
     * Compares case-insensitively in the order shown and returns a new instance on each call, so a
     * value differing only in letter case from a constant still matches, and any unlisted value
     * gets BasePhonePermission. mfrs must be non-null because equalsIgnoreCase is called on it.
     */
    public AbsPermission getPermissionImpl(String mfrs) {
        if (mfrs.equalsIgnoreCase(VIVO_MANUFACTURER)) {
            return new VivoPermissionImpl();
        } else if (mfrs.equalsIgnoreCase(HUAWEI_MANUFACTURER)) {
            return new HuaweiPermissionImpl();
        } else if (mfrs.equalsIgnoreCase(MI_MANUFACTURER)) {
            return new XiaomiPermissionImpl();
        } else if (mfrs.equalsIgnoreCase(ZUK_MANUFACTURER)) {
            return new ZUKPermissionImpl();
        } else if (mfrs.equalsIgnoreCase(MEIZU_MANUFACTURER)) {
            return new MeizuPermissionImpl();
        }
        return new BasePhonePermission();
    }
}
