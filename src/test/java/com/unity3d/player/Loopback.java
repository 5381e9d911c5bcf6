/*
 * Routes every https connection the code opens to a local HTTP server and records each request, so
 * tests can script replies per host and inspect what was sent. reset starts the server once and
 * installs the URL handler factory, then clears both the scripted answers and the recorded
 * requests. Tests reach reset through TestHost.newProcess, so answer must come after it or the
 * answer is wiped. The rewritten URL carries the original host as its first path segment, which
 * the server handler takes back off to pick the reply.
 */
package com.unity3d.player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the code's https calls on loopback inside the tests: every https URL goes to a local
 * HTTP server, which answers by host what the test set, and 404 otherwise.
 */
public final class Loopback {

    /**
     * One recorded request: host is the first path segment the server saw, and body is the request
     * body decoded as UTF-8.
     */
    public static final class Request {
        public final String host;
        public final String method;
        public final String body;

        Request(String host, String method, String body) {
            this.host = host;
            this.method = method;
            this.body = body;
        }
    }

    /**
     * Written by tests and read on server threads, hence a concurrent map.
     */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Appended on server threads, so every access locks on the list itself.
     */
    private static final List<Request> requests = new ArrayList<>();
    /**
     * Stays -1 until start runs, and is the guard that keeps start from running twice, since the
     * JVM accepts a URL stream handler factory only once.
     */
    private static int port = -1;

    private Loopback() {
    }

    /** From now on, https://host/... answers 200 with this body. */
    public static void answer(String host, String body) {
        answers.put(host, body);
    }

    /**
     * Returns a copy taken under the lock, in arrival order, so callers can iterate it while the
     * server keeps adding.
     */
    public static List<Request> requests(String host) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) if (request.host.equals(host)) found.add(request);
        }
        return found;
    }

    /**
     * Synchronized so that two first calls cannot both see port -1 and each try to start a server.
     */
    public static synchronized void reset() throws IOException {
        if (port < 0) start();
        answers.clear();
        synchronized (requests) {
            requests.clear();
        }
    }

    private static void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Rewritten paths look like /host/rest, so the host is the text between the first two
            // slashes; for example /api.billing.example/x gives api.billing.example.
            String host = path.substring(1, path.indexOf('/', 1));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The request is recorded before any reply is chosen, so requests to hosts with no
            // answer still appear in requests.
            synchronized (requests) {
                requests.add(new Request(host, exchange.getRequestMethod(), body));
            }
            String answer = answers.get(host);
            byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so a 404 or an empty answer sends
            // headers only; otherwise the exact byte count is declared.
            exchange.sendResponseHeaders(answer == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        port = server.getAddress().getPort();
        // Returning null for any other protocol leaves the JDK's own handlers in place for http
        // and the rest.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // getFile keeps both path and query, so they follow the host segment unchanged in
                // the rewritten URL.
                return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
            }
        });
    }
}
