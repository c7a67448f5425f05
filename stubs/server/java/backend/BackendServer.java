// Stand-in for the app's backend, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that keeps users, codes, tokens, works, orders and devices in memory while it runs.
// The first path segment is the domain (talneno.com or talneno.com.cn), the API lies below
// /<domain>/api/ and the web pages beside it; both domains share one state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an in-memory HTTP backend on the loopback address with the JDK's com.sun.net.httpserver.
 * handle parses each request into a Req and runs route while holding a lock on the server, so
 * catalogue, accounts, works and orders see one request at a time. It then sends the Res, a 404
 * JSON error for null, or a 500 carrying the exception text. route drops the domain segment, sends
 * /api paths to a handler chosen by their next segment, and serves fixed HTML pages, PNGs from the
 * data dir, uploads and an order invalidation link otherwise. The static helpers build replies,
 * tokens and codes for the handler classes.
 */
public class BackendServer {

    /**
     * SMS codes and mails written by Accounts reach only this logger.
     */
    static final Logger LOG = Logger.getLogger("backend");
    /**
     * serializeNulls keeps JSON null members such as "email": null in replies instead of dropping
     * them; disableHtmlEscaping leaves characters like < and = as they are.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    final File assetsDir;
    final File dataDir;
    final String country;
    final Catalogue catalogue;
    /**
     * Each handler gets this server, so one can call another; Accounts.merge calls works and
     * orders this way.
     */
    final Accounts accounts;
    final Works works;
    final Orders orders;
    private final HttpServer server;
    /**
     * A cached pool serves each request on its own thread, but route still runs one request at a
     * time because of the lock in handle.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Binds 127.0.0.1:port (0 = any free port); call start() on the result, or use start(port). */
    public BackendServer(int port, File assetsDir, File dataDir, String country) throws IOException {
        this.assetsDir = assetsDir;
        this.dataDir = dataDir;
        this.country = country;
        catalogue = new Catalogue(this);
        accounts = new Accounts(this);
        works = new Works(this);
        orders = new Orders(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server with the assets of src/main/assets, the data of stubs/server/data and the
     *  country of the system property talneno.country (default TW), all relative to the current directory. */
    public static BackendServer start(int port) throws IOException {
        return start(port, new File("src/main/assets"));
    }

    /**
     * The property is read here, so it must be set before this call, as main does.
     */
    public static BackendServer start(int port, File assetsDir) throws IOException {
        BackendServer s = new BackendServer(port, assetsDir, new File("stubs/server/data"),
                System.getProperty("talneno.country", "TW"));
        s.server.start();
        LOG.info("backend listening on " + s.host());
        return s;
    }

    /**
     * With port 0, this gives the port the system chose at binding.
     */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's talneno.host setting. */
    public String host() {
        return "http://127.0.0.1:" + port() + "/talneno.com/api";
    }

    /**
     * A delay of 0 closes at once; shutdownNow interrupts any handler still running.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: port [assets dir] [--country=XX]. */
    public static void main(String[] args) throws IOException {
        String assets = "src/main/assets";
        int port = -1;
        for (String a : args) {
            // 10 is the length of "--country=".
            if (a.startsWith("--country=")) System.setProperty("talneno.country", a.substring(10));
            else if (port < 0) port = Integer.parseInt(a);
            else assets = a;
        }
        if (port < 0) {
            System.err.println("usage: backend.BackendServer port [assets dir] [--country=XX]");
            System.exit(2);
        }
        start(port, new File(assets));
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Res res;
            synchronized (this) {
                res = route(r);
            }
            send(ex, res == null ? error(404, "Not found") : res);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "request failed: " + ex.getRequestURI(), e);
            try {
                send(ex, error(500, e.toString()));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /**
     * "/talneno.com.cn/api/my/works/7" gives seg ["talneno.com.cn","api","my","works","7"] and p
     * ["my","works","7"], handled by works. A bare "/talneno.com/api" has fewer than three
     * segments and gets 404. Unknown first segments such as "sign_in" or "me" go to accounts.
     */
    private Res route(Req r) throws IOException {
        String[] seg = r.path;
        if (seg.length < 2 || !(seg[0].equals("talneno.com") || seg[0].equals("talneno.com.cn"))) return null;
        if (seg[1].equals("api")) {
            if (seg.length < 3) return null;
            String[] p = Arrays.copyOfRange(seg, 2, seg.length);
            switch (p[0]) {
                case "country_code": case "products": case "product_models": case "banners": case "mobile_uis":
                    return catalogue.handle(r, p);
                case "works":
                    return works.handle(r, p);
                case "payment":
                    return orders.handle(r, p);
                case "my":
                    // works and orders get p with "my" still first; other my/ paths, such as
                    // my/devices, go to accounts.
                    if (p.length > 1 && p[1].equals("works")) return works.handle(r, p);
                    if (p.length > 1 && p[1].equals("orders")) return orders.handle(r, p);
                    return accounts.handle(r, p);
                default:
                    return accounts.handle(r, p);
            }
        }
        // seg has at least two elements here, so p is never empty.
        String[] p = Arrays.copyOfRange(seg, 1, seg.length);
        switch (p[0]) {
            case "faq.html":
                return page("FAQ", "<p>Design a product in the editor, add it to the cart and check out.</p>"
                        + "<p>Orders are printed and shipped after payment.</p>");
            case "privacy.html":
                return page("Privacy policy", "<p>We keep your account, works and orders to make and ship your products.</p>");
            case "terms.html":
                return page("Terms of service", "<p>By ordering you accept these terms.</p>");
            case "images":
                // Serves a file only when the path has exactly one name after images, made of word
                // characters, dots or dashes and ending in .png, and that file exists; otherwise
                // 404.
                File f = new File(dataDir, p.length == 2 ? p[1] : "");
                return p.length == 2 && p[1].matches("[\\w.-]+\\.png") && f.isFile() ? png(Files.readAllBytes(f.toPath())) : null;
            case "uploads":
                return works.image(p);
            case "my":
                // The web link /<domain>/my/orders/<id>/invalidate, answered for any method.
                return p.length == 4 && p[1].equals("orders") && p[3].equals("invalidate") ? orders.invalidate(p[2]) : null;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- requests

    /** One request: path segments, query/form/JSON/multipart values, uploaded files. */
    static class Req {
        final String method;
        final String[] path;
        final String base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            // split with -1 keeps empty segments, so "/a/b/" gives ["a","b",""]. Each segment is
            // decoded on its own, so an encoded slash stays inside its segment, and a plus sign
            // becomes a space.
            String[] raw = p.substring(p.startsWith("/") ? 1 : 0).split("/", -1);
            path = new String[raw.length];
            for (int i = 0; i < raw.length; i++) path[i] = URLDecoder.decode(raw[i], "UTF-8");
            String h = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort())
                    + "/" + (path.length > 0 ? path[0] : "");
            byte[] body = ex.getRequestBody().readAllBytes();
            // A missing header becomes the string "null", which is not multipart, so the body is
            // tested as JSON and then as a form.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/")) {
                // "multipart/form-data; boundary=XyZ" gives "XyZ"; the quotes around a quoted
                // boundary are dropped.
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (text.trim().startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet())
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            } else {
                form(text);
            }
            form(ex.getRequestURI().getRawQuery());
        }

        /**
         * Pairs without '=' or with an empty key are skipped, so "a=1&b&=2" yields only a.
         */
        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        /**
         * A part runs from one delimiter to the next. Its headers start after the delimiter and
         * its CRLF and end at the blank line; its content stops at the CRLF before the next
         * delimiter. In "--B\r\n...name=\"x\"\r\n\r\nhi\r\n--B--", part x gets "hi". The closing
         * "--B--" has no next delimiter, so the loop ends. Math.max keeps the copied range from
         * going negative.
         */
        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length + 2;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                // The [;\s] before name keeps the pattern from matching the end of filename=.
                String name = head.replaceAll("(?s).*[;\\s]name=\"([^\"]*)\".*", "$1");
                // A part with filename= is kept as raw bytes; any other part becomes a UTF-8
                // param.
                if (head.contains("filename=")) files.put(name, content);
                else params.put(name, new String(content, StandardCharsets.UTF_8));
                at = next;
            }
        }

        /**
         * A plain scan that gives -1 when b does not occur in a from position from on, including
         * when b is longer than a.
         */
        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        /**
         * Untrimmed, and null when absent, so callers can tell a missing key from an empty one, as
         * with password_input.
         */
        String param(String key) {
            return params.get(key);
        }

        /** A value, or "" when absent. */
        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /**
         * A nested object of a JSON body, or null when the key is absent or not an object.
         */
        JsonObject obj(String key) {
            JsonElement e = json.get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }
    }

    // ---------------------------------------------------------------- responses

    static class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * ok("user", u) gives {"user": u} with status 200.
     */
    static Res ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return json(200, o);
    }

    /**
     * Gives {"error": message}, the shape used for 404, 401 and 500 replies.
     */
    static Res error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(status, o);
    }

    static Res png(byte[] bytes) {
        return new Res(200, "image/png", bytes);
    }

    static Res page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An empty body is announced as -1, which HttpExchange takes as no body; 0 would mean a
     * chunked body.
     */
    private static void send(HttpExchange ex, Res res) throws IOException {
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonElement value(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }

    /**
     * ISO-8601 in UTC, cut to whole seconds, ending in "Z".
     */
    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /**
     * 16 random bytes, written as 32 lowercase hex characters.
     */
    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /**
     * n random decimal digits. Being a string, it keeps any leading zeros.
     */
    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    /** A JSON file of the data dir or assets dir, or null when it is not there. */
    static JsonElement readJson(File f) throws IOException {
        return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
    }
}
