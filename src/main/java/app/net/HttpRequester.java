/*
 * Sends a request through RequestManager and hands the reply to a callback as JSON plus a modified
 * time. A positive modifiedTime is sent as If-Modified-Since, and Last-Modified is named as a
 * response header to collect into the map passed alongside, which onComplete reads. A 200 reply
 * with data yields the parsed JSON and the server's time; anything else yields null and the time
 * the request was sent with.
 */
package app.net;

import android.content.Context;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequester {
	public static String ifModifiedSinceHeader = "If-Modified-Since";
	public static String lastModifiedHeader = "Last-Modified";

	public static void fetch(Context context, int requestType, URI uri,
			long modifiedTime, ResponseCallback callback) {
		Map<String, String> requestHeaders = null;
		// Zero or less sends no request headers at all, so the request is not conditional.
		if (modifiedTime > 0) {
			requestHeaders = new HashMap<String, String>();
			requestHeaders.put(ifModifiedSinceHeader,
					DateUtils.formatDate(new Date(modifiedTime)));
			if (ServerConfig.debug)
				Logger.debug( " add lastModify time " + DateUtils.formatDate(new Date(modifiedTime)));
		}

		List<String> responseHeaderNames = new ArrayList<String>();
		responseHeaderNames.add(lastModifiedHeader);

		Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();

		// Start and progress events are ignored; only completion produces a callback.
		DownloadCallback requestCallback = new DownloadCallback() {
			@Override
			public void onStart(Context context, DownloadInfo downloadInfo,
					long total) {
			}

			@Override
			public void onProgress(Context context,
					DownloadInfo downloadInfo, long fnished) {
			}

			@Override
			public void onComplete(Context context,
					DownloadInfo downloadInfo, byte[] data) {
				JSONObject responseJSON = null;
				// This request's own time: any other status, 304 included, or null data gives a
				// null response with the modifiedTime the request was sent with.
				long lastModified = modifiedTime;
				if (downloadInfo.statusCode == 200 && data != null) {
					try {
						// A failed parse leads to a call with null; a callback that throws has
						// had its answer already.
						lastModified = parseLastModified(responseHeaders);
						responseJSON = JsonUtils.parseJson(data);
						callback.onResponse(responseJSON,lastModified);
					} catch (Exception e) {
						if (ServerConfig.debug) {
							e.printStackTrace();
						}
						// If the header parsed but the JSON did not, lastModified already holds
						// the server's time; if the header failed, it still holds the request's
						// time.
						if (responseJSON == null) {
							callback.onResponse(null,lastModified);
						}
					} 
				} else {
					callback.onResponse(null,lastModified);
				}
			}
		};

		RequestManager.getInstance().enqueueRequest(context, requestType,
				uri.toString(), responseHeaderNames, responseHeaders,
				requestHeaders, requestCallback);
	}

	private static long parseLastModified(
			Map<String, List<String>> headData) throws ParseException {
		// Only the first value counts; with no such header the result is 0, so a 200 reply without
		// it reports 0.
		List<String> lastModifiedValues = headData.get(lastModifiedHeader);
		if (lastModifiedValues != null) {
			String lastModifiedStr = lastModifiedValues.get(0);
			return DateUtils.parseDate(lastModifiedStr).getTime();
		}

		return 0;
	}

	public interface ResponseCallback {
		public void onResponse(JSONObject response, long modifiedTime);
	}
}
