/*
 * Sends one HTTP POST body and reports the outcome to a DownloadCallback, retrying transient
 * failures. execute resets a failure counter and loops on doPost. doPost checks the network, opens
 * a connection, writes the body and maps the response to an internal code: 1 means success, 7
 * means retry, and any other code becomes a StatusException. Redirect and failure counts are kept
 * in prefStore between attempts.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class PostTask extends Task {
    private final DownloadCallback listener;
    private final DownloadInfo requestInfo;
    private final Context context;
    private final byte[] body;

    /**
     * Records the body size on the shared info before anything is sent. body must not be null,
     * because its length is read here.
     */
    PostTask(Context context, byte[] body, DownloadInfo info, DownloadCallback listener) {
        super(context, info);
        this.context = context;
        requestInfo = info;
        requestInfo.bodyLength = body.length;
        this.listener = listener;
        this.body = body;
    }

    /**
     * Turns one attempt into exceptions. A network that is not allowed gives status 195. Code 7 or
     * an IOException becomes a RetryException, and any other code except 1 becomes a
     * StatusException carrying that code. For example, a 404 maps through handleErrorCode to 9, so
     * the caller sees status 9.
     */
    private void doPost(DownloadInfo info, byte[] body, DownloadCallback listener)
            throws StatusException, RetryException {
        if (!NetUtil.isNetworkAllowed(context, info.networkType)) {
            throw new StatusException(195, "no allow network");
        }

        int code;
        HttpURLConnection connection = null;

        try {
            connection = openConnection(context, info, true);
            writeBody(connection, body);
            code = handleResponse(connection, info, listener);

            if (code == 7) {
                throw new RetryException();
            }
        } catch (IOException e) {
            throw new RetryException();
        } finally {
            // Disconnects on every path, including retries and status failures, so each attempt's
            // connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (code != 1) {
            throw new StatusException(code, "post error");
        }
    }

    /**
     * Any failure while opening or writing the output stream, not only an IOException, is reported
     * as status 9 rather than retried. The stream is closed in either case.
     */
    private void writeBody(HttpURLConnection connection, byte[] body)
            throws IOException, StatusException {
        DataOutputStream outputStream = null;
        try {
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(body);
            outputStream.flush();
        } catch (Throwable t) {
            throw new StatusException(9, "sendPost error");
        } finally {
            IoUtils.close(outputStream);
        }
    }

    /**
     * Maps the HTTP status to an internal code. 200 and 206 read the body, 301, 302, 303 and 307
     * follow redirects, 416 and some 412s mark a header error, 503 asks for a retry, and every
     * other status gives 9.
     */
    private int handleResponse(HttpURLConnection connection, DownloadInfo info,
                               DownloadCallback listener) throws IOException {
        int responseCode = connection.getResponseCode();
        // Stored under tln before the status is examined, so it is saved for every response, error
        // responses included.
        prefStore.putLong("tln", connection.getLastModified());

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
                return readResponse(connection, info, listener);

            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
                return handleRedirect(connection, info);

            case 416:
                return handleHeaderError(info);

            case HttpURLConnection.HTTP_PRECON_FAILED:
                // 412 only counts as a header error while a "het" value is stored
                if (TextUtils.isEmpty(prefStore.getString("het"))) {
                    return handleErrorCode(responseCode);
                }
                return handleHeaderError(info);

            case HttpURLConnection.HTTP_UNAVAILABLE:
                return handleUnavailable(connection);

            default:
                return handleErrorCode(responseCode);
        }
    }

    /**
     * Reads the whole body into memory, unwrapping gzip or deflate according to the
     * Content-Encoding header. A missing stream or a read error returns 7, so the attempt is
     * retried.
     */
    private int readResponse(HttpURLConnection connection, DownloadInfo info,
                             DownloadCallback listener) {
        if (info.headerNames != null && info.headerValues != null) {
            applyHeaders(connection, info.headerNames, info.headerValues);
        }

        InputStream inputStream = null;
        String contentEncoding = connection.getContentEncoding();
        byte[] response;

        try {
            inputStream = connection.getInputStream();
            if (inputStream == null) {
                return 7;
            }

            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                inputStream = new InflaterInputStream(inputStream);
            }

            response = StreamUtils.readAll(inputStream);
        } catch (IOException e) {
            return 7;
        } finally {
            IoUtils.close(inputStream);
        }

        // Reached only after the full body has been read. The status is set to 200 even for a 206
        // response.
        info.statusCode = HttpURLConnection.HTTP_OK;
        listener.onComplete(context, info, response);

        // Removes the entry keyed by the MD5 of the URL once the post has succeeded.
        prefStore.remove(HashUtils.md5(info.url));
        return 1;
    }

    private int handleRedirect(HttpURLConnection connection, DownloadInfo info) {
        int maxRedirects = 5;
        // Five redirects are followed; the sixth returns 8.
        int redirectCount = prefStore.getInt("rc", 0);

        if (redirectCount >= maxRedirects) {
            return 8;
        }

        String location = connection.getHeaderField("Location");
        if (location != null) {
            if (ServerConfig.debug) {
                Logger.debug("Location :" + location);
            }

            try {
                URI baseUri = new URI(requestInfo.url);
                URI redirectUri = new URI(location);
                location = baseUri.resolve(redirectUri).toString();
                info.redirectUrl = location;
            } catch (URISyntaxException e) {
                if (ServerConfig.debug) {
                    Logger.error("Couldn't resolve redirect URI " + location +
                            " for " + requestInfo.url);
                }
                info.redirectUrl = null;
                // A malformed URI clears redirectUrl and ends with 9 instead of a retry.
                return 9;
            }
            redirectCount++;
            prefStore.putInt("rc", redirectCount);
        }
        return 7;
    }

    private int handleHeaderError(DownloadInfo info) {
        prefStore.putString("het", "");
        return 7;
    }

    private int handleErrorCode(int responseCode) {
        return 9;
    }

    private int handleUnavailable(HttpURLConnection connection) {
        return 7;
    }

    @Override
    protected void execute() {
        // Resetting nf to 0 gives each execute call a fresh retry budget. The count is kept in
        // prefStore across attempts.
        prefStore.putInt("nf", 0);

        // Retry up to 3 times, sleeping for the delay carried by the retry exception
        while (true) {
            try {
                doPost(requestInfo, body, listener);
                return;
            } catch (RetryException e) {
                // Failure counts 0, 1 and 2 each lead to a sleep and another attempt, so at most
                // four attempts run before status 194 is reported.
                int failures = prefStore.getInt("nf", 3);
                if (failures < 3) {
                    int delay = e.getDelay();
                    failures++;
                    prefStore.putInt("nf", failures);

                    try {
                        // An interrupt only cuts the sleep short, and the loop still retries.
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    // The last failure ends the post with 194, as a request's does.
                    requestInfo.statusCode = 194;
                    listener.onComplete(context, requestInfo, null);
                    return;
                }
            } catch (StatusException e) {
                // A failure that is not retried passes its status straight to the listener with a
                // null response.
                requestInfo.statusCode = e.getStatus();
                listener.onComplete(context, requestInfo, null);
                return;
            }
        }
    }
}
