/*
 * Stands in for the app's backend (https://client.api-host.example/ and the other hosts the code names),
 * which can't be had. A small in-memory HTTP server on the loopback address, on a port chosen at start.
 * Every answer is computed from the state that earlier calls built (State): accounts, clients and their
 * tokens, mails sent, rides, medals, messages; nothing is canned.
 *
 * How the app calls it: a request names its server function by its URL path ("bk_login",
 * "achieve_getLevels", ...), with its parameters in the query string (GET) or a form body (POST); the
 * client token goes in the parameter "ton". Every reply is a JSON object with "status" ("ok" or "error"),
 * "func" (the function's name as the app's presenters compare it, e.g. "login") and "ret" (0 when ok, an
 * error code otherwise), then the function's data keys. An unknown function is answered with HTTP 404;
 * a refusal of an outside service the code names (Strava) with the HTTP status that service gives.
 *
 * Multipart bodies give their text parts as parameters and their file parts as Call.files; uploaded
 * files kept with State.store() are served back by GET under their path.
 *
 * start() sets the system property "easyhttp.host" to this server, so the EasyHttp stand-in sends every
 * request here; stop() ends the server and clears the property.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zhouyou.http.EasyHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class StubServer {

    // "ret" codes of the error replies
    static final int RET_BAD_PARAM = 1;
    static final int RET_NO_CLIENT = 2;
    static final int RET_NOT_LOGGED_IN = 3;
    static final int RET_NO_ACCOUNT = 4;
    static final int RET_WRONG_PASSWORD = 5;
    static final int RET_TAKEN = 6;
    static final int RET_BAD_CODE = 7;
    static final int RET_NOT_FOUND = 8;
    static final int RET_NOT_ALLOWED = 9;

    /** One server function: computes the data keys of its reply into the given "ok" reply. */
    interface Handler {
        void handle(Call call, JSONObject reply) throws Exception;
    }

    private static final class Route {
        final String func;
        final Handler handler;

        Route(String func, Handler handler) {
            this.func = func;
            this.handler = handler;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        Accounts.register();
        Honors.register();
        Messages.register();
        Records.register();
        Rides.register();
        Devices.register();
        Users.register();
        Books.register();
        Segments.register();
        Streams.register();
    }

    private static HttpServer server;
    private static State state;

    private StubServer() {
    }

    /** Adds the function named by the URL path name; its replies carry func. */
    static void on(String name, String func, Handler handler) {
        ROUTES.put(name, new Route(func, handler));
    }

    /**
     * Starts the server with empty state on 127.0.0.1 and a free port (a running one is stopped first),
     * points the EasyHttp stand-in at it, and returns its address ("http://127.0.0.1:PORT").
     */
    public static synchronized String start() throws IOException {
        stop();
        state = new State();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StubServer::serve);
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(EasyHttp.HOST_PROPERTY, host);
        return host;
    }

    /** The address under which this server serves the path. */
    static synchronized String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Stops the server, drops its state and clears the EasyHttp setting. The server is stopped outside
     * the lock: stopping waits for a request being served, which may be waiting for the lock.
     */
    public static void stop() {
        HttpServer running;
        synchronized (StubServer.class) {
            running = server;
            server = null;
            state = null;
            System.clearProperty(EasyHttp.HOST_PROPERTY);
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /**
     * The verification code last mailed to the address by user_sendVerifyCodeMail, or null: what the
     * user would read in the mail.
     */
    public static synchronized String mailedCode(String email) {
        return state == null ? null : state.mailedCode(email);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/") ? path.substring(1) : path;
        Route route = ROUTES.get(name);
        if (route == null && "PUT".equals(exchange.getRequestMethod())) {
            putObject(exchange, name);
            return;
        }
        byte[] stored;
        synchronized (StubServer.class) {
            stored = route == null && state != null ? state.files.get(name) : null;
        }
        if (stored != null) {
            // an uploaded file, served back under its path
            exchange.sendResponseHeaders(200, stored.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(stored);
            }
            return;
        }
        JSONObject reply;
        int code = 200;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, Upload> files = new LinkedHashMap<>();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, body, params, files);
            }
            if (route == null) {
                code = 404;
                System.err.println("server stand-in: no function " + name);
                reply = error(name, 404, "No such function: " + name);
            } else {
                synchronized (StubServer.class) {
                    reply = call(route, new Call(state, params, files, body, exchange.getRemoteAddress().getAddress(), exchange.getRequestHeaders()));
                }
            }
        } catch (Failure f) {
            code = f.status;
            reply = error(route.func, f.ret, f.getMessage());
        } catch (Exception e) {
            code = 500;
            reply = error(route == null ? name : route.func, 500, String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject call(Route route, Call call) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("status", "ok");
        reply.put("func", route.func);
        reply.put("ret", 0);
        route.handler.handle(call, reply);
        return reply;
    }

    private static JSONObject error(String func, int ret, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", "error");
            reply.put("func", func);
            reply.put("ret", ret);
            reply.put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** Adds the pairs of an url-encoded "a=1&b=2" text; a name without "=" gets "". */
    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * An object put into the storage service (OSS PutObject, "PUT /key"): kept under its key in the
     * uploaded files, so GET serves it back; answered with its MD5 as ETag.
     */
    private static void putObject(HttpExchange exchange, String key) throws IOException {
        // The body is kept whatever the request's Authorization and Content-MD5 headers hold,
        // unlike OSS, which refuses an unsigned or wrongly signed request with 403 and a body that
        // does not match its Content-MD5 with 400.
        byte[] data = readAll(exchange.getRequestBody());
        String etag;
        try {
            etag = String.format("%032X", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        synchronized (StubServer.class) {
            if (state != null) {
                state.files.put(key, data);
            }
        }
        exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        // The request id is the first 16 hex digits of the ETag, so the same data always gets the
        // same id, unlike OSS, which gives every request an id of its own.
        exchange.getResponseHeaders().set("x-oss-request-id", etag.substring(0, 16));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Adds the text parts of a multipart/form-data body to params and its file parts to files. */
    private static void parseMultipart(String type, byte[] body, Map<String, String> params, Map<String, Upload> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so file bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name == null) {
                continue;
            }
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, new Upload(fileName, data));
            } else {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    /** The value of key="..." in a part's Content-Disposition header, or null. */
    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A handler's refusal: answered as status "error" with the ret code, under the HTTP status (200 unless given). */
    static final class Failure extends Exception {
        final int ret;
        final int status;

        Failure(int ret, String message) {
            this(ret, message, 200);
        }

        Failure(int ret, String message, int status) {
            super(message);
            this.ret = ret;
            this.status = status;
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /**
     * One request: its parameters (query, form or multipart text parts), its file parts, its raw body,
     * where it came from, its headers, and the state it works on.
     */
    static final class Call {
        final State state;
        final Map<String, String> params;
        final Map<String, Upload> files;
        final byte[] body;
        final InetAddress from;
        final com.sun.net.httpserver.Headers headers;

        Call(State state, Map<String, String> params, Map<String, Upload> files, byte[] body, InetAddress from, com.sun.net.httpserver.Headers headers) {
            this.state = state;
            this.params = params;
            this.files = files;
            this.body = body;
            this.from = from;
            this.headers = headers;
        }

        /** The file part; absent is a failure. */
        Upload file(String name) throws Failure {
            Upload u = files.get(name);
            if (u == null) {
                throw new Failure(RET_BAD_PARAM, "Missing file " + name);
            }
            return u;
        }

        /** The parameter, or null when absent. */
        String param(String name) {
            return params.get(name);
        }

        /** The parameter; absent or empty is a failure. */
        String required(String name) throws Failure {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Failure(RET_BAD_PARAM, "Missing parameter " + name);
            }
            return v.trim();
        }

        /** The parameter as an int, or def when absent or empty; other text is a failure. */
        int intParam(String name, int def) throws Failure {
            long v = longParam(name, def);
            if (v != (int) v) {
                throw new Failure(RET_BAD_PARAM, "Out of range: " + name + "=" + v);
            }
            return (int) v;
        }

        /** The parameter as a long, or def when absent or empty; other text is a failure. */
        long longParam(String name, long def) throws Failure {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Failure(RET_BAD_PARAM, "Not a number: " + name + "=" + v);
            }
        }

        double doubleParam(String name) throws Failure {
            String v = required(name);
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Failure(RET_BAD_PARAM, "Not a number: " + name + "=" + v);
            }
        }

        /** The client whose token the request sends as "ton". */
        State.Client client() throws Failure {
            State.Client c = state.clients.get(param("ton") == null ? "" : param("ton"));
            if (c == null) {
                throw new Failure(RET_NO_CLIENT, "Unknown client token");
            }
            return c;
        }

        /** The account logged in on the request's client. */
        State.Account account() throws Failure {
            State.Client c = client();
            State.Account a = state.accounts.get(c.accountId);
            if (a == null) {
                throw new Failure(RET_NOT_LOGGED_IN, "Not logged in");
            }
            return a;
        }
    }
}
