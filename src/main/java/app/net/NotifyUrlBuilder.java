/*
 * Builds the notify request URI from the base URL plus /notify and encoded query parameters.
 */
package app.net;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;

public class NotifyUrlBuilder {

	public static URI buildUri(Context context, String baseUrl,
			HashMap<String, String> parameters) {
		URI uri = null;
		try {
			String url = UrlUtils.buildUrl(context, baseUrl,
					NetUtil.encodeParams(parameters, "UTF-8"));
			// Any failure in building or parsing the URL gives null, which makes checkNotify skip
			// the request and retry in four hours.
			uri = new URI(url.trim());
		} catch (Exception e) {
			if (ServerConfig.debug) {
				Logger.error(e.getMessage());
			}
		}
		return uri;
	}

	public static URI buildNotifyUri(Context context, String baseUrl) {
		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("fv", "2.0.4-mp");

		return buildUri(context, baseUrl + "/notify", parameters);
	}
}
