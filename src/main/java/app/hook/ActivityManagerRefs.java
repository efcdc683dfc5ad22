package app.hook;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

/**
 * The process's activity manager interface, as ActivityManager keeps it, and the holders of the
 * content providers it hands out.
 */
public class ActivityManagerRefs {

    /**
     * The interface the process's calls to the activity manager go through.
     */
    public static IInterface getDefault() {
        return SingletonFields.get.call(ActivityManagerFields.IActivityManagerSingleton.access());
    }

    /**
     * Puts the hook in place of that interface; true when it is there.
     */
    public static boolean setDefault(IInterface hook) {
        Object singleton = ActivityManagerFields.IActivityManagerSingleton.access();
        return singleton != null && SingletonFields.mInstance.access(singleton, hook);
    }

    public static IInterface getProvider(Object holder) {
        return ProviderHolderFields.provider.access(holder);
    }

    public static ProviderInfo getProviderInfo(Object holder) {
        return ProviderHolderFields.info.access(holder);
    }

    public static void setProvider(Object holder, IInterface provider) {
        ProviderHolderFields.provider.access(holder, provider);
    }

    public static void setProviderInfo(Object holder, ProviderInfo info) {
        ProviderHolderFields.info.access(holder, info);
    }

    static class ActivityManagerFields {
        static final Class<?> TYPE = ClassLookup.resolve(ActivityManagerFields.class, "android.app.ActivityManager");
        static StaticFieldRef<Object> IActivityManagerSingleton;
    }

    static class SingletonFields {
        static final Class<?> TYPE = ClassLookup.resolve(SingletonFields.class, "android.util.Singleton");
        static MethodRef<IInterface> get;
        static FieldRef<IInterface> mInstance;
    }

    static class ProviderHolderFields {
        static final Class<?> TYPE = ClassLookup.resolve(ProviderHolderFields.class, "android.app.ContentProviderHolder");
        static FieldRef<IInterface> provider;
        static FieldRef<ProviderInfo> info;
    }
}
