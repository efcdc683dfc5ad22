/*
 * Handles uncaught exceptions for the whole process once setupDefaultHandler installs it. On a
 * crash it first reports the throwable through ExceptionReporter. Then it writes a log of
 * environment, memory, stack trace and open-file count to external storage, and dumps the heap if
 * the deepest cause is an OutOfMemoryError. Finally it passes the original throwable to the
 * handler that was the default before this one. Each of the first two stages has its own catch, so
 * a failure in one still lets the later steps run. Uptime in the log is measured from
 * construction.
 */
package com.baidu.multiaccount.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import ma.lib.ExceptionReporter;
import ma.lib.IoUtils;
import ma.lib.MemoryUtils;
import app.net.RuntimeConfig;
import ma.lib.StorageUtils;
import ma.lib.SystemUtils;
import app.net.TokenUtil;

/**
 * Uncaught exception handler
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyCrashHandler";

    private static final boolean DEBUG = false;

    private static final String EXTERNAL_PATH_LOGS =
            Constants.APP_PATH + "logs/";
    private static final String CRASH_LOG_FILENAME = "crash.trace";
    private static final String CRASH_HPROF_FILENAME = "crash.hprof";
    private static final String OPEN_FILES_INFO_FIELNAME = "of.trace";

    // If open files count reach the limit, then write the open files info to the disk.
    private static final int OF_LIMIT = 600;

    /**
     * The application context is kept, so the handler does not hold the context it was given.
     */
    private final Context mAppContext;
    private final long mStartTime;

    // Streams closed before the crash log is written
    private FileOutputStream[] mOpenFilesStubs = new FileOutputStream[10];

    /**
     * Field initializers run during construction, before setupDefaultHandler replaces the default,
     * so this holds the previous handler. Calling setupDefaultHandler twice chains the new
     * instance to the old one.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    private MyCrashHandler(Context context) {
        mAppContext = context.getApplicationContext();
        mStartTime = SystemClock.elapsedRealtime();
    }

    public static void setupDefaultHandler(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Throwable reported = throwable;
            Throwable exception = getRootCause(throwable);
            // Only a NullPointerException root cause is rewritten; other crashes are reported as
            // thrown.
            if (null != exception && exception instanceof NullPointerException) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter writer = new PrintWriter(baos);
                throwable.printStackTrace(writer);
                writer.flush();
                final String pn = RuntimeConfig.getProcessName();
                final String tn = thread.getName();
                final String msg = new String(baos.toByteArray());
                final StackTraceElement[] stacks = exception.getStackTrace();
                // With fewer than three frames the root trace says little. The report becomes a
                // new NullPointerException whose message carries the process name, the thread name
                // and the full printed trace of the outer throwable, and it keeps the root's
                // frames.
                if ((stacks != null) && (stacks.length < 3)) {
                    reported = new NullPointerException("pn:" + pn + ", tn:" + tn + ", msg:" + msg);
                    reported.setStackTrace(stacks);
                }
            }
            // The original throwable is reported, not its root cause; a null pointer with a short
            // trace is reported with its process, thread and whole trace.
            ExceptionReporter.getInstance(mAppContext).report(reported);
        } catch (Throwable t) {
        }

        // Runs even if reporting failed, since the catch above swallows everything.
        try {
            dumpCrashToSD(throwable);
        } catch (Throwable t) {
        }

        // The original throwable, not the rewritten one, reaches the previous handler; with none
        // set the method just returns.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void dumpCrashToSD(Throwable ex) {
        // Nothing is written when external storage is not mounted, and the heap dump is skipped
        // too.
        if (!StorageUtils.isExternalStorageMounted()) {
            return;
        }

        for (FileOutputStream fileStub : mOpenFilesStubs) {
            IoUtils.closeQuietly(fileStub);
        }

        // FileWriter truncates, so the file holds only the latest crash.
        File crashLogFile = IoUtils.createFile(EXTERNAL_PATH_LOGS, CRASH_LOG_FILENAME);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(crashLogFile)));
            printEnvironmentInfo(writer);
            writer.println();
            ex.printStackTrace(writer);
            writer.println();
            // The descriptor list is read while the log file is open, so the count includes that
            // file's own descriptor.
            printOpenedFilesInfo(writer, getOpenedFiles());
        } catch (Exception e1) {
        } finally {
            IoUtils.closeQuietly(writer);
        }

        // Because the cause chain is walked, a RuntimeException wrapping an OutOfMemoryError still
        // triggers the heap dump.
        Throwable rootCause = getRootCause(ex);
        if (rootCause instanceof OutOfMemoryError) {
            File dumpFile = IoUtils.createFile(EXTERNAL_PATH_LOGS, CRASH_HPROF_FILENAME);
            try {
                Debug.dumpHprofData(dumpFile.getAbsolutePath());
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Follows getCause until it is null and returns the last throwable; a throwable without a
     * cause returns itself.
     */
    private Throwable getRootCause(Throwable ex) {
        Throwable rootCause = ex;
        for (Throwable cause = rootCause.getCause(); cause != null;) {
            rootCause = cause;
            cause = cause.getCause();
        }
        return rootCause;
    }

    /**
     * A null list means the fd directory could not be listed; then "of: null" is printed.
     */
    private static void printOpenedFilesInfo(PrintWriter writer, File[] list) {
        if (list == null) {
            writer.println("of: null");
            return;
        }
        writer.println("of: " + list.length);

        // E.g. 599 descriptors print only the count. At 600 each entry prints its name and
        // canonical path, which for an fd link is the file it points at.
        if (list.length >= OF_LIMIT) {
            for (File file : list) {
                writer.print(file.getName() + ':');
                try {
                    writer.print(file.getCanonicalPath());
                } catch (IOException e) {
                    // Ignore
                }
                writer.println();
            }
        }
    }

    private static File[] getOpenedFiles() {
        int pid = Process.myPid();
        // Each entry of /proc/<pid>/fd is one open file descriptor of this process.
        File outputFile = new File("/proc/" + pid + "/fd");

        return outputFile.listFiles();
    }

    @SuppressWarnings("deprecation")
    private void printEnvironmentInfo(PrintWriter writer) {
        writer.print("App Version: ");
        writer.print(GlobalStateReader.getVersionName(mAppContext, null));
        writer.print('_');
        writer.println(GlobalStateReader.getVersionCode(mAppContext, 0));

        writer.print("OS Version: ");
        writer.print(Build.VERSION.RELEASE);
        writer.print("_");
        writer.println(Build.VERSION.SDK_INT);

        writer.print("Vendor: ");
        writer.println(Build.MANUFACTURER);

        writer.print("Model: ");
        writer.println(Build.MODEL);

        writer.print("CPU ABI: ");
        writer.println(Build.CPU_ABI);

        writer.print("Sys mem: ");
        final int[] memory = MemoryUtils.getSystemMemory();
        writer.print(memory[0]);
        writer.print(", ");
        writer.println(memory[1]);

        writer.print("Data space: ");
        // Converts bytes to MiB, since 1048576 = 1024 * 1024.
        writer.print(StorageUtils.getAvailableDataSize() / 1048576L);
        writer.print(", ");
        writer.println(StorageUtils.getTotalDataSize() / 1048576L);

        final ActivityManager am = SystemUtils.getActivityManager(mAppContext);
        if (am != null) {
            writer.print("MemoryClass: ");
            writer.println(am.getMemoryClass());
        }

        writer.print("Debug.NativeHeapAllocated: ");
        writer.println(Debug.getNativeHeapAllocatedSize());

        writer.print("Debug.NativeHeapFree: ");
        writer.println(Debug.getNativeHeapFreeSize());

        writer.print("Debug.NativeHeapSize: ");
        writer.println(Debug.getNativeHeapSize());

        final Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        writer.print("Debug.MemInfo.dalvikPss: ");
        writer.println(mi.dalvikPss);
        writer.print("Debug.MemInfo.dalvikPrivateDirty: ");
        writer.println(mi.dalvikPrivateDirty);
        writer.print("Debug.MemInfo.dalvikSharedDirty: ");
        writer.println(mi.dalvikSharedDirty);
        writer.print("Debug.MemInfo.nativePss: ");
        writer.println(mi.nativePss);
        writer.print("Debug.MemInfo.nativePrivateDirty: ");
        writer.println(mi.nativePrivateDirty);
        writer.print("Debug.MemInfo.nativeSharedDirty: ");
        writer.println(mi.nativeSharedDirty);
        writer.print("Debug.MemInfo.otherPss: ");
        writer.println(mi.otherPss);
        writer.print("Debug.MemInfo.otherPrivateDirty: ");
        writer.println(mi.otherPrivateDirty);
        writer.print("Debug.MemInfo.otherSharedDirty: ");
        writer.println(mi.otherSharedDirty);
        writer.print("Debug.MemInfo.totalPss: ");
        writer.println(mi.getTotalPss());
        writer.print("Debug.MemInfo.totalPrivateDirty: ");
        writer.println(mi.getTotalPrivateDirty());
        writer.print("Debug.MemInfo.totalSharedDirty: ");
        writer.println(mi.getTotalSharedDirty());

        final String process = RuntimeConfig.getProcessName();
        writer.println("Process: " + process);

        writer.println("tk: " + TokenUtil.getToken(mAppContext));

        // Time since this handler was constructed.
        writer.println("tm: " + getTimeString(SystemClock.elapsedRealtime() - mStartTime));
    }

    private static String getTimeString(long elapsedTime) {
        long h = 0;
        long m = 0;
        long s = 0;

        // E.g. 3725500 ms gives sc 3725, so m 62 and s 5; m then splits into h 1 and m 2, printing
        // "1h2m5s".
        long sc = elapsedTime / 1000;
        if (sc >= 60) {
            m = sc / 60;
            s = sc % 60;
        } else {
            s = sc;
        }
        if (m >= 60) {
            h = m / 60;
            m = m % 60;
        }
        return h + "h" + m + "m" + s + "s";
    }

    public static void makeOutOfMemoryError() {
        // buffer type for simulating OutOfMemory; nothing is allocated here
        class TestBuffer {
            Byte[] innerBuffer = new Byte[1024 * 1024];
        }
    }

    /**
     * Wraps the nested exception, so getRootCause yields the inner "this is a test exception"
     * rather than the wrapper.
     */
    public static void makeCrash() {
        try {
            throwCrashNested();
        }catch(Exception e) {
            throw new RuntimeException("exception found",e);
        }
    }

    private static void throwCrashNested() {
        throw new RuntimeException("this is a test exception");
    }
}
