package app.hook;

import android.os.Binder;

public class CallerUtils {

    /**
     * The pid of the process whose binder call is being handled, else this process.
     */
    public static int getCallingPid() {
        return Binder.getCallingPid();
    }
}
