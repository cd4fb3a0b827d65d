/*
 * Stand-in for the app's servers (api.example, media.example, epg.example, ... and the outside
 * sites the video resolvers read): stubs/hosts maps their names to 127.0.0.1, and this one
 * server answers on the ports the code calls (80, 7070, 8080). Each area of the app adds its
 * routes in start(); the replies are computed from the request and the files in stubs/data.
 * Compiled with the tests; started once per JVM by the tests and by the start runner, in the
 * system class loader, so that every Robolectric sandbox (a class loader each) sees the one server.
 */
package com.solraren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    static final int[] PORTS = {80, 7070, 8080};

    /** Answers one request; returns null for "not found". */
    public interface Route {
        Reply serve(Request request) throws Exception;
    }

    public static final class Request {
        public final String host;
        public final String path;
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final String remoteAddress;

        Request(HttpExchange exchange) throws IOException {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            method = exchange.getRequestMethod();
            body = readAll(exchange.getRequestBody());
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    params.put(decode(pair), "");
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String contentType, String body) {
            return new Reply(200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String body) {
            return text("text/xml", body);
        }

        public static Reply json(String body) {
            return text("application/json", body);
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once per JVM: a sandbox's copy of this class starts the system class loader's. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() != system) {
            try {
                system.loadClass(StubServer.class.getName()).getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        started = true;
        LiveRoutes.register();
        CommonRoutes.register();
        VideoRoutes.register();
        SnsRoutes.register();
        AccountRoutes.register();
        SettingRoutes.register();
        MediaRoutes.register();
        HomeRoutes.register();
        StartupRoutes.register();
        for (int port : PORTS) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                server.createContext("/", StubServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds a route for a path (matched exactly, or as a prefix when it ends in '/'). */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Route route = ROUTES.get(request.path);
            if (route == null) {
                String best = null;
                for (String path : ROUTES.keySet()) {
                    if (path.endsWith("/") && request.path.startsWith(path)
                            && (best == null || path.length() > best.length())) {
                        best = path;
                    }
                }
                route = best == null ? null : ROUTES.get(best);
            }
            Reply reply = route == null ? null : route.serve(request);
            if (reply == null) {
                reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** Text as XML element content or attribute value. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Reads a file of stubs/data (the tests and the start run from the project's root). */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
