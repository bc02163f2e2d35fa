// Stand-in for the app's backend on this machine: one small in-memory HTTP server that answers the
// REST API (/api/v1), the image host (/img) and the video host (/video) the app's host strings name.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Start with {@link #main} (optional port argument, default 8087) or, inside a test JVM, with
 * {@link #ensureRunning}. Every answer is computed from the requests received since the start or
 * the last {@link #reset}.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8087;

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    /** The server's data, or null when the server on the port runs elsewhere (another class loader or process). */
    private final Api api;
    private final int port;

    private StubServer(int port, Api api) {
        this.port = port;
        this.api = api;
    }

    private static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, new Api());
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stubserver-" + port);
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread, so the dispatcher thread is a daemon too and a test JVM can exit.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (ensureRunning(port) == null) {
            System.err.println("Port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("Stub server on http://localhost:" + port + " (api /api/v1, images /img/v1, video /video)");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts a server on the port unless one already answers there: one started by this class
     * (also from another class loader, as each Robolectric sandbox has its own, or another process)
     * is then returned, to be reset through its /stub/reset path. Returns null when something else
     * holds the port.
     */
    public static StubServer ensureRunning(int port) {
        synchronized (RUNNING) {
            StubServer server = RUNNING.get(port);
            if (server == null) {
                try {
                    server = start(port);
                } catch (BindException e) {
                    server = call(port, "GET", "/stub").contains("stubserver") ? new StubServer(port, null) : null;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                if (server != null) {
                    RUNNING.put(port, server);
                }
            }
            return server;
        }
    }

    /** Forgets every user, token, post, reply, vote, notification, upload and subscription. */
    public void reset() {
        if (api != null) {
            api.reset();
        } else {
            call(port, "POST", "/stub/reset");
        }
    }

    private static String call(int port, String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** Moves the server's clock on, so the votes and posts it holds count as that much older. */
    public void passTime(long millis) {
        if (api != null) {
            api.passTime(millis);
        } else {
            call(port, "POST", "/stub/time?ms=" + millis);
        }
    }

    private void serve(HttpExchange exchange) {
        try {
            Headers headers = exchange.getRequestHeaders();
            String host = headers.getFirst("Host");
            Req req = new Req();
            req.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            req.path = exchange.getRequestURI().getPath();
            req.base = "http://" + (host != null ? host : "localhost:" + port);
            req.authorization = headers.getFirst("Authorization");
            req.contentType = headers.getFirst("Content-Type");
            req.query = query(exchange.getRequestURI().getRawQuery());
            req.body = exchange.getRequestBody().readAllBytes();
            Res res = api.handle(req);
            byte[] out = res.bytes;
            if (res.type.startsWith("application/json") && out.length > 0) {
                exchange.getResponseHeaders().set("Cache-Control", "no-store");
                String accept = headers.getFirst("Accept-Encoding");
                if (accept != null && accept.contains("gzip")) {
                    out = gzip(out);
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
            }
            exchange.getResponseHeaders().set("Content-Type", res.type);
            exchange.sendResponseHeaders(res.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                exchange.getResponseBody().write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!key.isEmpty() && !map.containsKey(key)) {
                    map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    /** One request: method, decoded path, the scheme and host it was sent to, and its parts. */
    static final class Req {
        String method, path, base, authorization, contentType;
        Map<String, String> query;
        byte[] body;
    }

    /** One answer: status, Content-Type and body. */
    static final class Res {
        final int status;
        final String type;
        final byte[] bytes;

        Res(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }
}
