package app.hook;

import android.annotation.TargetApi;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Icon exists only from API 23, so these accessors apply from M onward.
 */
@TargetApi(Build.VERSION_CODES.M)
public class IconHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(IconHolder.class, Icon.class);

    public static StaticFieldAccessor<Integer> mInt1;
    public static StaticFieldAccessor<Object> mObj1;
    public static StaticFieldAccessor<String> mString1;
    public static StaticFieldAccessor<Integer> mType;
}
