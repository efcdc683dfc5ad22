package app.net;

import java.util.regex.Pattern;

/**
 * An http(s) URL without a query or fragment, since the client appends its own query.
 */
public class Patterns {
    public static final Pattern downloadUrl = Pattern.compile("^https?://[^\\s?#]+$");
    public static final Pattern pattern = downloadUrl;
}
