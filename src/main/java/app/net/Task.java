/*
 * Base for one request that a thread runs: run only delegates to execute, which each subclass
 * supplies. Subclasses build their HttpURLConnection through openConnection, which targets the
 * redirect URL once one is stored in the DownloadInfo and turns off automatic redirects, so
 * redirects reach the subclass. applyHeaders copies chosen response headers into a map. Store is a
 * per-task in-memory map for attempt state, synchronized per call and lost with the task.
 */
package app.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request run on a RequestManager thread. prefStore keeps the state of its attempts
 * (failures "nf", redirects "rc", header state "het", last modified "tln").
 */
public abstract class Task implements Runnable {
    /**
     * Used for both the connect and each read, in milliseconds (20 s).
     */
    private static final int TIMEOUT = 20 * 1000;

    protected final Context context;
    protected final DownloadInfo info;
    protected final Store prefStore = new Store();

    protected Task(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        execute();
    }

    protected abstract void execute();

    /**
     * Opens info.redirectUrl when set, else info.url, with the request headers. Redirects are
     * left to the task. A request with no file asks for a compressed body.
     */
    protected HttpURLConnection openConnection(Context context, DownloadInfo info, boolean isPost)
            throws IOException {
        // Once info.redirectUrl is set, later attempts go straight there instead of the original
        // url.
        String target = info.redirectUrl != null ? info.redirectUrl : info.url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        // Without this, HttpURLConnection would follow redirects itself and the 3xx response would
        // never reach the task.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        // Only requests read into memory ask for gzip or deflate here; a file download sends no
        // Accept-Encoding unless info.headers adds one.
        if (info.file == null) {
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        }
        // Applied after the defaults, so an entry here replaces the Accept-Encoding set above.
        if (info.headers != null) {
            for (Map.Entry<String, String> header : info.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (isPost) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // bodyLength is cast to int, so it must fit in an int, and exactly that many bytes
            // must then be written to the body.
            connection.setFixedLengthStreamingMode((int) info.bodyLength);
        }
        return connection;
    }

    /**
     * Copies the named response headers that are present into values.
     */
    protected void applyHeaders(HttpURLConnection connection, List<String> names,
                                Map<String, List<String>> values) {
        for (String name : names) {
            // Gives one value per name; a name that is absent leaves any entry already in values
            // unchanged.
            String value = connection.getHeaderField(name);
            if (value != null) {
                List<String> list = new ArrayList<String>();
                list.add(value);
                values.put(name, list);
            }
        }
    }

    /**
     * Values are stored boxed and read back by type: after putLong("tln", 5L), getInt("tln", 0)
     * returns 0 because the value is a Long, not an Integer.
     */
    protected static class Store {
        private final Map<String, Object> values = new HashMap<String, Object>();

        public synchronized int getInt(String key, int defaultValue) {
            Object value = values.get(key);
            return value instanceof Integer ? (Integer) value : defaultValue;
        }

        public synchronized void putInt(String key, int value) {
            values.put(key, value);
        }

        public synchronized String getString(String key) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : null;
        }

        public synchronized void putString(String key, String value) {
            values.put(key, value);
        }

        public synchronized void putLong(String key, long value) {
            values.put(key, value);
        }

        public synchronized void remove(String key) {
            values.remove(key);
        }
    }
}
