/*
 * Turns a throwable into a JSON object with the app's package name, the exception class name and
 * the full stack trace text. It reports this under the crash event name through EventReporter2 and
 * flushes at once.
 */
package ma.lib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.net.EventReporter2;

/**
 * Records uncaught exceptions as "crash" events of the statistics library and starts their
 * upload.
 */
public class ExceptionReporter {
    private static final String EVENT_CRASH = "crash";

    private static ExceptionReporter sInstance;

    private final Context mContext;

    private ExceptionReporter(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance; only the
     * application context is kept.
     */
    public static synchronized ExceptionReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExceptionReporter(context.getApplicationContext());
        }
        return sInstance;
    }

    public void report(Throwable throwable) {
        StringWriter trace = new StringWriter();
        PrintWriter writer = new PrintWriter(trace);
        throwable.printStackTrace(writer);
        writer.flush();
        JSONObject data = new JSONObject();
        try {
            data.put("pkg", mContext.getPackageName());
            data.put("type", throwable.getClass().getName());
            data.put("trace", trace.toString());
        } catch (JSONException e) {
            // A JSON failure drops the report without sending anything.
            return;
        }
        EventReporter2.report(EVENT_CRASH, data);
        // Flushing right after the report starts the upload at once, without waiting for a later
        // batch.
        EventReporter2.flush();
    }
}
