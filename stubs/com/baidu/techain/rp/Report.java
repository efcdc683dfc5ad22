// Stand-in for the Baidu Techain SDK: the event report queue. Each event is appended, one JSON
// string per line, to the queue file in the app's files directory; no Techain server can be
// reached here, so the queue is never uploaded.
package com.baidu.techain.rp;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Report {
    private final File mQueue;

    private Report(Context context) {
        mQueue = new File(context.getApplicationContext().getFilesDir(), "techain_report_queue");
    }

    public static Report getInstance(Context context) {
        return new Report(context);
    }

    public void s(String event) {
        synchronized (Report.class) {
            try (OutputStream out = new FileOutputStream(mQueue, true)) {
                out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
    }
}
