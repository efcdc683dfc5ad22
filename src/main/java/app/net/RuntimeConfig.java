package app.net;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.io.FileInputStream;

import ma.net.ServiceBridge;

/**
 * The role of the current process, taken from the process name the manifest gives each component:
 * 1 engine core ("&lt;pkg&gt;:core"), 2 main UI (the package name), 3 clone slot ("&lt;pkg&gt;:pN",
 * N = 0..49), 4 push channel ("&lt;pkg&gt;:channel"), -1 any other. Engine services are addressed by
 * the role of the process that hosts them; the role is also the id the service bridge compares
 * with (currentUserId).
 */
public class RuntimeConfig {
    private static Application sApplication;
    private static ServiceBridge sBridge;

    public static void init(Application application, ServiceBridge bridge) {
        sApplication = application;
        sBridge = bridge;
    }

    /**
     * The service bridge the process was started with.
     */
    public static ServiceBridge getServiceBridge() {
        return sBridge;
    }

    public static Context getContext() {
        return sApplication != null ? sApplication : AppContextHolder.getContext();
    }

    /**
     * Application.getProcessName from API 28, /proc/self/cmdline below.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static int getMode() {
        String processName = getProcessName();
        String packageName = getContext().getPackageName();
        if (processName == null) {
            return -1;
        }
        if (processName.equals(packageName)) {
            return 2;
        }
        if (!processName.startsWith(packageName + ":")) {
            return -1;
        }
        String suffix = processName.substring(packageName.length() + 1);
        if (suffix.equals("core")) {
            return 1;
        }
        if (suffix.equals("channel")) {
            return 4;
        }
        if (suffix.matches("p(0|[1-9]|[1-4][0-9])")) {
            return 3;
        }
        return -1;
    }

    public static int currentUserId() {
        return getMode();
    }

    public static boolean isHostProcess() {
        return getMode() == 2;
    }

    public static boolean isVirtualProcess() {
        return getMode() == 3;
    }

    /**
     * The UI process hooks only activity and package calls.
     */
    public static boolean shouldHookCoreOnly() {
        return isHostProcess();
    }

    public static boolean shouldHookAll() {
        return isVirtualProcess();
    }

    /**
     * Kept only by the process of that role.
     */
    public static void register(int role, String name, Class<? extends Binder> creator) {
        sBridge.registerService(role, name, creator);
    }

    /**
     * Null when the service is unknown or its process cannot be reached.
     */
    public static IBinder getServiceBinder(int role, String name) {
        return sBridge.getService(role, name);
    }
}
