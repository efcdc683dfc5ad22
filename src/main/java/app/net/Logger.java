/*
 * Sends debug and error messages to the Android log under one fixed tag, and only when
 * ServerConfig.debug is set; error level goes to Log.e and all others to Log.d. The Throwable
 * variants append a stack trace after a newline.
 */
package app.net;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {

    private static void log(int level, String msg) {
        if (level == Log.ERROR) {
            Log.e("DXL", msg);
        } else {
            Log.d("DXL", msg);
        }
    }

    public static void debug(String message) {
        if (ServerConfig.debug) {
            log(Log.DEBUG, message);
        }
    }

    public static void error(String message) {
        if (ServerConfig.debug) {
            log(Log.ERROR, message);
        }
    }

    public static void debug(String message, Throwable t) {
        if (ServerConfig.debug) {
            log(Log.DEBUG, message + "\n" + stackTraceToString(t));
        }
    }

    public static void error(String message, Throwable t) {
        if (ServerConfig.debug) {
            log(Log.ERROR, message + "\n" + stackTraceToString(t));
        }
    }


    private static String stackTraceToString(Throwable t) {
        if (t != null) {
            Throwable cause = t;
            // Walks the whole cause chain: an UnknownHostException anywhere in it drops the trace,
            // so an IOException caused by one logs only the message and a newline.
            while (cause != null) {
                if (cause instanceof UnknownHostException) return "";
                cause = cause.getCause();
            }

            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            t.printStackTrace(printer);
            return writer.toString();
        }

        return "";
    }
}
