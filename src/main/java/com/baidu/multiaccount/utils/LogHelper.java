/*
 * Sends every message to the Android log under the fixed tag MultiAccount, with the caller's tag
 * bracketed in front, so d("Foo", "hi") logs "[Foo] hi". The Throwable variants append the full
 * stack trace text.
 */
package com.baidu.multiaccount.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper {
    public static final String TAG = "MultiAccount";

    public static void d(String tag, String msg) {
        Log.d(TAG, getLogMsg(tag, msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, getLogMsg(tag, msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(TAG, getLogMsg(tag, msg + " Exception: " + getExceptionMsg(tr)));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, getLogMsg(tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG, getLogMsg(tag, msg + " Exception: " + getExceptionMsg(tr)));
    }

    private static String getLogMsg(String tag, String msg) {
        return '[' + tag + "] " + msg;
    }

    private static String getExceptionMsg(Throwable tr) {
        StringWriter sr = new StringWriter(1024);
        PrintWriter pw = new PrintWriter(sr);
        // tr must be non-null.
        tr.printStackTrace(pw);
        // Closing flushes the writer into sr before sr is read.
        pw.close();
        return  sr.toString();
    }
}
