package app.net;

import android.app.Application;
import android.content.Context;

/**
 * Holds the one application Context of the process; get, getContext and getAppContext all return
 * it. LibFacade.init sets it from MainApplication.attachBaseContext.
 */
public class AppContextHolder {
    private static Context sContext;

    public static void init(Application application) {
        sContext = application;
    }

    public static Context get() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
