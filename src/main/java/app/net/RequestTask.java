/*
 * execute loops over doRequest until an attempt ends with a status. Each attempt checks
 * cancellation and the allowed network, opens a connection, sends a Range header for a partial
 * file, and maps the response code to a completion, a retry or a failure. Retries and redirects
 * are counted in prefStore under "nf" and "rc". The redirect target is kept in info.redirectUrl
 * for the next attempt. complete sets info.statusCode before calling onComplete.
 */
package app.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * GET of info.url. With info.file set, the body is written to that file, and a file left by an
 * earlier attempt is resumed with a Range request. Otherwise the body (gzip or deflate honoured)
 * is handed to onComplete. 304 is passed on as the status with an empty body. IO errors, 503 and
 * redirects are tried again, at most four attempts in all.
 */
public class RequestTask extends DownloadTask {
    /**
     * Checked against the redirect count under "rc"; counts 0 to 4 are followed, so a sixth
     * redirect ends the task with 497.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Failures are counted under "nf"; with nf at 3, the next retryable failure ends the task with
     * 194 instead of sleeping.
     */
    private static final int MAX_RETRIES = 3;

    private final DownloadCallback callback;

    public RequestTask(Context context, DownloadInfo info, DownloadCallback callback) {
        super(context, info);
        this.callback = callback;
    }

    @Override
    protected void execute() {
        while (true) {
            try {
                doRequest();
                return;
            } catch (RetryException e) {
                int failures = prefStore.getInt("nf", 0);
                if (!info.retryable || failures >= MAX_RETRIES) {
                    complete(194, null);
                    return;
                }
                prefStore.putInt("nf", failures + 1);
                try {
                    Thread.sleep(e.getDelay());
                } catch (InterruptedException ignored) {
                }
            } catch (StatusException e) {
                // Non-retryable outcomes (cancel, disallowed network, HTTP errors, file errors)
                // end here with their status and no data.
                complete(e.getStatus(), null);
                return;
            }
        }
    }

    private void complete(int status, byte[] data) {
        info.statusCode = status;
        callback.onComplete(context, info, data);
    }

    private void doRequest() throws RetryException, StatusException {
        if (cancelled) {
            throw new StatusException(193, "cancelled");
        }
        if (!NetUtil.isNetworkAllowed(context, info.networkType)) {
            throw new StatusException(195, "no allow network");
        }

        HttpURLConnection connection = null;
        try {
            connection = openConnection(context, info, false);
            // Only downloads into an existing, non-empty file resume; a body request always starts
            // at 0.
            long startingPoint = info.file != null && info.file.exists() ? info.file.length() : 0;
            if (startingPoint > 0) {
                connection.setRequestProperty("Range", "bytes=" + startingPoint + "-");
            }

            int code = connection.getResponseCode();
            // Stored for every response, before the code is looked at, including errors.
            prefStore.putLong("tln", connection.getLastModified());
            if (info.headerNames != null && info.headerValues != null) {
                applyHeaders(connection, info.headerNames, info.headerValues);
            }

            switch (code) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    if (info.file != null) {
                        // A server that ignores Range answers 200, so the file is rewritten from
                        // 0; only a 206 appends. Example: a 1000-byte file and a 206 continue at
                        // byte 1000.
                        download(connection, code == HttpURLConnection.HTTP_PARTIAL ? startingPoint : 0);
                        complete(HttpURLConnection.HTTP_OK, null);
                    } else {
                        complete(HttpURLConnection.HTTP_OK, readBody(connection));
                    }
                    return;

                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    // An empty array rather than null, which keeps a 304 apart from a failure
                    // under the callback's null-on-failure rule.
                    complete(code, new byte[0]);
                    return;

                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                    // The resolved target goes to info.redirectUrl, and the retry below makes the
                    // next attempt. A bad or missing Location throws 497 first. Each redirect also
                    // uses up one of the retries counted under "nf" and waits the retry delay.
                    redirect(connection.getHeaderField("Location"));
                    throw new RetryException();

                case 416:
                    if (info.file != null) {
                        // A file as long as the whole resource ("bytes */<length>") is complete.
                        String range = connection.getHeaderField("Content-Range");
                        if (("bytes */" + startingPoint).equals(range)) {
                            complete(HttpURLConnection.HTTP_OK, null);
                            return;
                        }
                        // Otherwise the partial file does not fit the resource any more: start
                        // again from 0.
                        info.file.delete();
                        throw new RetryException();
                    }
                    throw new StatusException(code, "http error");

                case HttpURLConnection.HTTP_UNAVAILABLE:
                    throw new RetryException();

                default:
                    throw new StatusException(code, "http error");
            }
        } catch (IOException e) {
            // This also catches IOExceptions from download and readBody. For a file download, a
            // dropped connection keeps the partial file, and the next attempt resumes it.
            throw new RetryException();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void redirect(String location) throws StatusException {
        int redirects = prefStore.getInt("rc", 0);
        if (location == null || redirects >= MAX_REDIRECTS) {
            throw new StatusException(497, "redirect error");
        }
        try {
            String base = info.redirectUrl != null ? info.redirectUrl : info.url;
            // A relative Location resolves against the latest URL, so chained redirects each build
            // on the previous one; for example "/x" keeps the base's scheme and host and replaces
            // its path.
            info.redirectUrl = new URI(base).resolve(new URI(location)).toString();
        } catch (URISyntaxException e) {
            throw new StatusException(497, "redirect error");
        }
        prefStore.putInt("rc", redirects + 1);
    }

    private byte[] readBody(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            // contains also matches values such as "x-gzip"; any other encoding is read as is.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                inputStream = new InflaterInputStream(inputStream);
            }
            return StreamUtils.readAll(inputStream);
        } finally {
            IoUtils.close(inputStream);
        }
    }

    /**
     * Appends to the file from startingPoint (0 rewrites it). A read error keeps what was written
     * for the next attempt; a write error ends the task with 492.
     */
    private void download(HttpURLConnection connection, long startingPoint)
            throws IOException, StatusException {
        long length = connection.getContentLength();
        // For a 206, Content-Length counts only the remaining bytes, so the total adds
        // startingPoint: 1000 on disk plus 500 sent gives 1500. Without a length, the size falls
        // back to info.bodyLength.
        info.fileSize = length >= 0 ? startingPoint + length : info.bodyLength;
        callback.onStart(context, info, startingPoint);

        File parent = info.file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = connection.getInputStream();
            try {
                outputStream = new FileOutputStream(info.file, startingPoint > 0);
            } catch (IOException e) {
                throw new StatusException(492, "file error");
            }
            byte[] buffer = new byte[8192];
            long bytesSoFar = startingPoint;
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                // Checked after each read, so cancelling stops within one buffer; the file keeps
                // what was already written.
                if (cancelled) {
                    throw new StatusException(193, "cancelled");
                }
                try {
                    outputStream.write(buffer, 0, count);
                } catch (IOException e) {
                    throw new StatusException(492, "file error");
                }
                bytesSoFar += count;
                callback.onProgress(context, info, bytesSoFar);
            }
            // With a known length, a short body raises an IOException, which doRequest turns into
            // a retry that resumes from the written bytes. Without a length, any end of stream
            // counts as complete.
            if (length >= 0 && bytesSoFar < info.fileSize) {
                throw new IOException("connection closed early");
            }
        } finally {
            IoUtils.close(inputStream);
            IoUtils.close(outputStream);
        }
    }
}
