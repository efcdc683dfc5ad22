/*
 * References DisplayManagerGlobal's static getInstance method and its mDm field, which is typed as
 * an IInterface.
 */
package app.hook;

import android.os.IInterface;

public class DisplayManagerGlobalHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(DisplayManagerGlobalHolder.class, "android.hardware.display.DisplayManagerGlobal");

    public static FieldRef<IInterface> mDm;
    public static StaticMethodRef<Object> getInstance;
}
