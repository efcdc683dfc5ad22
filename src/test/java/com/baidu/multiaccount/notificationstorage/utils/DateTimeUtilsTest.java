/*
 * Checks the three label forms that DateTimeUtils.getFormatTime produces, comparing each with the
 * platform's own formatters. Times from today show only the locale time, times from yesterday are
 * prefixed with "Yesterday", and older times show month and day followed by the time.
 */
package com.baidu.multiaccount.notificationstorage.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void timeLabelsTodayYesterdayAndOlder() {
        // Midnight at the start of today in the default time zone is the boundary that all three
        // cases are measured from.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        // One hour before midnight falls on yesterday, while 30 hours before falls on the day
        // before yesterday and so takes the dated form.
        long yesterday = start - DateUtils.HOUR_IN_MILLIS;
        long older = start - 30 * DateUtils.HOUR_IN_MILLIS;

        // One second past midnight keeps the today case off the boundary itself.
        assertEquals(DateFormat.getTimeFormat(app).format(start + 1000),
                DateTimeUtils.getFormatTime(app, start + 1000));
        assertEquals("Yesterday " + DateFormat.getTimeFormat(app).format(yesterday),
                DateTimeUtils.getFormatTime(app, yesterday));
        assertEquals(DateFormat.format("MM-dd", older) + " " + DateFormat.getTimeFormat(app).format(older),
                DateTimeUtils.getFormatTime(app, older));
    }
}
