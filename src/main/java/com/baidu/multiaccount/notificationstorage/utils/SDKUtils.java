/*
 * Copies the values of a Bundle into a new Bundle, reading its still-serialised parcel through
 * reflection so custom classes are never kept. Each value that is Serializable is stored as its
 * toString() text. A static initialiser looks up the mParcelledData field on Bundle or BaseBundle.
 * If neither is found, transformSafeIntentBundle returns an empty bundle.
 */
package com.baidu.multiaccount.notificationstorage.utils;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * SDK 相关的工具类
 */
public class SDKUtils {

    private static final boolean DEBUG = false;

    private static final String TAG = "SDKUtils";

    /**
     * Bundle内部保存序列化数据的mParcelledData字段
     */
    private static Field sParcelledDataField;
    static {
        // android.os.Bundle class
        try {
            sParcelledDataField = Bundle.class.getDeclaredField("mParcelledData");
            sParcelledDataField.setAccessible(true);
        } catch (Throwable t) {
            // android.os.BaseBundle class
            try {
                sParcelledDataField =
                        SDKUtils.class.getClassLoader().loadClass("android.os.BaseBundle")
                                .getDeclaredField("mParcelledData");
                sParcelledDataField.setAccessible(true);
            } catch (Throwable t1) {
                // ignored
            }
        }
    }

    /**
     * BadParcelableException stops parsing. An IOException or ClassNotFoundException cause
     * carrying the matching Serializable message skips just that value, and any other runtime
     * error also stops.
     */
    private static boolean shouldBreakWhenExceptionHappened(RuntimeException e) {
        if (e instanceof BadParcelableException) {
            return true;
        }

        Throwable originException = e.getCause();
        if (originException instanceof IOException) {
            String message = originException.getMessage();
            if (message != null) {
                if (message.contains("Parcelable encountered IOException "
                        + "reading a Serializable object")) {
                    return false;
                }
            }
        } else if (originException instanceof ClassNotFoundException) {
            String message = originException.getMessage();
            if (message != null) {
                if (message.contains("Parcelable encountered ClassNotFoundException "
                        + "reading a Serializable object")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 解析出不包含任何自定义的class的Bundle，可序列化的值均以字符串形式保存.
     */
    public static Bundle transformSafeIntentBundle(String pkgName, Bundle bundle) {
        Bundle safeBundle = new Bundle();

        if (sParcelledDataField == null) {
            return safeBundle;
        }

        Parcel parcelSource = null;
        try {
            // If the field holds null, the next call throws, the outer catch absorbs it, and an
            // empty bundle is returned.
            parcelSource = (Parcel) sParcelledDataField.get(bundle);
            parcelSource.setDataPosition(0);

            // The parcel is read as an entry count followed by key and value pairs, starting from
            // position 0.
            int count = parcelSource.readInt();
            for (int i = 0; i < count; i++) {
                String key = parcelSource.readString();
                try {
                    Object value = parcelSource.readValue(bundle.getClassLoader());

                    // Non-Serializable values, such as Parcelables, are skipped. A boxed Integer 5
                    // is stored as the string "5".
                    if (value != null && value instanceof Serializable) {
                        safeBundle.putString(key, value.toString());
                    }

                } catch (RuntimeException e) {
                    if (shouldBreakWhenExceptionHappened(e)) {
                        break;
                    }
                }
            }
        } catch (Throwable t) // JUST ignored
        {
        } finally {
            if (parcelSource != null) {
                // Rewinds the parcel so later reads of the original bundle start from the
                // beginning again.
                parcelSource.setDataPosition(0);
            }
        }

        return safeBundle;
    }
}
