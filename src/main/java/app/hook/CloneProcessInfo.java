package app.hook;

import android.app.Application;
import android.os.Bundle;

import java.util.List;

import ma.engine.EngineEnvironment;

/**
 * What a slot process knows of the clone it runs: its package and, once the clone is loaded, its
 * Application.
 */
public class CloneProcessInfo {
    private static final CloneProcessInfo sInstance = new CloneProcessInfo();

    public static CloneProcessInfo getInstance() {
        return sInstance;
    }

    /**
     * The clone's package, null outside a clone process.
     */
    public String getPackageName() {
        Bundle config = EngineEnvironment.getInstance().getStartupConfig();
        return config != null ? config.getString("_MA_e_pkgname_") : null;
    }

    /**
     * Null until the clone's Application has been created in this process.
     */
    public Application getApplication() {
        String packageName = getPackageName();
        List<Application> applications = ActivityThreadFields.mAllApplications.access(PackageEnv.getActivityThread());
        if (packageName != null && applications != null) {
            for (Application application : applications) {
                if (packageName.equals(application.getPackageName())) {
                    return application;
                }
            }
        }
        return null;
    }

    /**
     * The handler the clone (or the host before it) set for the process.
     */
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    static class ActivityThreadFields {
        static final Class<?> TYPE = ClassLookup.resolve(ActivityThreadFields.class, "android.app.ActivityThread");
        static FieldRef<List<Application>> mAllApplications;
    }
}
