// Stand-in for the game's server (api.example): an in-memory HTTP server on 127.0.0.1:80 that the
// hosts file stubs/hosts points api.example at. Each action answers in the SDK's envelope
// {"errno":0,"errmsg":"","data":...}; AccountApi and SdkApi register the actions.
package host;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    /** One action of the server: answers the request's parameters with the envelope's data. */
    public interface Action {
        Object answer(Map<String, String> params) throws Refusal;
    }

    /** An answer with a non-zero errno and its message. */
    public static class Refusal extends Exception {
        final int errno;

        public Refusal(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    /** Every request that arrived, as "path?parameters", in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Every request's URL as sent, query included, in order. */
    public static final List<String> urls = new CopyOnWriteArrayList<>();

    private static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StubServer() {
    }

    public static void on(String path, Action action) {
        ACTIONS.put(path, action);
    }

    /** Starts the server once per JVM, or again after stop(). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        if (ACTIONS.isEmpty()) {
            AccountApi.register();
            SdkApi.register();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server can't listen on 127.0.0.1:80", e);
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            requests.add(path + "?" + params);
            urls.add(exchange.getRequestURI().toString());
            Action action = ACTIONS.get(path);
            int status = 200;
            String body;
            try {
                JSONObject envelope = new JSONObject();
                if (action == null) {
                    status = 404;
                    envelope.put("errno", 404).put("errmsg", "no action " + path);
                } else {
                    try {
                        Object data = action.answer(params);
                        envelope.put("errno", 0).put("errmsg", "").put("data", data == null ? new JSONObject() : data);
                    } catch (Refusal r) {
                        envelope.put("errno", r.errno).put("errmsg", r.getMessage());
                    }
                }
                body = envelope.toString();
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Stops the server, so the app finds api.example unreachable until start() runs again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Map<String, String> parse(String text) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
