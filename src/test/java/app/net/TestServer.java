/*
 * Runs a JDK HttpServer on a free loopback port for the tests. on() registers a handler per path
 * that copies each request into a Request, appends it to the shared requests list, wakes waiters
 * and then lets the caller's Responder answer. Tests read requests directly or through await(),
 * which blocks on the list's monitor until enough have arrived. send() writes status, headers and
 * body, and reset() nulls static singleton fields by reflection.
 */
package app.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP server on 127.0.0.1 for the tests; records every request it gets.
 */
public class TestServer {
    /**
     * Snapshot of one request; the body is read fully before the responder answers.
     */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, List<String>> headers;
        public byte[] body;

        /**
         * Looks up a header ignoring case; returns the first value of the first matching name, or
         * null when none matches.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    public interface Responder {
        void respond(HttpExchange exchange, int index) throws IOException;
    }

    private final HttpServer server;
    /**
     * Written by server threads while holding its own monitor, the same monitor await waits on.
     */
    public final List<Request> requests = new ArrayList<Request>();

    public TestServer() throws IOException {
        // Port 0 asks the system for a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    /** Answers requests under path; index counts the requests to this path from 0. */
    public void on(String path, final Responder responder) {
        // Each path can be registered only once; createContext throws for a path that already has
        // a context.
        server.createContext(path, new HttpHandler() {
            // Counts this path's requests from 0, handed to the responder before being
            // incremented.
            private int index;

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.path = exchange.getRequestURI().getPath();
                request.query = exchange.getRequestURI().getRawQuery();
                request.headers = exchange.getRequestHeaders();
                request.body = StreamUtils.readAll(exchange.getRequestBody());
                // notifyAll wakes any await blocked on the list.
                synchronized (requests) {
                    requests.add(request);
                    requests.notifyAll();
                }
                // Closing in finally ends the exchange even when the responder throws, so the
                // client is not left waiting.
                try {
                    responder.respond(exchange, index++);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits until count requests have come in, and returns them all. */
    public List<Request> await(int count) throws InterruptedException {
        // Gives up after 20 seconds and returns what arrived, so callers must check the size
        // themselves.
        long end = System.currentTimeMillis() + 20000;
        synchronized (requests) {
            while (requests.size() < count && System.currentTimeMillis() < end) {
                // wait(100) releases the lock and wakes at least every 100 ms to recheck the count
                // and deadline.
                requests.wait(100);
            }
            // A copy, so later arrivals do not change the list the caller holds.
            return new ArrayList<Request>(requests);
        }
    }

    public void stop() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    public static void send(HttpExchange exchange, int code, byte[] body, String... headers)
            throws IOException {
        // Headers come as name, value pairs.
        for (int i = 0; i < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        // Length -1 tells HttpServer no body follows; a zero-length array gives 0, which means a
        // chunked body that is closed at once.
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Clears a static singleton field so the next test builds it anew. */
    public static void reset(Class<?> type, String field) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and set with a null
        // target requires the field to be static.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
