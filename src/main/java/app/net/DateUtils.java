/*
 * Formats and parses HTTP dates. Each call makes a new SimpleDateFormat because that class is not
 * thread-safe; Locale.US keeps day and month names in English, and GMT fixes the zone.
 */
package app.net;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP dates (RFC 1123, GMT).
 */
public class DateUtils {
    private static final String PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String formatDate(Date date) {
        return newFormat().format(date);
    }

    public static Date parseDate(String value) throws ParseException {
        return newFormat().parse(value);
    }
}
