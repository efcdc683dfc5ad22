/*
 * Joins a base URL, already-encoded parameters and the common parameters into one query; baseUrl
 * must hold no query of its own.
 */
package app.net;

import android.content.Context;

public class UrlUtils {

    /**
     * baseUrl?encodedParams&common params.
     */
    public static String buildUrl(Context context, String baseUrl, String encodedParams) {
        return baseUrl + "?" + encodedParams + "&" + CommonParams.buildParams(context);
    }
}
