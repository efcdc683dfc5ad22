package ma.common;

/**
 * Cleans display text such as app labels.
 */
public class TextFormatter {

    /**
     * Turns no-break spaces into spaces, drops control characters and trims; null gives "".
     */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00A0') {
                sb.append(' ');
            } else if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }
}
