/*
 * References Icon's mType field and its mInt1, mObj1 and mString1 fields, typed Integer, Object
 * and String; the class is marked for API 23.
 */
package app.hook;

import android.annotation.TargetApi;
import android.graphics.drawable.Icon;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class IconHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(IconHolder.class, Icon.class);

    public static FieldRef<Integer> mInt1;
    public static FieldRef<Object> mObj1;
    public static FieldRef<String> mString1;
    public static FieldRef<Integer> mType;
}
