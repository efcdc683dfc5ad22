/*
 * Installs MyCrashHandler over a recording default handler and feeds it an exception with a cause.
 * It then checks that the crash report file holds a version line and the full trace, and that the
 * same Throwable reaches the recording handler.
 */
package com.baidu.multiaccount.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyCrashHandlerTest {

    /**
     * Captured when the test instance is built, before any handler is replaced, so tearDown can
     * put the process-wide default handler back for later tests.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void writesTheCrashReportThenForwardsToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A one-element array, because the lambda may only capture effectively final locals.
        final Throwable[] forwarded = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded[0] = e);

        MyCrashHandler.setupDefaultHandler(app);
        IllegalStateException crash = new IllegalStateException("boom", new NullPointerException("root"));
        // Called directly instead of throwing, so the test thread survives the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File trace = new File(Constants.APP_PATH + "logs/crash.trace");
        assertTrue(trace.isFile());
        String text = new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("App Version:"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text, text.contains("Caused by: java.lang.NullPointerException: root"));
        assertSame(crash, forwarded[0]);
    }
}
