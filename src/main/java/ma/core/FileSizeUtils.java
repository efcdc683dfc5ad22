package ma.core;

import java.util.Locale;

/**
 * File sizes as text.
 */
public class FileSizeUtils {

    /**
     * A size in bytes given as decimal text, e.g. "12345"; defValue when it is no number.
     */
    public static long parseFileSize(String text, long defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Bytes in the largest fitting unit with one decimal, e.g. 2097152 gives "2.0MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
