// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Maps method + path pattern to a handler. Patterns are paths relative to the server root
 * ("api_school/user/info"); a "{name}" segment matches one segment, a final "**" the rest.
 * API handlers return the data of the envelope {"code":200,"msg":"success","data":...} and run
 * under the store's lock; raw handlers write their own answer.
 */
final class Router implements HttpHandler {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Api {
        JsonElement handle(ApiRequest req);
    }

    interface Raw {
        void handle(ApiRequest req) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Api api;
        final Raw raw;

        Route(String method, String pattern, Api api, Raw raw) {
            this.method = method;
            this.segments = pattern.split("/");
            this.api = api;
            this.raw = raw;
        }

        boolean matches(String[] path, ApiRequest req) {
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.equals("**") && i == segments.length - 1) {
                    if (req != null) {
                        req.pathParams.put("**", String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    }
                    return path.length > i;
                }
                if (i >= path.length) {
                    return false;
                }
                if (s.startsWith("{") && s.endsWith("}")) {
                    if (req != null) {
                        req.pathParams.put(s.substring(1, s.length() - 1), path[i]);
                    }
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return path.length == segments.length;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final boolean log;

    Router(Store store, boolean log) {
        this.store = store;
        this.log = log;
    }

    void post(String pattern, Api api) {
        routes.add(new Route("POST", pattern, api, null));
    }

    void api(String method, String pattern, Api api) {
        routes.add(new Route(method, pattern, api, null));
    }

    void raw(String method, String pattern, Raw raw) {
        routes.add(new Route(method, pattern, null, raw));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            ApiRequest req;
            try {
                req = new ApiRequest(exchange, store);
            } catch (ApiException e) {
                sendJson(exchange, 200, envelope(e.code, e.getMessage(), JsonNull.INSTANCE));
                return;
            }
            store.noteRequest(req.path);
            String[] path = req.path.split("/");
            Route route = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                if (r.matches(path, null)) {
                    pathKnown = true;
                    if (r.method.equals(req.method) || (r.method.equals("GET") && req.method.equals("HEAD"))) {
                        route = r;
                        r.matches(path, req);
                        break;
                    }
                }
            }
            if (route == null) {
                int status = pathKnown ? 405 : 404;
                sendJson(exchange, status, envelope(status, pathKnown ? "method not allowed" : "not found", JsonNull.INSTANCE));
                logLine(req, status, status);
                return;
            }
            if (route.raw != null) {
                route.raw.handle(req);
                logLine(req, exchange.getResponseCode(), 0);
                return;
            }
            JsonObject answer;
            try {
                JsonElement data;
                synchronized (store) {
                    data = route.api.handle(req);
                }
                answer = envelope(200, "success", data == null ? JsonNull.INSTANCE : data);
            } catch (ApiException e) {
                answer = envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
            }
            sendJson(exchange, 200, answer);
            logLine(req, 200, answer.get("code").getAsInt());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(exchange, 500, envelope(500, "server error: " + e, JsonNull.INSTANCE));
            } catch (Exception ignored) {
                // the answer may already be under way
            }
        } finally {
            exchange.close();
        }
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod().toUpperCase(Locale.ROOT));
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void logLine(ApiRequest req, int status, int code) {
        if (log) {
            System.out.println("HTTP " + req.method + " /" + req.path + " -> " + status + (code != 0 ? " code " + code : ""));
        }
    }
}
