/*
 * Tests the request manager and the requester against a local TestServer. Each test registers a
 * responder per path, makes a request through the code under test, then checks the returned status
 * or callback and the requests the server recorded. Responders get an index with each call, which
 * lets /new answer 503 when the index is 0 and 200 afterwards. setUp starts a new server and
 * resets RequestManager's instance field, and tearDown stops the server.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Rules of the HTTP layer: redirects, 304, retry on 503, compressed bodies, resumed downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        TestServer.reset(RequestManager.class, "instance");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postFollowsRedirectAndRetriesUnavailable() throws Exception {
        server.on("/old", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                TestServer.send(exchange, 302, null, "Location", "/new");
            }
        });
        server.on("/new", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                TestServer.send(exchange, index == 0 ? 503 : 200, "ok".getBytes());
            }
        });

        // The 302 to /new keeps POST and its body. The first /new answer is 503 and is retried, so
        // three requests end with 200.
        int status = RequestManager.getInstance().postSync(app, 1, server.url("/old"),
                "body".getBytes(), null, "test");

        assertEquals(200, status);
        List<TestServer.Request> requests = server.await(3);
        assertEquals(3, requests.size());
        assertEquals("/old", requests.get(0).path);
        for (TestServer.Request request : requests) {
            assertEquals("POST", request.method);
            assertEquals("body", new String(request.body));
        }
        assertEquals("/new", requests.get(2).path);
    }

    @Test
    public void postEndsWithStatusWhenRetriesRunOut() throws Exception {
        server.on("/busy", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                TestServer.send(exchange, 503, null);
            }
        });

        // Every answer is 503. After four requests the call returns the code asserted below, not
        // the server's 503.
        int status = RequestManager.getInstance().postSync(app, 1, server.url("/busy"),
                "body".getBytes(), null, "test");

        assertEquals(194, status);
        assertEquals(4, server.requests.size());
    }

    /**
     * Holds at most one response; a second onResponse would make add throw because the queue is
     * full.
     */
    private static class Result implements HttpRequester.ResponseCallback {
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(1);

        @Override
        public void onResponse(JSONObject response, long modifiedTime) {
            results.add(new Object[] {response, modifiedTime});
        }

        /**
         * Waits up to 20 s and returns the response object and the modified time as a pair.
         */
        Object[] take() throws InterruptedException {
            Object[] result = results.poll(20, TimeUnit.SECONDS);
            assertTrue("no response", result != null);
            return result;
        }
    }

    @Test
    public void fetchReadsGzipBodyAndPassesNotModified() throws Exception {
        final String lastModified = "Tue, 15 Nov 1994 08:12:31 GMT";
        server.on("/data", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                // Any conditional request gets 304. Otherwise the body is gzip-compressed JSON
                // sent with Content-Encoding and Last-Modified headers.
                if (exchange.getRequestHeaders().getFirst("If-Modified-Since") != null) {
                    TestServer.send(exchange, 304, null);
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                OutputStream gzip = new GZIPOutputStream(bytes);
                gzip.write("{\"total\":7}".getBytes("UTF-8"));
                gzip.close();
                TestServer.send(exchange, 200, bytes.toByteArray(),
                        "Content-Encoding", "gzip", "Last-Modified", lastModified);
            }
        });

        Result fresh = new Result();
        // With a time of 0 the server sees no If-Modified-Since, so it answers 200 and the
        // requester decodes the gzip body to JSON.
        HttpRequester.fetch(app, 1, new URI(server.url("/data")), 0, fresh);
        Object[] result = fresh.take();
        assertEquals(7, ((JSONObject) result[0]).getInt("total"));
        long modified = (Long) result[1];
        // The reported time is the Last-Modified header parsed to milliseconds.
        assertEquals(DateUtils.parseDate(lastModified).getTime(), modified);

        Result cached = new Result();
        // Passing that time back sends it as If-Modified-Since; the 304 reaches the callback as a
        // null object.
        HttpRequester.fetch(app, 1, new URI(server.url("/data")), modified, cached);
        assertNull(cached.take()[0]);
        assertEquals(lastModified, server.await(2).get(1).header("If-Modified-Since"));
    }

    @Test
    public void downloadFollowsRedirectAndResumes() throws Exception {
        // Each byte depends on its position, so a resume at the wrong offset would not match the
        // content.
        final byte[] content = new byte[100000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        server.on("/apk", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                TestServer.send(exchange, 302, null, "Location", "/files/app.apk");
            }
        });
        server.on("/files/app.apk", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range == null) {
                    // The connection breaks after the first 40000 bytes.
                    exchange.sendResponseHeaders(200, content.length);
                    exchange.getResponseBody().write(content, 0, 40000);
                    exchange.getResponseBody().flush();
                    throw new IOException("cut");
                }
                // Strips every non-digit from the Range header, so "bytes=40000-" gives 40000, and
                // sends the rest of the content with 206.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                byte[] rest = new byte[content.length - from];
                System.arraycopy(content, from, rest, 0, rest.length);
                TestServer.send(exchange, 206, rest);
            }
        });

        File file = new File(app.getFilesDir(), "update/app.apk");
        final List<Long> starts = new ArrayList<Long>();
        final BlockingQueue<DownloadInfo> done = new ArrayBlockingQueue<DownloadInfo>(1);
        // Downloads the redirecting URL into the file with the expected size. The callback records
        // each starting point and puts the finished info in the queue.
        RequestManager.getInstance().enqueueDelayed(app, 65537, server.url("/apk"), "test",
                file.getPath(), content.length, -1, new DownloadCallback() {
                    @Override
                    public void onStart(Context context, DownloadInfo info, long startingPoint) {
                        starts.add(startingPoint);
                    }

                    @Override
                    public void onProgress(Context context, DownloadInfo info, long bytesSoFar) {
                    }

                    @Override
                    public void onComplete(Context context, DownloadInfo info, byte[] data) {
                        done.add(info);
                    }
                }, true, 0);

        DownloadInfo info = done.poll(20, TimeUnit.SECONDS);
        // The final status is 200 even though the resumed part came as 206.
        assertEquals(200, info.statusCode);
        assertEquals(content.length, info.fileSize);
        // Two starts are recorded, and the second is at the 40000 bytes already written; the file
        // then holds the whole content.
        assertEquals(2, starts.size());
        assertEquals(40000L, (long) starts.get(1));
        assertArrayEquals(content, FileUtils.readBytes(file));
    }
}
