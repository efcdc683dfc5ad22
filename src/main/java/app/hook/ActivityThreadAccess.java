package app.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * The process's ActivityThread: itself, its application thread, the providers installed in it
 * and its package manager.
 */
public class ActivityThreadAccess {
    public static final Class<?> TYPE = ClassLookup.resolve(ActivityThreadAccess.class, "android.app.ActivityThread");

    public static StaticMethodRef<Object> currentActivityThread;

    public static MethodRef<IInterface> getApplicationThread;

    /**
     * (context, authority, real user id, stable): the provider of that authority when it is
     * installed in this process.
     */
    @ParamTypes({Context.class, String.class, int.class, boolean.class})
    public static MethodRef<IInterface> acquireExistingProvider;

    public static StaticFieldRef<IInterface> sPackageManager;
}
