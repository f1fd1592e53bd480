/*
 * Stand-in for the app's server (api[.dev].fintech-app.example/api/v1/, the hybrid web bundle, the update service and
 * the MQTT broker of cn.lanvavik.library.push): written from this app's Retrofit interfaces, DTOs and push callers.
 * State is in memory, seeded from seed.json beside this file; HTTP by com.sun.net.httpserver (it answers
 * absolute-form proxy requests too), https through a CONNECT proxy that ends TLS with a certificate made at start,
 * MQTT by an embedded moquette broker on loopback.
 */
package fintechserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FintechServer {

    /** Error codes of the app's ApiException.NetCode, plus generic ones. */
    static final int OK = 0, SMS_CODE = 40000, LOGIN_ACCOUNT = 40004, LOGIN_PWD = 40040, TOKEN_MISSING = 40041,
            TOKEN_MALFORMED = 40042, TOKEN_UNKNOWN = 40043, TOKEN_REPLACED = 40044, REGISTER_EXIST = 40051,
            FORGET_PHONE = 40064, SMS_LIMIT = 40092, SMS_PHONE = 40093, INVITE_USER_EXIST = 40132,
            INVESTOR_SCOPE = 40144, MANY_AUTH_INVESTOR = 40146, MANY_AUTH_COMPANY = 40155, MANY_AUTH_ADMIN = 40173,
            BAD_REQUEST = 40022, NOT_FOUND = 40400;

    /** msg_type codes of message bodies: 1 text, 2 image, 3 card (from MessageApi); 4 auth, 5 action (chosen here). */
    static final int MSG_TEXT = 1, MSG_IMAGE = 2, MSG_CARD = 3, MSG_AUTH = 4, MSG_ACTION = 5;
    static final int NOTIFY_REPLY = 2, NOTIFY_LIKE = 3, NOTIFY_FOLLOW_ME = 12, NOTIFY_INVITE_ME = 16, NOTIFY_IM = 20;

    private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File dir;
    private final long started = System.currentTimeMillis() / 1000;
    private final AtomicLong ids = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private HttpServer http;
    private ServerSocket tls;
    private File tlsStore;
    private Server broker;
    private int mqttPort;
    private byte[] bundle;
    private String bundleVersion;

    // state
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> companyAuths = new ArrayList<>();
    private final Map<String, JsonObject> investorAuths = new HashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, LinkedHashSet<String>> members = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> optional = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> deadTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Long>> smsSent = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, List<String>> contactBooks = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();

    // ---------------------------------------------------------------- start, stop, main

    private FintechServer(File dir) throws IOException {
        this.dir = dir;
        this.seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        load();
        routes();
    }

    /** Starts HTTP on httpPort and MQTT on mqttPort (0 = a free port), both on loopback. */
    public static FintechServer start(int httpPort, int mqttPort) throws IOException {
        FintechServer s = new FintechServer(findDir());
        s.startBroker(mqttPort);
        s.startHttp(httpPort);
        s.startTls();
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int mqttPort() { return mqttPort; }

    /** Broker URI in the form PushUser takes: tcp://127.0.0.1:port. */
    public String mqttUri() { return "tcp://127.0.0.1:" + mqttPort; }

    /** What the app needs to reach this server: the HTTP proxy for the .example hosts and AppConfig's broker properties. */
    public Map<String, String> clientProperties() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("http.proxyHost", "127.0.0.1");
        m.put("http.proxyPort", String.valueOf(httpPort()));
        m.put("https.proxyHost", "127.0.0.1");
        m.put("https.proxyPort", String.valueOf(tls.getLocalPort()));
        m.put("javax.net.ssl.trustStore", tlsStore.getPath());
        m.put("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
        m.put("fintech.push.host", "127.0.0.1");
        m.put("fintech.push.port", String.valueOf(mqttPort));
        return m;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (tls != null) try { tls.close(); } catch (IOException e) { }
        if (broker != null) broker.stopServer();
    }

    /** The last SMS code this server generated for a phone (with or without +86), or null. */
    public static String lastSmsCode(String phone) { return LAST_SMS.get(normPhone(phone)); }

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.getInteger("fintechserver.http.port", 8080), mqttPort = Integer.getInteger("fintechserver.mqtt.port", 1883);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--http-port") || args[i].equals("-p")) httpPort = Integer.parseInt(args[++i]);
            else if (args[i].equals("--mqtt-port") || args[i].equals("-m")) mqttPort = Integer.parseInt(args[++i]);
            else { System.err.println("usage: FintechServer [--http-port N] [--mqtt-port N]   (0 = free port)"); System.exit(2); }
        }
        FintechServer s = start(httpPort, mqttPort);
        System.out.println("HTTP " + s.httpPort());
        System.out.println("MQTT " + s.mqttPort());
        System.out.println("app JVM flags: " + s.clientProperties().entrySet().stream().map(e -> "-D" + e.getKey() + "=" + e.getValue()).collect(Collectors.joining(" ")));
        System.out.println("SMS codes appear in this log as: [fintechserver] SMS code for <phone> (<type>): <code>");
    }

    private static File findDir() {
        String p = System.getProperty("fintechserver.dir");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server");
            if (new File(f, "seed.json").isFile()) return f;
            if (new File(d, "seed.json").isFile() && new File(d, "web").isDirectory()) return d;
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dfintechserver.dir");
    }

    private static int freePort(int port) throws IOException {
        if (port != 0) return port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    private void startBroker(int port) throws IOException {
        mqttPort = freePort(port);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.mqtt.message_size", "262144");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        log("MQTT broker on 127.0.0.1:" + mqttPort);
    }

    private void startHttp(int port) throws IOException {
        buildBundle();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "fintechserver-http"); t.setDaemon(true); return t; }));
        http.start();
        log("HTTP on 127.0.0.1:" + httpPort() + ", hybrid bundle " + bundleVersion);
    }

    private static final String TLS_PASSWORD = "fintechserver";

    /**
     * The https side of the proxy on a free loopback port: answers the CONNECT a client sends through https.proxyHost,
     * ends TLS with a certificate for the API hosts (made by the JDK's keytool into a temporary PKCS12 file, which the
     * client trusts through javax.net.ssl.trustStore) and hands the plain requests on to the HTTP side.
     */
    private void startTls() throws IOException {
        tlsStore = File.createTempFile("fintechserver", ".p12");
        tlsStore.delete(); // keytool makes the file itself
        tlsStore.deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "api",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.fintech-app.example",
                    "-ext", "SAN=dns:api.fintech-app.example,dns:api.dev.fintech-app.example", "-storetype", "PKCS12",
                    "-keystore", tlsStore.getPath(), "-storepass", TLS_PASSWORD).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(tlsStore, TLS_PASSWORD.toCharArray()), TLS_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            tls = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (!tls.isClosed()) {
                    try {
                        Socket client = tls.accept();
                        daemon(() -> tunnel(client, ssl));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        log("https proxy on 127.0.0.1:" + tls.getLocalPort() + ", certificate in " + tlsStore);
    }

    /** Reads the CONNECT request up to its blank line, answers 200, then relays the decrypted stream to the HTTP side. */
    private void tunnel(Socket client, SSLContext ssl) {
        try {
            InputStream in = client.getInputStream();
            for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) n = c == '\r' || c == '\n' ? n + 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket plain = ssl.getSocketFactory().createSocket(client, null, true);
            Socket local = new Socket(InetAddress.getLoopbackAddress(), httpPort());
            daemon(() -> relay(local, plain));
            relay(plain, local);
        } catch (IOException e) {
            log("https tunnel: " + e);
        }
    }

    /** Copies one direction; its end closes both sockets, which ends the other direction too. */
    private static void relay(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other direction closed first
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "fintechserver-tls");
        t.setDaemon(true);
        t.start();
    }

    private static void log(String s) { System.out.println("[fintechserver] " + s); }

    // ---------------------------------------------------------------- seed

    private long t(JsonElement e) {
        long v = e == null || e.isJsonNull() ? 0 : e.getAsLong();
        return Math.abs(v) < 1_000_000_000L ? started + v : v;
    }

    private void load() {
        for (JsonElement e : seed.getAsJsonArray("users")) { JsonObject u = e.getAsJsonObject().deepCopy(); users.put(s(u, "id"), u); }
        for (JsonElement e : seed.getAsJsonArray("companies")) { JsonObject c = e.getAsJsonObject().deepCopy(); companies.put(s(c, "id"), c); deriveStock(c); }
        for (JsonElement e : seed.getAsJsonArray("articles")) { JsonObject a = e.getAsJsonObject().deepCopy(); a.addProperty("publish_at", t(a.get("publish_at"))); articles.add(a); }
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"start_time", "end_time", "created_at"}) v.addProperty(k, t(v.get(k)));
            videos.put(s(v, "id"), v);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) { JsonObject c = e.getAsJsonObject().deepCopy(); c.addProperty("created_at", t(c.get("created_at"))); comments.add(c); }
        for (JsonElement e : seed.getAsJsonArray("messages")) { JsonObject m = e.getAsJsonObject().deepCopy(); m.addProperty("created_at", t(m.get("created_at"))); messages.add(m); }
        for (JsonElement e : seed.getAsJsonArray("company_auths")) { JsonObject a = e.getAsJsonObject().deepCopy(); a.addProperty("handle_time", String.valueOf(t(a.get("handle_time")))); companyAuths.add(a); }
        for (JsonElement e : seed.getAsJsonArray("investor_auths")) { JsonObject a = e.getAsJsonObject().deepCopy(); a.addProperty("handle_time", String.valueOf(t(a.get("handle_time")))); investorAuths.put(s(a, "user_id"), a); }
        for (JsonElement e : seed.getAsJsonArray("follows")) { JsonArray f = e.getAsJsonArray(); follows.add(f.get(0).getAsString() + "|" + f.get(1).getAsString() + "|" + f.get(2).getAsString()); }
        seed.getAsJsonObject("members").entrySet().forEach(en -> members.put(en.getKey(), strings(en.getValue())));
        seed.getAsJsonObject("optional_stocks").entrySet().forEach(en -> optional.put(en.getKey(), strings(en.getValue())));
        log("seeded " + users.size() + " users, " + companies.size() + " companies, " + articles.size() + " articles, " + videos.size() + " videos from " + dir);
    }

    /** Market fields every stock list reads, derived from the closing series. */
    private void deriveStock(JsonObject c) {
        String sws = plateName("sws", c.get("sws_id")), city = plateName("cities", c.get("city_id"));
        c.addProperty("industry", sws);
        c.addProperty("region", city);
        if (!c.has("closes")) return;
        JsonArray cl = c.getAsJsonArray("closes");
        double last = cl.get(cl.size() - 1).getAsDouble(), prev = cl.get(cl.size() - 2).getAsDouble();
        c.addProperty("closing_price", fmt(last));
        c.addProperty("chg", fmt(last - prev));
        c.addProperty("pchg", fmt((last - prev) / prev * 100));
        JsonArray dates = seed.getAsJsonArray("deal_dates");
        c.addProperty("deal_date", dates.get(dates.size() - 1).getAsString());
    }

    private String plateName(String kind, JsonElement id) {
        for (JsonElement p : seed.getAsJsonObject("plates").getAsJsonArray(kind))
            if (id != null && p.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) return s(p.getAsJsonObject(), "name");
        return "";
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    /** auth: 0 none, 1 optional (viewer if the token is good), 2 required. */
    record Route(String method, String[] parts, int auth, Handler h) {}

    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    static final class Req {
        String method, path, host;
        Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        Map<String, String> params = new HashMap<>();
        Map<String, Part> parts = new LinkedHashMap<>();
        JsonElement json;
        JsonObject me;
        String token;

        String p(String k) { return params.get(k); }

        String s(String k) {
            List<String> v = form.containsKey(k) ? form.get(k) : query.get(k);
            if (v == null || v.isEmpty()) { Part pt = parts.get(k); return pt == null ? null : new String(pt.data, StandardCharsets.UTF_8); }
            return v.get(0);
        }

        String s(String k, String def) { String v = s(k); return v == null || v.isEmpty() ? def : v; }

        List<String> all(String k) {
            List<String> v = new ArrayList<>();
            if (form.containsKey(k)) v.addAll(form.get(k));
            if (query.containsKey(k)) v.addAll(query.get(k));
            return v;
        }

        int i(String k, int def) {
            String v = s(k);
            try { return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new ApiError(BAD_REQUEST, k + " must be a number"); }
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw new ApiError(BAD_REQUEST, k + " is required");
            return v;
        }

        String meId() { return me == null ? "" : me.get("id").getAsString(); }
    }

    private void on(String method, String pattern, int auth, Handler h) { routes.add(new Route(method, pattern.split("/"), auth, h)); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1").replaceAll(":\\d+$", "");
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            if (!host.endsWith(".fintech-app.example") && !host.equals("localhost") && !host.equals("127.0.0.1")) {
                send(ex, 502, "text/plain", ("the stand-in serves only *.fintech-app.example, not " + host).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String hostPort = uri.getHost() != null ? host + (uri.getPort() > 0 ? ":" + uri.getPort() : "") : Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse(host);
            if (path.startsWith("/api/v1/")) api(ex, uri, host, hostPort, path.substring("/api/v1/".length()));
            else files(ex, hostPort, path);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, URI uri, String host, String hostPort, String sub) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.host = hostPort;
        r.path = sub.replaceAll("/+$", "");
        parseUrlEncoded(uri.getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.startsWith("application/x-www-form-urlencoded")) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        else if (ct.startsWith("multipart/")) parseMultipart(ct, body, r);
        else if (ct.startsWith("application/json") && body.length > 0) r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonObject out = new JsonObject();
        int status = 200;
        try {
            Route route = null;
            String[] segs = r.path.split("/", -1);
            boolean pathKnown = false;
            for (Route rt : routes) {
                if (rt.parts.length != segs.length) continue;
                Map<String, String> ps = new HashMap<>();
                boolean ok = true;
                for (int i = 0; i < segs.length && ok; i++) {
                    String seg = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
                    if (rt.parts[i].startsWith("{")) ps.put(rt.parts[i].substring(1, rt.parts[i].length() - 1), seg);
                    else ok = rt.parts[i].equals(seg);
                }
                if (!ok) continue;
                pathKnown = true;
                if (!rt.method.equals(r.method)) continue;
                route = rt;
                r.params = ps;
                break;
            }
            if (route == null) {
                status = pathKnown ? 405 : 404;
                throw new ApiError(NOT_FOUND, (pathKnown ? "method not allowed: " : "no such endpoint: ") + r.method + " " + r.path);
            }
            Object data;
            synchronized (this) {
                if (route.auth > 0) authenticate(r, ex.getRequestHeaders().getFirst("Authorization"), route.auth == 2);
                data = route.h.handle(r);
            }
            out.addProperty("code", OK);
            out.addProperty("msg", "ok");
            out.add("data", absolutize(data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data), "http://" + hostPort));
        } catch (ApiError e) {
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
            out.add("data", JsonNull.INSTANCE);
        }
        log(r.method + " " + host + "/api/v1/" + sub + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " -> " + out.get("code"));
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void authenticate(Req r, String header, boolean required) {
        if (header == null || header.isBlank()) { if (required) throw new ApiError(TOKEN_MISSING, "token missing"); return; }
        Matcher m = Pattern.compile("^Token token=\"?([^\"]*)\"?$").matcher(header.trim());
        if (!m.matches()) { if (required) throw new ApiError(TOKEN_MALFORMED, "malformed Authorization header"); return; }
        String tok = m.group(1);
        if (tok.isEmpty()) { if (required) throw new ApiError(TOKEN_MISSING, "token missing"); return; }
        String uid = tokens.get(tok);
        if (uid == null) {
            if (required) throw deadToken(tok);
            return;
        }
        r.me = users.get(uid);
        r.token = tok;
    }

    private ApiError deadToken(String tok) {
        Integer code = deadTokens.get(tok);
        if (code == null) return new ApiError(TOKEN_UNKNOWN, "invalid token");
        return new ApiError(code, code == TOKEN_REPLACED ? "logged in elsewhere" : "logged out");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static void parseUrlEncoded(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void parseMultipart(String ct, byte[] body, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) throw new ApiError(BAD_REQUEST, "multipart without boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (nm.find()) p.name = nm.group(1);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) p.filename = fm.group(1);
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
            p.contentType = tm.find() ? tm.group(1).trim() : "application/octet-stream";
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (p.name != null) r.parts.put(p.name, p);
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Strings naming files of this server ("/images/..", "/hybrid/..", "/uploads/..", "/media/..") become absolute URLs of the asked host. */
    private static JsonElement absolutize(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isString() && p.getAsString().matches("^/(images|hybrid|uploads|media|web)/.*")) return new JsonPrimitive(base + p.getAsString());
            return p;
        }
        if (e.isJsonArray()) { JsonArray a = new JsonArray(); e.getAsJsonArray().forEach(x -> a.add(absolutize(x, base))); return a; }
        JsonObject o = new JsonObject();
        e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), absolutize(en.getValue(), base)));
        return o;
    }

    // ---------------------------------------------------------------- files: bundle, images, uploads, pages

    private void files(HttpExchange ex, String hostPort, String path) throws IOException {
        Matcher img = Pattern.compile("^/images/([\\w.-]+)\\.png$").matcher(path);
        if (path.equals("/hybrid/" + bundleVersion + ".zip")) send(ex, 200, "application/zip", bundle);
        else if (img.matches()) send(ex, 200, "image/png", png(img.group(1)));
        else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) send(ex, 200, "image/jpeg", uploads.get(path.substring(9)));
        else if (path.matches("^/web/[\\w-]+\\.(html|js)$") && new File(dir, path).isFile()) send(ex, 200, path.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8", Files.readAllBytes(new File(dir, path).toPath()));
        else if (path.equals("/update/latest")) send(ex, 200, "application/json; charset=utf-8", GSON.toJson(latestVersion()).getBytes(StandardCharsets.UTF_8));
        else if (path.equals("/web/data.js")) send(ex, 200, "application/javascript", pageData("http://" + hostPort).getBytes(StandardCharsets.UTF_8));
        else send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        log(ex.getRequestMethod() + " " + hostPort + path);
    }

    /** The latest app version the update service reports (versionCode, versionName, updateDetail, downloadUrl); tests may change it. */
    public JsonObject latestVersion() { return seed.getAsJsonObject("update"); }

    /** A solid-colour 32x32 PNG whose colour comes from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        return bo.toByteArray();
    }

    /** The zip holds web/*.html, a data.js written from the state at start, and the images the pages name. */
    private void buildBundle() throws IOException {
        File web = new File(dir, "web");
        File[] pages = Optional.ofNullable(web.listFiles((d, n) -> n.endsWith(".html") || n.endsWith(".js"))).orElse(new File[0]);
        Arrays.sort(pages);
        long newest = 0;
        for (File f : pages) newest = Math.max(newest, f.lastModified());
        newest = Math.max(newest, new File(dir, "seed.json").lastModified());
        bundleVersion = seed.get("hybrid_version").getAsString() + "." + Math.max(1, newest / 1000 - 1_500_000_000L);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        Set<String> images = new TreeSet<>();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (File f : pages) {
                byte[] b = Files.readAllBytes(f.toPath());
                Matcher m = Pattern.compile("images/([\\w.-]+)\\.png").matcher(new String(b, StandardCharsets.UTF_8));
                while (m.find()) images.add(m.group(1));
                z.putNextEntry(new ZipEntry(f.getName()));
                z.write(b);
                z.closeEntry();
            }
            z.putNextEntry(new ZipEntry("data.js"));
            z.write(pageData("http://api.fintech-app.example").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            for (String i : images) {
                z.putNextEntry(new ZipEntry("images/" + i + ".png"));
                z.write(png(i));
                z.closeEntry();
            }
        }
        bundle = bo.toByteArray();
    }

    /** window.DATA for the hybrid pages: articles and companies keyed by id, with image URLs on the given host. */
    private String pageData(String base) {
        JsonObject d = new JsonObject(), news = new JsonObject(), coms = new JsonObject();
        for (JsonObject a : articles) {
            JsonObject n = newsJson(a);
            n.addProperty("body", s(a, "body"));
            news.add(s(a, "id"), n);
        }
        for (JsonObject c : companies.values()) coms.add(s(c, "id"), companyBrief(c, null));
        d.add("news", news);
        d.add("companies", coms);
        d.add("focus_areas", seed.get("focus_areas"));
        return "window.DATA = " + GSON.toJson(absolutize(d, base)) + ";\n";
    }

    // ---------------------------------------------------------------- MQTT

    /** Topic names as AppConfig builds them (getPushTopicByNotify / ByRoomUsers / ByRoomMessage). */
    static String notifyTopic(String usersId) { return "liveneeq/users/" + usersId + "/notify"; }

    static String roomUsersTopic(String videoId) { return "liveneeq/videos/" + videoId + "/users"; }

    static String roomMessageTopic(String videoId) { return "liveneeq/videos/" + videoId + "/messages"; }

    /** Publishes a PushMessage-shaped JSON: notifiable_id, sender_id, receiver_id, notification_type, subject, body. */
    private void push(String topic, String id, String from, String to, int type, String subject, JsonElement body) {
        JsonObject pm = new JsonObject();
        pm.addProperty("notifiable_id", id);
        pm.addProperty("sender_id", from);
        pm.addProperty("receiver_id", to);
        pm.addProperty("notification_type", type);
        pm.addProperty("subject", subject);
        pm.add("body", absolutize(body, "http://api.fintech-app.example"));
        byte[] b = GSON.toJson(pm).getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.wrappedBuffer(b)).build(), "fintechserver");
        log("MQTT publish " + topic + " " + new String(b, StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try { return e == null || e.isJsonNull() ? Double.NaN : e.getAsDouble(); } catch (NumberFormatException x) { return Double.NaN; }
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static List<JsonElement> list(JsonArray a) { List<JsonElement> l = new ArrayList<>(); a.forEach(l::add); return l; }

    static JsonArray arr(Collection<? extends JsonElement> c) { JsonArray a = new JsonArray(); c.forEach(a::add); return a; }

    static LinkedHashSet<String> strings(JsonElement e) {
        LinkedHashSet<String> r = new LinkedHashSet<>();
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> r.add(x.getAsString()));
        return r;
    }

    static String fmt(double v) { return Double.isNaN(v) ? null : String.format(Locale.ROOT, "%.2f", v); }

    static JsonElement num(String id) { return id.matches("\\d+") ? new JsonPrimitive(Long.parseLong(id)) : new JsonPrimitive(id); }

    private long now() { return System.currentTimeMillis() / 1000; }

    private String newId() { return String.valueOf(ids.incrementAndGet()); }

    static String normPhone(String p) { return p == null ? "" : p.trim().replaceFirst("^\\+?86", ""); }

    static <T> List<T> page(List<T> all, int page, int per) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(per, 1));
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(per, 1))));
    }

    /**
     * Cursor paging over a list ordered newest first: no last_id gives the first limit items; direction old gives
     * the items after last_id, new/new_ the ones before it (nearest first). new_count: items newer than the page.
     */
    static <T> Map.Entry<List<T>, Integer> cursor(List<T> ordered, java.util.function.Function<T, String> id, String lastId, String direction, int limit) {
        limit = limit <= 0 ? 20 : limit;
        int at = -1;
        for (int i = 0; lastId != null && !lastId.isEmpty() && !lastId.equals("0") && i < ordered.size(); i++) if (id.apply(ordered.get(i)).equals(lastId)) at = i;
        List<T> out;
        int newer;
        if (at < 0) { out = ordered.subList(0, Math.min(limit, ordered.size())); newer = 0; }
        else if (direction != null && direction.startsWith("new")) {
            out = new ArrayList<>(ordered.subList(Math.max(0, at - limit), at));
            newer = Math.max(0, at - limit);
        } else { out = ordered.subList(Math.min(at + 1, ordered.size()), Math.min(ordered.size(), at + 1 + limit)); newer = at + 1; }
        return new AbstractMap.SimpleEntry<>(new ArrayList<>(out), newer);
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new ApiError(NOT_FOUND, "no such user: " + id);
        return u;
    }

    private JsonObject company(String idOrCode) {
        JsonObject c = companies.get(idOrCode);
        if (c == null) c = companies.values().stream().filter(x -> !s(x, "code").isEmpty() && s(x, "code").equals(idOrCode)).findFirst().orElse(null);
        if (c == null) throw new ApiError(NOT_FOUND, "no such company: " + idOrCode);
        return c;
    }

    private JsonObject video(String id) {
        JsonObject v = videos.get(id);
        if (v == null) throw new ApiError(NOT_FOUND, "no such video: " + id);
        return v;
    }

    private boolean follows(String who, String type, String target) { return follows.contains(who + "|" + type + "|" + target); }

    private long countFollows(Predicate<String[]> p) { return follows.stream().map(f -> f.split("\\|")).filter(p).count(); }

    private static String followType(String t) { return t == null || t.isEmpty() || !(t.equals("Company") || t.equals("Author")) ? "User" : t; }

    // ---------------------------------------------------------------- DTO shapes

    private JsonArray areas(Collection<String> ids) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("focus_areas")) if (ids.contains(s(e.getAsJsonObject(), "id"))) a.add(e);
        return a;
    }

    /** dto.User; full adds the followed users (one level deep). */
    private JsonObject userJson(JsonObject u, JsonObject viewer, boolean full) {
        String id = s(u, "id"), me = viewer == null ? "" : s(viewer, "id");
        JsonObject o = o("token", "", "id", id, "avatar", u.has("avatar") ? s(u, "avatar") : "/images/avatar-" + id + ".png",
                "nickname", s(u, "nickname"), "realname", s(u, "realname"), "phone", s(u, "phone"), "email", s(u, "email"),
                "company_name", s(u, "company_name"), "company_id", s(u, "company_id"), "position", s(u, "position"),
                "sws", areas(strings(u.get("sws"))), "gender", s(u, "gender"), "abstract", s(u, "abstract"), "country", s(u, "country"),
                "province", s(u, "province"), "city", s(u, "city"), "region", s(u, "region"), "address", s(u, "address"),
                "user_type", s(u, "user_type"), "company_position", s(u, "company_position"), "user_from", "User",
                "following_user_count", String.valueOf(countFollows(f -> f[0].equals(id) && f[1].equals("User"))),
                "following_company_count", String.valueOf(countFollows(f -> f[0].equals(id) && f[1].equals("Company"))),
                "following_me_count", String.valueOf(countFollows(f -> f[2].equals(id) && f[1].equals("User"))),
                "is_identified", u.get("is_identified").getAsBoolean(), "receive_message", s(u, "receive_message"),
                "is_me_following_this_user", follows(me, "User", id) || follows(me, "Author", id), "is_this_user_following_me", follows(id, "User", me));
        o.add("card_list", arr(companyAuths.stream().filter(a -> s(a, "user_id").equals(id) && s(a, "status").equals("1")).map(a -> authComJson(a, viewer)).collect(Collectors.toList())));
        List<JsonObject> fl = follows.stream().map(f -> f.split("\\|")).filter(f -> f[0].equals(id) && f[1].equals("User") && users.containsKey(f[2]))
                .map(f -> full ? userJson(users.get(f[2]), viewer, false) : o("id", f[2])).collect(Collectors.toList());
        o.addProperty("following_count", fl.size());
        o.add("following_users", full ? arr(fl) : new JsonArray());
        return o;
    }

    private JsonObject userBrief(String id, JsonObject viewer) { return users.containsKey(id) ? userJson(users.get(id), viewer, false) : null; }

    private boolean hasAdmin(String companyId) {
        return companyAuths.stream().anyMatch(a -> s(a, "company_id").equals(companyId) && a.get("is_administrator").getAsBoolean());
    }

    /** dto.AuthCom for an authentication record. */
    private JsonObject authComJson(JsonObject a, JsonObject viewer) {
        JsonObject c = companies.get(s(a, "company_id"));
        return o("id", s(a, "id"), "user_id", s(a, "user_id"), "identification_type", "Company", "card", s(a, "card"), "realname", s(a, "realname"),
                "company_id", s(a, "company_id"), "company_name", c == null ? s(a, "company_name") : s(c, "name"),
                "company_short_name", c == null ? s(a, "company_name") : s(c, "short_name"), "company_code", s(c, "code"),
                "company_logo", c == null ? "" : "/images/logo-" + s(c, "id") + ".png", "position", s(a, "position"), "status", s(a, "status"),
                "is_administrator", a.get("is_administrator").getAsBoolean(), "has_administrator", hasAdmin(s(a, "company_id")),
                "is_me_following_this_company", viewer != null && follows(s(viewer, "id"), "Company", s(a, "company_id")),
                "handle_content", s(a, "handle_content"), "handle_time", s(a, "handle_time"));
    }

    /** dto.AuthCom shape for a company itself (followed companies, an author's reported companies). */
    private JsonObject companyAsAuthCom(JsonObject c, JsonObject viewer) {
        return o("id", s(c, "id"), "user_id", "", "identification_type", "Company", "card", "", "realname", "", "company_id", s(c, "id"),
                "company_name", s(c, "name"), "company_short_name", s(c, "short_name"), "company_code", s(c, "code"),
                "company_logo", "/images/logo-" + s(c, "id") + ".png", "position", "", "status", "1", "is_administrator", false,
                "has_administrator", hasAdmin(s(c, "id")), "is_me_following_this_company", viewer != null && follows(s(viewer, "id"), "Company", s(c, "id")),
                "handle_content", "", "handle_time", "");
    }

    private JsonObject category(JsonArray list, String id) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), "id").equals(id)) return o("id", id, "name", s(e.getAsJsonObject(), "name"));
        return null;
    }

    private JsonObject companyBrief(JsonObject c, JsonObject viewer) {
        return o("id", s(c, "id"), "name", s(c, "name"), "short_name", s(c, "short_name"), "code", s(c, "code"), "summary", s(c, "summary"),
                "logo", "/images/logo-" + s(c, "id") + ".png", "pinyin", s(c, "pinyin"), "full_name", s(c, "name"),
                "all_section_cat", category(seed.getAsJsonArray("company_cats"), s(c, "company_cat_id")),
                "pchg", c.has("pchg") ? s(c, "pchg") : null, "chg", c.has("chg") ? s(c, "chg") : null, "newest_stock", c.has("closing_price") ? s(c, "closing_price") : null,
                "listed", !c.has("unlisted"), "is_me_following_this_company", viewer != null && follows(s(viewer, "id"), "Company", s(c, "id")));
    }

    /** Union of ColumnVideo, CompanyVideo and LiveVideo (Gson reads the fields each one names). */
    private JsonObject videoJson(JsonObject v) {
        JsonObject c = companies.get(s(v, "company_id"));
        JsonObject cat = category(seed.getAsJsonArray("video_cats"), s(v, "video_cat_id"));
        return o("id", s(v, "id"), "title", s(v, "title"), "description", s(v, "description"), "url", s(v, "url"),
                "video_type", v.get("video_type").getAsInt(), "company_id", num(s(v, "company_id")), "video_cat_id", num(s(v, "video_cat_id")),
                "view_count", v.get("views").getAsLong(), "start_time", v.get("start_time").getAsLong(), "end_time", v.get("end_time").getAsLong(),
                "created_at", v.get("created_at").getAsLong(), "duration", v.get("duration").getAsInt(), "banner", "/images/video-" + s(v, "id") + ".png",
                "video_cat", cat == null ? o("id", s(v, "video_cat_id"), "name", "") : cat, "company", c == null ? null : companyBrief(c, null));
    }

    private JsonObject newsJson(JsonObject a) {
        String cat = s(a, "cat");
        JsonObject catObj = null;
        for (JsonElement p : seed.getAsJsonArray("article_cats"))
            for (JsonElement ch : p.getAsJsonObject().getAsJsonArray("children")) if (s(ch.getAsJsonObject(), "id").equals(cat)) catObj = ch.getAsJsonObject();
        JsonObject au = users.get(s(a, "user_id"));
        return o("id", s(a, "id"), "title", s(a, "title"), "banner", "/images/news-" + s(a, "id") + ".png", "user_id", s(a, "user_id"),
                "user_name", au == null ? "" : s(au, "realname"), "article_cat_id", cat, "article_cat_name", catObj == null ? "" : s(catObj, "name"),
                "view_counts", a.get("views").getAsInt(), "publish_at", a.get("publish_at").getAsLong(), "video_type", 0,
                "all_section_cat_name", s(a, "section"), "news_type", "article");
    }

    private JsonObject videoNewsJson(JsonObject v) {
        JsonObject cat = category(seed.getAsJsonArray("video_cats"), s(v, "video_cat_id"));
        JsonObject ccat = category(seed.getAsJsonArray("company_cats"), s(v, "company_cat_id"));
        return o("id", s(v, "id"), "title", s(v, "title"), "banner", "/images/video-" + s(v, "id") + ".png", "user_id", null, "user_name", null,
                "article_cat_id", s(v, "video_cat_id"), "article_cat_name", cat == null ? "" : s(cat, "name"), "view_counts", v.get("views").getAsInt(),
                "publish_at", v.get("start_time").getAsLong(), "video_type", v.get("video_type").getAsInt(),
                "all_section_cat_name", ccat == null ? "" : s(ccat, "name"), "news_type", "video");
    }

    private JsonObject commentJson(JsonObject c, JsonObject viewer) {
        JsonObject parent = c.has("parent_id") ? comments.stream().filter(x -> s(x, "id").equals(s(c, "parent_id"))).findFirst().orElse(null) : null;
        String me = viewer == null ? "" : s(viewer, "id");
        return o("id", s(c, "id"), "user_id", s(c, "user_id"), "video_id", s(c, "video_id"), "parent_user", parent == null ? null : userBrief(s(parent, "user_id"), viewer),
                "created_at", c.get("created_at").getAsLong(), "body", s(c, "body"), "liked", likes.contains(me + "|" + s(c, "id")),
                "like_count", likes.stream().filter(l -> l.endsWith("|" + s(c, "id"))).count(), "msg_type", c.has("msg_type") ? c.get("msg_type").getAsInt() : 1,
                "user", userBrief(s(c, "user_id"), viewer));
    }

    /** dto.Stock: company_id, company_code, name, mark, properties [{name, value}]. */
    private JsonObject stockJson(JsonObject c, List<String[]> columns) {
        JsonArray props = new JsonArray();
        for (String[] col : columns) {
            JsonElement v = c.get(col[1]);
            props.add(o("name", col[0], "value", v == null || v.isJsonNull() ? null : v.getAsString()));
        }
        return o("company_id", s(c, "id"), "company_code", s(c, "code"), "name", s(c, "short_name"), "mark", s(c, "transfer_type"), "properties", props);
    }

    private JsonObject messageJson(JsonObject m) {
        JsonObject f = users.get(s(m, "f_id"));
        JsonObject o = o("id", s(m, "id"), "f_id", s(m, "f_id"), "f_nickname", f == null ? "" : s(f, "nickname"), "f_user_type", "User",
                "t_id", s(m, "t_id"), "un_read", m.get("un_read").getAsInt(), "created_at", m.get("created_at").getAsLong(),
                "notification_type", m.get("notification_type").getAsInt(), "msg_type", m.get("msg_type").getAsInt());
        o.add("body", m.get("body"));
        return o;
    }

    // ---------------------------------------------------------------- state changes used by several endpoints

    private JsonObject addMessage(String from, String to, int msgType, JsonElement body, int notification, String subject) {
        JsonObject m = o("id", newId(), "f_id", from, "t_id", to, "msg_type", msgType, "created_at", now(), "un_read", 1, "notification_type", notification);
        m.add("body", body);
        messages.add(m);
        JsonObject rcpt = users.get(to);
        int setting = rcpt == null ? 1 : rcpt.get("receive_message").getAsInt();
        boolean allowed = notification != NOTIFY_IM || setting == 1 || (setting == 2 && follows(to, "User", from)) || (setting == 3 && follows(from, "User", to));
        if (allowed) push(notifyTopic(to), s(m, "id"), from, to, notification, subject, messageJson(m));
        else log("message " + s(m, "id") + " kept without push: receiver " + to + " receives setting " + setting);
        return m;
    }

    /** dto.message.ActionBody: what a notification points at (redirect_*) and its text. */
    static JsonObject actionBody(String type, String id, String commentId, String content) {
        return o("redirect_twitter_id", id, "redirect_twitter_comment_id", commentId, "redirect_type", type, "original_twitter_id", id,
                "original_twitter_comment_id", commentId, "original_content", content);
    }

    private String issueToken(String uid, String phone) {
        for (Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(uid)) { deadTokens.put(e.getKey(), TOKEN_REPLACED); it.remove(); }
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String tok = HexFormat.of().formatHex(b);
        tokens.put(tok, uid);
        log("token for " + phone + " (user " + uid + "): " + tok);
        return tok;
    }

    private JsonObject session(JsonObject u) {
        JsonObject o = userJson(u, u, true);
        o.addProperty("token", issueToken(s(u, "id"), s(u, "phone")));
        return o;
    }

    private void checkSms(String phone, String code) {
        String expect = smsCodes.get(phone);
        if (expect == null || !expect.equals(code == null ? "" : code.trim())) throw new ApiError(SMS_CODE, "wrong SMS code");
        smsCodes.remove(phone);
    }

    private JsonObject findByPhone(String phone) {
        return users.values().stream().filter(u -> s(u, "phone").equals(phone)).findFirst().orElse(null);
    }

    private String storeUpload(Req r, String part) {
        Part p = r.parts.get(part);
        if (p == null || p.data.length == 0) throw new ApiError(BAD_REQUEST, part + " file is required");
        String name = newId() + ".jpg";
        uploads.put(name, p.data);
        return "/uploads/" + name;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        usersRoutes();
        identificationRoutes();
        dataRoutes();
        financeRoutes();
        roadshowRoutes();
        messageRoutes();
        squareRoutes();
        on("GET", "app_webviews/latest", 0, r -> o("version", bundleVersion, "useRemoteResource", false, "url", "/hybrid/" + bundleVersion + ".zip"));
        on("GET", "optional_stocks", 2, r -> optionalList(r));
        on("POST", "optional_stocks", 2, r -> {
            LinkedHashSet<String> set = optional.computeIfAbsent(r.meId(), k -> new LinkedHashSet<>());
            for (String v : r.all("company_ids")) for (String id : v.split(",")) if (!id.isBlank()) set.add(s(company(id.trim()), "id"));
            return optionalList(r);
        });
        on("DELETE", "optional_stocks", 2, r -> {
            LinkedHashSet<String> set = optional.computeIfAbsent(r.meId(), k -> new LinkedHashSet<>());
            for (String id : r.s("company_ids", "").split(",")) if (!id.isBlank()) set.remove(s(company(id.trim()), "id"));
            return optionalList(r);
        });
        on("GET", "search/hot-keywords", 0, r -> page(strings(seed.get("hot_keywords")).stream().collect(Collectors.toList()), r.i("page", 1), r.i("per", 10)));
        on("POST", "search/action", 1, this::search);
    }

    private JsonArray optionalList(Req r) {
        return arr(optional.getOrDefault(r.meId(), new LinkedHashSet<>()).stream().map(companies::get).filter(Objects::nonNull)
                .map(c -> o("company_id", s(c, "id"), "closing_price", s(c, "closing_price"), "company_code", s(c, "code"), "deal_date", s(c, "deal_date"),
                        "company_name", s(c, "short_name"), "pchg", s(c, "pchg"))).collect(Collectors.toList()));
    }

    private void usersRoutes() {
        on("POST", "sessions", 0, r -> {
            if (r.s("code") != null && r.s("user[username]") == null) throw new ApiError(LOGIN_ACCOUNT, "no account is bound to this WeChat code");
            String phone = normPhone(r.need("user[username]"));
            JsonObject u = findByPhone(phone);
            if (u == null) throw new ApiError(LOGIN_ACCOUNT, "account does not exist");
            if (!s(u, "password").equals(r.s("user[password]", ""))) throw new ApiError(LOGIN_PWD, "wrong password");
            return session(u);
        });
        on("DELETE", "sessions", 2, r -> { tokens.remove(r.token); deadTokens.put(r.token, TOKEN_UNKNOWN); return "logged out"; });
        on("POST", "users/check-token", 0, r -> {
            String tok = r.need("token");
            if (tokens.containsKey(tok)) return "valid";
            throw deadToken(tok);
        });
        on("GET", "users/sms-code/send", 0, r -> {
            String phone = normPhone(r.need("phone")), type = r.s("type", "");
            if (!phone.matches("1\\d{10}")) throw new ApiError(SMS_PHONE, "phone number is not valid");
            if (type.equals("register") && findByPhone(phone) != null) throw new ApiError(REGISTER_EXIST, "phone already registered");
            if (type.equals("forget_pwd") && findByPhone(phone) == null) throw new ApiError(FORGET_PHONE, "phone not registered");
            if (type.equals("change_phone") && findByPhone(phone) != null) throw new ApiError(REGISTER_EXIST, "phone already registered");
            List<Long> sent = smsSent.computeIfAbsent(phone, k -> new ArrayList<>());
            sent.removeIf(ts -> ts < now() - 3600);
            if (sent.size() >= 5) throw new ApiError(SMS_LIMIT, "too many SMS codes for this phone, try later");
            sent.add(now());
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, code);
            LAST_SMS.put(phone, code);
            log("SMS code for " + phone + " (" + type + "): " + code);
            return "sent";
        });
        on("POST", "users/register", 0, r -> {
            String phone = normPhone(r.need("user[phone]")), pwd = r.need("user[password]");
            if (findByPhone(phone) != null) throw new ApiError(REGISTER_EXIST, "phone already registered");
            checkSms(phone, r.s("user[sms_code]"));
            String id = newId();
            JsonObject u = o("id", id, "phone", phone, "password", pwd, "nickname", "用户" + phone.substring(7), "realname", "", "email", "", "company_name", "",
                    "company_id", "", "position", "", "gender", "", "abstract", "", "country", "中国", "province", "", "city", "", "region", "", "address", "",
                    "user_type", "normal", "company_position", "", "sws", new JsonArray(), "is_identified", false, "receive_message", 1);
            users.put(id, u);
            return session(u);
        });
        on("POST", "users/forget-pwd", 0, r -> {
            String phone = normPhone(r.need("user[phone]"));
            JsonObject u = findByPhone(phone);
            if (u == null) throw new ApiError(FORGET_PHONE, "phone not registered");
            checkSms(phone, r.s("user[sms_code]"));
            u.addProperty("password", r.need("user[new_password]"));
            return session(u);
        });
        on("PUT", "users/change-pwd", 2, r -> {
            if (!s(r.me, "password").equals(r.s("user[old_password]", ""))) throw new ApiError(LOGIN_PWD, "wrong password");
            r.me.addProperty("password", r.need("user[new_password]"));
            return "password changed";
        });
        on("PUT", "users/change-phone", 2, r -> {
            String phone = normPhone(r.need("user[new_phone]"));
            if (findByPhone(phone) != null) throw new ApiError(REGISTER_EXIST, "phone already registered");
            checkSms(phone, r.s("user[sms_code]"));
            r.me.addProperty("phone", phone);
            return phone;
        });
        on("PUT", "users/update", 2, r -> {
            for (String f : new String[]{"avatar", "nickname", "realname", "gender", "abstract", "company_name", "position", "country", "province", "city", "region", "address"}) {
                String v = r.s("user[" + f + "]");
                if (v == null && f.equals("company_name")) v = r.s("user[companyName]");
                if (v != null) r.me.addProperty(f, v);
            }
            String sws = r.s("user[sws]");
            if (sws != null) r.me.add("sws", arr(Arrays.stream(sws.split(",")).map(String::trim).filter(x -> !x.isEmpty()).map(JsonPrimitive::new).collect(Collectors.toList())));
            r.me.addProperty("company_position", (s(r.me, "company_name") + " " + s(r.me, "position")).trim());
            return "updated";
        });
        on("POST", "users/avatar", 2, r -> { String url = storeUpload(r, "user[avatar]"); r.me.addProperty("avatar", url); return url; });
        on("POST", "users/uploader", 2, r -> o("url", storeUpload(r, "image")));
        on("POST", "feedbacks/send", 2, r -> { feedbacks.add(o("user_id", r.meId(), "content", r.need("content"), "created_at", now())); return "thanks"; });
        on("GET", "users/info", 2, r -> userJson(r.me, r.me, true));
        on("GET", "users/info/{id}", 2, r -> userJson(r.p("id").isEmpty() ? r.me : user(r.p("id")), r.me, true));
        on("POST", "users/follow", 2, r -> {
            String id = r.need("id"), type = followType(r.s("type"));
            if (type.equals("Company")) company(id); else user(id);
            if (type.equals("User") && id.equals(r.meId())) throw new ApiError(BAD_REQUEST, "cannot follow yourself");
            if (follows.add(r.meId() + "|" + type + "|" + id) && type.equals("User"))
                addMessage(r.meId(), id, MSG_ACTION, actionBody("User", r.meId(), "", s(r.me, "nickname") + " 关注了你"), NOTIFY_FOLLOW_ME, s(r.me, "nickname") + " 关注了你");
            return "followed";
        });
        on("DELETE", "users/follow", 2, r -> {
            String id = r.need("id"), type = followType(r.s("type"));
            if (!follows.remove(r.meId() + "|" + type + "|" + id)) throw new ApiError(NOT_FOUND, "not following");
            return "unfollowed";
        });
        on("GET", "users/me-follows", 2, r -> {
            String uid = r.s("user_id", r.meId()), type = followType(r.s("type"));
            int pg = r.i("page", 1), per = r.i("per", 20);
            List<String> ids = follows.stream().map(f -> f.split("\\|")).filter(f -> f[0].equals(uid) && f[1].equals(type)).map(f -> f[2]).collect(Collectors.toList());
            Collections.reverse(ids);
            int max = Math.max(1, (ids.size() + per - 1) / per);
            if (type.equals("Company"))
                return o("list", arr(page(ids, pg, per).stream().filter(companies::containsKey).map(id -> companyAsAuthCom(companies.get(id), r.me)).collect(Collectors.toList())), "max_page", max, "count", ids.size());
            return o("count", String.valueOf(ids.size()), "max_page", max, "list", arr(page(ids, pg, per).stream().map(id -> userBrief(id, r.me)).filter(Objects::nonNull).collect(Collectors.toList())));
        });
        on("GET", "users/follows-me", 2, r -> {
            String uid = r.s("user_id", r.meId());
            int pg = r.i("page", 1), per = r.i("per", 20);
            List<String> ids = follows.stream().map(f -> f.split("\\|")).filter(f -> f[2].equals(uid) && f[1].equals("User")).map(f -> f[0]).collect(Collectors.toList());
            Collections.reverse(ids);
            return o("count", String.valueOf(ids.size()), "max_page", Math.max(1, (ids.size() + per - 1) / per), "list", arr(page(ids, pg, per).stream().map(id -> userBrief(id, r.me)).filter(Objects::nonNull).collect(Collectors.toList())));
        });
        on("PUT", "users/remove-follower", 2, r -> {
            if (!follows.remove(r.need("uid") + "|User|" + r.meId())) throw new ApiError(NOT_FOUND, "this user does not follow you");
            return "removed";
        });
        on("GET", "users/get-settings", 2, r -> o("user_id", r.meId(), "receive_message", r.me.get("receive_message").getAsInt()));
        on("PUT", "users/set-receive-message", 2, r -> {
            int v = r.i("value", 0);
            if (v < 1 || v > 3) throw new ApiError(BAD_REQUEST, "value must be 1, 2 or 3");
            r.me.addProperty("receive_message", v);
            return String.valueOf(v);
        });
        on("GET", "users/data-report", 2, r -> "[]");
    }

    private void identificationRoutes() {
        on("GET", "identification/focus-areas", 0, r -> seed.getAsJsonArray("focus_areas"));
        on("GET", "identification/investor", 2, r -> investorJson(investorAuths.get(r.meId())));
        Handler investor = r -> {
            JsonObject old = investorAuths.get(r.meId());
            if (old != null && s(old, "status").equals("0") && r.path.equals("identification/investor")) throw new ApiError(MANY_AUTH_INVESTOR, "an investor authentication is already under review");
            String scope = r.need("investment_scope");
            if (!strings(seed.get("invest_scopes")).contains(scope)) throw new ApiError(INVESTOR_SCOPE, "investment scope must be one of " + seed.get("invest_scopes"));
            JsonArray cases = new JsonArray();
            for (String c : r.all("investment_case[]")) {
                String[] f = c.split("#", 4);
                if (f.length < 4) throw new ApiError(BAD_REQUEST, "investment case must be company#yyyy-M#amount#description");
                long ts;
                try { ts = new SimpleDateFormat("yyyy-M").parse(f[1]).getTime() / 1000; } catch (Exception e) { throw new ApiError(BAD_REQUEST, "bad case time " + f[1]); }
                cases.add(o("id", newId(), "company_name", f[0], "time", String.valueOf(ts), "money", f[2], "description", f[3]));
            }
            JsonObject a = o("id", old == null ? newId() : s(old, "id"), "user_id", r.meId(), "card", r.s("card", old == null ? "" : s(old, "card")),
                    "focus_areas", arr(Arrays.stream(r.s("focus_areas", "").split(",")).filter(x -> !x.isBlank()).map(JsonPrimitive::new).collect(Collectors.toList())),
                    "investment_scope", scope, "investment_case", cases, "status", "0", "handle_content", "", "handle_time", "");
            investorAuths.put(r.meId(), a);
            return investorJson(a);
        };
        on("POST", "identification/investor", 2, investor);
        on("POST", "identification/investor/update", 2, investor);
        on("POST", "identification/company", 2, r -> companyAuth(r, null));
        on("POST", "identification/company/update/{id}", 2, r -> companyAuth(r, r.p("id")));
        on("GET", "identification/list", 2, r -> arr(companyAuths.stream().filter(a -> s(a, "user_id").equals(r.meId())).map(a -> authComJson(a, r.me)).collect(Collectors.toList())));
        on("POST", "identification/apply-administrator", 2, r -> {
            JsonObject a = companyAuths.stream().filter(x -> s(x, "id").equals(r.need("identification_id")) && s(x, "user_id").equals(r.meId())).findFirst()
                    .orElseThrow(() -> new ApiError(NOT_FOUND, "no such authentication of yours"));
            if (hasAdmin(s(a, "company_id"))) throw new ApiError(MANY_AUTH_ADMIN, "the company already has an administrator");
            a.addProperty("is_administrator", true);
            a.addProperty("status", "1");
            a.addProperty("handle_content", "成为管理员");
            a.addProperty("handle_time", String.valueOf(now()));
            r.me.addProperty("is_identified", true);
            return "you are the administrator";
        });
        on("POST", "identification/invite-administrator", 2, r -> {
            String phone = normPhone(r.s("phone", "")), email = r.s("email", "");
            JsonObject u = !phone.isEmpty() ? findByPhone(phone) : users.values().stream().filter(x -> !email.isEmpty() && s(x, "email").equals(email)).findFirst().orElse(null);
            if (u == null) throw new ApiError(NOT_FOUND, "no user with this phone or email");
            String companyId = companyAuths.stream().filter(a -> s(a, "user_id").equals(r.meId())).map(a -> s(a, "company_id")).findFirst().orElse(s(r.me, "company_id"));
            if (companyAuths.stream().anyMatch(a -> s(a, "user_id").equals(s(u, "id")) && s(a, "company_id").equals(companyId))) throw new ApiError(INVITE_USER_EXIST, "this user is already authenticated for the company");
            addMessage(r.meId(), s(u, "id"), MSG_ACTION, actionBody("Company", companyId, "", s(r.me, "nickname") + " 邀请你成为" + s(companies.get(companyId), "short_name") + "的管理员"), NOTIFY_INVITE_ME, "管理员邀请");
            return "invited";
        });
        on("POST", "identification/complete", 2, r -> {
            String q = r.s("name", "").toLowerCase(Locale.ROOT);
            List<JsonObject> hits = companies.values().stream().filter(c -> s(c, "name").contains(q) || s(c, "short_name").contains(q) || s(c, "pinyin").startsWith(q) || s(c, "full_pinyin").startsWith(q))
                    .map(c -> o("id", s(c, "id"), "name", s(c, "name"), "code", s(c, "code"), "pinyin", s(c, "pinyin"))).collect(Collectors.toList());
            Map.Entry<List<JsonObject>, Integer> pg = cursor(hits, x -> s(x, "id"), r.s("last_id"), r.s("direction", "old"), r.i("limit", 20));
            return o("complete_list", arr(pg.getKey()), "new_count", String.valueOf(pg.getValue()));
        });
        on("POST", "identification/pass-other-apply", 2, r -> {
            JsonObject a = companyAuths.stream().filter(x -> s(x, "id").equals(r.need("identification_id"))).findFirst().orElseThrow(() -> new ApiError(NOT_FOUND, "no such authentication"));
            boolean admin = companyAuths.stream().anyMatch(x -> s(x, "user_id").equals(r.meId()) && s(x, "company_id").equals(s(a, "company_id")) && x.get("is_administrator").getAsBoolean());
            if (!admin) throw new ApiError(BAD_REQUEST, "only the company's administrator can decide");
            boolean yes = r.s("do_action", "").equals("yes");
            a.addProperty("status", yes ? "1" : "2");
            a.addProperty("handle_content", yes ? "管理员已通过" : "管理员已拒绝");
            a.addProperty("handle_time", String.valueOf(now()));
            if (yes) users.get(s(a, "user_id")).addProperty("is_identified", true);
            messages.stream().filter(m -> s(m, "id").equals(r.s("message_id"))).forEach(m -> { m.getAsJsonObject("body").addProperty("status", yes ? 1 : 2); m.addProperty("un_read", 0); });
            return authComJson(a, r.me);
        });
    }

    private JsonObject investorJson(JsonObject a) {
        if (a == null) return null;
        JsonObject o = o("id", s(a, "id"), "card", s(a, "card"), "focus_areas", areas(strings(a.get("focus_areas"))), "investment_scope", s(a, "investment_scope"),
                "status", s(a, "status"), "handle_content", s(a, "handle_content"), "handle_time", s(a, "handle_time"));
        o.add("investment_case", a.get("investment_case").deepCopy());
        return o;
    }

    private JsonObject companyAuth(Req r, String id) {
        JsonObject c = company(r.need("company_id"));
        JsonObject a;
        if (id == null) {
            if (companyAuths.stream().filter(x -> s(x, "user_id").equals(r.meId())).count() >= 5 ||
                    companyAuths.stream().anyMatch(x -> s(x, "user_id").equals(r.meId()) && s(x, "company_id").equals(s(c, "id")) && !s(x, "status").equals("2")))
                throw new ApiError(MANY_AUTH_COMPANY, "too many company authentications");
            a = o("id", newId(), "user_id", r.meId(), "is_administrator", false);
            companyAuths.add(a);
        } else {
            a = companyAuths.stream().filter(x -> s(x, "id").equals(id) && s(x, "user_id").equals(r.meId())).findFirst().orElseThrow(() -> new ApiError(NOT_FOUND, "no such authentication"));
        }
        a.addProperty("card", r.s("card", s(a, "card")));
        a.addProperty("realname", r.need("realname"));
        a.addProperty("company_id", s(c, "id"));
        a.addProperty("company_name", r.s("company_name", s(c, "name")));
        a.addProperty("position", r.need("position"));
        a.addProperty("status", "0");
        a.addProperty("handle_content", "");
        a.addProperty("handle_time", "");
        companyAuths.stream().filter(x -> s(x, "company_id").equals(s(c, "id")) && x.get("is_administrator").getAsBoolean()).findFirst().ifPresent(admin ->
                addMessage(r.meId(), s(admin, "user_id"), MSG_AUTH, o("user_id", r.meId(), "title", s(c, "short_name") + " " + s(a, "position"), "card", s(a, "card"),
                        "identification_id", s(a, "id"), "status", 0), NOTIFY_IM, s(r.me, "nickname") + " 申请认证"));
        return authComJson(a, r.me);
    }

    // ---------------------------------------------------------------- data

    private List<JsonObject> listed() { return companies.values().stream().filter(c -> !c.has("unlisted")).collect(Collectors.toList()); }

    private JsonObject quota(String enname) {
        for (JsonElement g : seed.getAsJsonArray("quota_groups"))
            for (JsonElement ch : g.getAsJsonObject().getAsJsonArray("children")) if (s(ch.getAsJsonObject(), "enname").equals(enname) || s(ch.getAsJsonObject(), "name").equals(enname)) return ch.getAsJsonObject();
        throw new ApiError(NOT_FOUND, "no such quota: " + enname);
    }

    /** A stock's value for a quota; closing_price over a date range is the mean of the closes in it, industry_pe its plate's mean pe unless it has its own. */
    private JsonElement value(JsonObject c, String enname, String start, String end) {
        if (enname.equals("industry_pe") && !c.has("industry_pe")) {
            OptionalDouble avg = listed().stream().filter(x -> s(x, "sws_id").equals(s(c, "sws_id"))).mapToDouble(x -> d(x, "pe")).average();
            return avg.isPresent() ? new JsonPrimitive(Double.parseDouble(fmt(avg.getAsDouble()))) : null;
        }
        if (enname.equals("closing_price") && c.has("closes") && start != null && !start.isEmpty()) {
            JsonArray dates = seed.getAsJsonArray("deal_dates"), cl = c.getAsJsonArray("closes");
            double sum = 0; int n = 0;
            for (int i = 0; i < dates.size(); i++) {
                String dt = dates.get(i).getAsString();
                if (dt.compareTo(start) >= 0 && (end == null || end.isEmpty() || dt.compareTo(end) <= 0)) { sum += cl.get(i).getAsDouble(); n++; }
            }
            return n == 0 ? null : new JsonPrimitive(Double.parseDouble(fmt(sum / n)));
        }
        return c.get(enname);
    }

    private void dataRoutes() {
        on("GET", "data", 0, r -> {
            List<JsonObject> l = listed();
            JsonObject idx = seed.getAsJsonObject("indexes");
            JsonObject o = o("week_turnover", fmt(l.stream().mapToDouble(c -> d(c, "closing_price") * d(c, "market_makers") * 100).sum()),
                    "monthly_average_pe_ratio", fmt(l.stream().mapToDouble(c -> d(c, "pe")).average().orElse(0)),
                    "monthly_total_market_capitalisation", fmt(l.stream().mapToDouble(c -> d(c, "market_cap")).sum()),
                    "monthly_financing_amount", fmt(l.stream().filter(c -> c.has("financing")).mapToDouble(c -> d(c, "financing")).sum()));
            for (String k : new String[]{"zs", "cj"}) {
                JsonArray a = idx.getAsJsonArray(k);
                double last = a.get(a.size() - 1).getAsDouble(), prev = a.get(a.size() - 2).getAsDouble();
                o.addProperty("three_bord_" + k + "_zjcj", fmt(last));
                o.addProperty("three_bord_" + k + "_zde", fmt(last - prev));
                o.addProperty("three_bord_" + k + "_zdf", fmt((last - prev) / prev * 100));
            }
            return o;
        });
        on("GET", "data/plates_list", 0, r -> seed.getAsJsonObject("plates"));
        on("GET", "data/data_list", 0, r -> {
            String type = r.need("data_type");
            JsonObject cfg = seed.getAsJsonObject("data_lists").getAsJsonObject(type);
            if (cfg == null) throw new ApiError(BAD_REQUEST, "unknown data_type " + type);
            List<JsonObject> l = listed();
            if (cfg.has("where")) for (Map.Entry<String, JsonElement> w : cfg.getAsJsonObject("where").entrySet()) l.removeIf(c -> !s(c, w.getKey()).equals(w.getValue().getAsString()));
            if (cfg.has("require")) l.removeIf(c -> !c.has(s(cfg, "require")));
            if (cfg.has("params")) for (Map.Entry<String, JsonElement> p : cfg.getAsJsonObject("params").entrySet()) {
                int v = r.i(p.getKey(), 0);
                if (v != 0) l.removeIf(c -> !s(c, p.getValue().getAsString()).equals(String.valueOf(v)));
            }
            if (cfg.has("sort")) {
                String f = s(cfg, "sort").replace("-", "");
                Comparator<JsonObject> cmp = Comparator.comparing(c -> Double.isNaN(d(c, f)) ? 0 : d(c, f));
                if (Double.isNaN(d(l.isEmpty() ? new JsonObject() : l.get(0), f))) cmp = Comparator.comparing(c -> s(c, f));
                l.sort(s(cfg, "sort").startsWith("-") ? cmp.reversed() : cmp);
            }
            List<String[]> cols = new ArrayList<>();
            cfg.getAsJsonArray("columns").forEach(c -> cols.add(new String[]{c.getAsJsonArray().get(0).getAsString(), c.getAsJsonArray().get(1).getAsString()}));
            return o("list", arr(page(l, r.i("page", 1), r.i("per_page", 20)).stream().map(c -> stockJson(c, cols)).collect(Collectors.toList())));
        });
        on("GET", "stock_selectors/quotum", 0, r -> seed.getAsJsonArray("quota_groups"));
        on("GET", "quick_select_stocks_quotum", 0, r -> arr(list(seed.getAsJsonArray("quick_quotas")).stream()
                .map(q -> o("id", s(q.getAsJsonObject(), "id"), "description", s(q.getAsJsonObject(), "description"), "description_value", s(q.getAsJsonObject(), "description_value"))).collect(Collectors.toList())));
        on("GET", "quick_select_stocks/{quotum_id}", 0, r -> {
            JsonObject qq = list(seed.getAsJsonArray("quick_quotas")).stream().map(JsonElement::getAsJsonObject).filter(q -> s(q, "id").equals(r.p("quotum_id"))).findFirst()
                    .orElseThrow(() -> new ApiError(NOT_FOUND, "no such quick quota"));
            JsonArray quotum = new JsonArray();
            List<String[]> cols = new ArrayList<>();
            int weight = 0;
            for (JsonElement e : qq.getAsJsonArray("rules")) {
                JsonObject rule = e.getAsJsonObject(), q = quota(s(rule, "enname"));
                weight += q.get("weight").getAsInt();
                quotum.add(o("quotum_name", s(q, "name"), "enname", s(q, "enname"), "weight", s(q, "weight"), "date", null, "start_date", null, "end_date", null,
                        "value", rule.has("value") ? s(rule, "value") : null, "start_data", rule.has("min") ? rule.get("min") : null, "end_data", rule.has("max") ? rule.get("max") : null));
                cols.add(new String[]{s(q, "name"), s(q, "enname")});
            }
            List<JsonObject> hits = select(listed(), quotum, Collections.emptyList());
            return o("companies", arr(page(hits, r.i("page", 1), r.i("per_page", 20)).stream().map(c -> stockJson(c, cols)).collect(Collectors.toList())),
                    "companies_count", hits.size(), "quotum", quotum, "weight", weight);
        });
        on("GET", "stock_selectors/quota_choose", 0, r -> {
            JsonObject q = quota(r.need("quota_name"));
            int dType = r.i("d_type", q.get("d_type").getAsInt());
            String start = r.s("start_date", ""), end = r.s("end_date", "");
            JsonArray dates = seed.getAsJsonArray("deal_dates");
            List<JsonObject> l = listed();
            JsonArray items = new JsonArray();
            if (dType == 4) {
                Map<String, List<String>> groups = new TreeMap<>();
                l.forEach(c -> groups.computeIfAbsent(s(c, s(q, "enname")), k -> new ArrayList<>()).add(s(c, "code")));
                groups.forEach((k, codes) -> {
                    JsonArray cs = arr(codes.stream().map(JsonPrimitive::new).collect(Collectors.toList()));
                    items.add(o("title", k, "companies_data", arr(List.of(o("x", null, "company_codes", cs)))));
                });
            } else if (dType == 3) {
                Map<String, JsonArray> groups = new TreeMap<>();
                l.forEach(c -> { JsonElement v = value(c, s(q, "enname"), start, end); groups.computeIfAbsent(s(c, "industry"), k -> new JsonArray()).add(o("x", v, "company_codes", arr(List.of(new JsonPrimitive(s(c, "code")))))); });
                groups.forEach((k, data) -> items.add(o("title", k, "companies_data", data)));
            } else {
                Map<Double, List<String>> byX = new TreeMap<>();
                l.forEach(c -> { JsonElement v = value(c, s(q, "enname"), start, end); if (v != null && !v.isJsonNull()) byX.computeIfAbsent(v.getAsDouble(), k -> new ArrayList<>()).add(s(c, "code")); });
                JsonArray data = new JsonArray();
                byX.forEach((x, codes) -> data.add(o("x", x, "company_codes", arr(codes.stream().map(JsonPrimitive::new).collect(Collectors.toList())))));
                items.add(o("title", s(q, "name"), "companies_data", data));
            }
            JsonObject range = dType == 2 ? o("start_date", start.isEmpty() ? dates.get(0).getAsString() : start, "end_date", end.isEmpty() ? dates.get(dates.size() - 1).getAsString() : end) : null;
            return o("items", items, "date_range", range);
        });
        on("POST", "stock_selectors/quota_detail_and_sort", 0, r -> {
            if (r.json == null || !r.json.isJsonObject()) throw new ApiError(BAD_REQUEST, "JSON body QSReqBody required");
            JsonObject b = r.json.getAsJsonObject();
            JsonArray quotum = b.has("quotum") ? b.getAsJsonArray("quotum") : new JsonArray();
            List<String> codes = strings(b.get("company_codes")).stream().collect(Collectors.toList());
            boolean add = b.has("is_add") && b.get("is_add").getAsInt() == 1; // adding a chosen company: its values, no range check
            List<JsonObject> hits = select(listed(), add ? new JsonArray() : quotum, codes);
            List<String[]> cols = new ArrayList<>();
            quotum.forEach(e -> { JsonObject q = e.getAsJsonObject(); cols.add(new String[]{s(q, "quotum_name"), s(q, "enname")}); });
            int pg = b.has("page") ? b.get("page").getAsInt() : 1, per = b.has("per_page") ? b.get("per_page").getAsInt() : 20;
            return arr(page(hits, pg, per).stream().map(c -> {
                JsonObject row = c.deepCopy();
                quotum.forEach(e -> { JsonObject q = e.getAsJsonObject(); JsonElement v = value(c, s(q, "enname"), s(q, "start_date"), s(q, "end_date")); row.add(s(q, "enname"), v == null ? JsonNull.INSTANCE : v); });
                return stockJson(row, cols);
            }).collect(Collectors.toList()));
        });
        on("GET", "stock_selectors/average_data", 0, r -> {
            JsonArray dates = seed.getAsJsonArray("deal_dates"), out = new JsonArray();
            for (String code : r.need("company_codes").split(",")) {
                if (code.isBlank()) continue;
                JsonObject c = company(code.trim());
                List<JsonObject> peers = listed().stream().filter(x -> s(x, "sws_id").equals(s(c, "sws_id")) && x.has("closes")).collect(Collectors.toList());
                JsonArray data = new JsonArray();
                for (int i = 0; i < dates.size(); i++) {
                    final int di = i;
                    data.add(o("deal_date", dates.get(i).getAsString(), "ave", Double.parseDouble(fmt(peers.stream().mapToDouble(p -> p.getAsJsonArray("closes").get(di).getAsDouble()).average().orElse(0)))));
                }
                out.add(o("company_code", s(c, "code"), "stocks_data", data));
            }
            return out;
        });
    }

    /** Keeps the stocks inside every quota's range or value (and among codes when given), sorted by the weighted quota rank. */
    private List<JsonObject> select(List<JsonObject> l, JsonArray quotum, List<String> codes) {
        List<JsonObject> out = new ArrayList<>(l);
        if (!codes.isEmpty()) out.removeIf(c -> !codes.contains(s(c, "code")) && !codes.contains(s(c, "id")));
        Map<JsonObject, Double> score = new HashMap<>();
        for (JsonElement e : quotum) {
            JsonObject q = e.getAsJsonObject();
            String en = s(q, "enname");
            out.removeIf(c -> {
                JsonElement v = value(c, en, s(q, "start_date"), s(q, "end_date"));
                if (!q.has("value") || q.get("value").isJsonNull() || s(q, "value").isEmpty()) {
                    if (v == null || v.isJsonNull()) return q.has("start_data") && !q.get("start_data").isJsonNull() || q.has("end_data") && !q.get("end_data").isJsonNull();
                    double x = v.getAsDouble();
                    return q.has("start_data") && !q.get("start_data").isJsonNull() && x < q.get("start_data").getAsDouble()
                            || q.has("end_data") && !q.get("end_data").isJsonNull() && x > q.get("end_data").getAsDouble();
                }
                return v == null || !Arrays.asList(s(q, "value").split(",")).contains(v.getAsString());
            });
            double w = q.has("weight") && !s(q, "weight").isEmpty() ? Double.parseDouble(s(q, "weight")) : 0;
            if (w != 0) {
                List<JsonObject> ranked = out.stream().filter(c -> { JsonElement v = value(c, en, s(q, "start_date"), s(q, "end_date")); return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber(); })
                        .sorted(Comparator.comparingDouble(c -> value(c, en, s(q, "start_date"), s(q, "end_date")).getAsDouble())).collect(Collectors.toList());
                for (int i = 0; i < ranked.size(); i++) score.merge(ranked.get(i), w * (i + 1), Double::sum);
            }
        }
        out.sort(Comparator.comparingDouble((JsonObject c) -> score.getOrDefault(c, 0.0)).reversed().thenComparing(c -> s(c, "code")));
        return out;
    }

    // ---------------------------------------------------------------- finance

    private List<JsonObject> articlesOf(Predicate<JsonObject> p, String order) {
        return articles.stream().filter(p).sorted(order.equals("hot") ? Comparator.comparingInt((JsonObject a) -> a.get("views").getAsInt()).reversed()
                : Comparator.comparingLong((JsonObject a) -> a.get("publish_at").getAsLong()).reversed()).collect(Collectors.toList());
    }

    private void financeRoutes() {
        on("GET", "article_cats", 0, r -> arr(list(seed.getAsJsonArray("article_cats")).stream().map(e -> {
            JsonObject c = e.getAsJsonObject();
            return o("id", s(c, "id"), "name", s(c, "name"), "is_article", c.get("is_article").getAsInt(), "children", c.get("children"));
        }).collect(Collectors.toList())));
        on("GET", "news", 0, r -> {
            String cat = r.s("article_cat_id", "");
            Set<String> cats = new HashSet<>(List.of(cat));
            for (JsonElement p : seed.getAsJsonArray("article_cats"))
                if (s(p.getAsJsonObject(), "id").equals(cat)) p.getAsJsonObject().getAsJsonArray("children").forEach(ch -> cats.add(s(ch.getAsJsonObject(), "id")));
            return arr(page(articlesOf(a -> cat.isEmpty() || cats.contains(s(a, "cat")), "new"), r.i("page", 1), r.i("per_page", 20)).stream().map(this::newsJson).collect(Collectors.toList()));
        });
        on("GET", "news_index", 0, r -> {
            String order = r.s("order_by", "new").startsWith("hot") ? "hot" : "new";
            int limit = r.i("limit", 20);
            List<JsonObject> arts = articlesOf(a -> true, order);
            List<JsonObject> vids = videos.values().stream().filter(v -> v.get("start_time").getAsLong() <= now() || v.get("video_type").getAsInt() == 1)
                    .sorted(order.equals("hot") ? Comparator.comparingLong((JsonObject v) -> v.get("views").getAsLong()).reversed() : Comparator.comparingLong((JsonObject v) -> v.get("start_time").getAsLong()).reversed())
                    .collect(Collectors.toList());
            List<JsonObject> a = cursor(arts, x -> s(x, "id"), r.s("last_article_id"), "old", arts.size()).getKey();
            List<JsonObject> v = cursor(vids, x -> s(x, "id"), r.s("last_video_id"), "old", vids.size()).getKey();
            List<JsonObject> merged = new ArrayList<>();
            a.forEach(x -> merged.add(o("k", "a", "ref", x, "key", order.equals("hot") ? x.get("views").getAsLong() : x.get("publish_at").getAsLong())));
            v.forEach(x -> merged.add(o("k", "v", "ref", x, "key", order.equals("hot") ? x.get("views").getAsLong() : x.get("start_time").getAsLong())));
            merged.sort(Comparator.comparingLong((JsonObject x) -> x.get("key").getAsLong()).reversed());
            List<JsonObject> pageItems = merged.subList(0, Math.min(limit, merged.size()));
            String lastA = r.s("last_article_id", ""), lastV = r.s("last_video_id", "");
            JsonArray news = new JsonArray();
            for (JsonObject m : pageItems) {
                JsonObject ref = m.getAsJsonObject("ref");
                if (s(m, "k").equals("a")) { news.add(newsJson(ref)); lastA = s(ref, "id"); } else { news.add(videoNewsJson(ref)); lastV = s(ref, "id"); }
            }
            return o("last_article_id", lastA, "last_video_id", lastV, "news", news);
        });
        on("GET", "author", 1, r -> {
            JsonObject au = user(r.need("user_id"));
            String order = r.s("order_by", "new").startsWith("hot") ? "hot" : "new";
            List<JsonObject> list = articlesOf(a -> s(a, "user_id").equals(s(au, "id")), order);
            JsonArray page = arr(page(list, r.i("page", 1), r.i("per_page", 20)).stream().map(this::newsJson).collect(Collectors.toList()));
            if (r.s("no_author", "").equals("1")) return o("articles", page);
            return o("id", s(au, "id"), "avatar", "/images/avatar-" + s(au, "id") + ".png", "realname", s(au, "realname"), "position", s(au, "position"), "email", s(au, "email"),
                    "articles_count", String.valueOf(list.size()), "view_count", String.valueOf(list.stream().mapToInt(a -> a.get("views").getAsInt()).sum()),
                    "companies_count", String.valueOf(strings(au.get("report_company_ids")).size()), "is_identified", au.get("is_identified").getAsBoolean(),
                    "is_following", r.me != null && follows(r.meId(), "Author", s(au, "id")), "articles", page);
        });
        on("GET", "report_companies", 1, r -> arr(strings(user(r.need("user_id")).get("report_company_ids")).stream().map(companies::get).filter(Objects::nonNull)
                .map(c -> companyAsAuthCom(c, r.me)).collect(Collectors.toList())));
    }

    // ---------------------------------------------------------------- roadshow

    private List<JsonObject> videosOf(Predicate<JsonObject> p) {
        return videos.values().stream().filter(p).sorted(Comparator.comparingLong((JsonObject v) -> v.get("start_time").getAsLong()).reversed().thenComparing(v -> s(v, "id")))
                .collect(Collectors.toList());
    }

    private JsonObject videoPage(Req r, Predicate<JsonObject> p) {
        Map.Entry<List<JsonObject>, Integer> pg = cursor(videosOf(p), v -> s(v, "id"), r.s("last_id"), r.s("direction", "old"), r.i("limit", 20));
        return o("videos", arr(pg.getKey().stream().map(this::videoJson).collect(Collectors.toList())), "new_count", pg.getValue());
    }

    private JsonObject commentPage(Req r, String kind) {
        video(r.p("id"));
        List<JsonObject> l = comments.stream().filter(c -> s(c, "video_id").equals(r.p("id")) && s(c, "kind").equals(kind))
                .sorted(Comparator.comparingLong((JsonObject c) -> c.get("created_at").getAsLong()).reversed().thenComparing(c -> -Long.parseLong(s(c, "id")))).collect(Collectors.toList());
        Map.Entry<List<JsonObject>, Integer> pg = cursor(l, c -> s(c, "id"), r.s("last_id"), r.s("direction", "old"), r.i("limit", 20));
        return o(kind.equals("chat") ? "chat_msgs" : "video_comments", arr(pg.getKey().stream().map(c -> commentJson(c, r.me)).collect(Collectors.toList())), "new_count", pg.getValue());
    }

    private JsonObject comment(String videoId, String commentId) {
        return comments.stream().filter(c -> s(c, "id").equals(commentId) && s(c, "video_id").equals(videoId)).findFirst().orElseThrow(() -> new ApiError(NOT_FOUND, "no such comment"));
    }

    private void roadshowRoutes() {
        on("GET", "videos/live", 1, r -> arr(videosOf(v -> v.get("video_type").getAsInt() == 1 && v.get("end_time").getAsLong() > now()).stream().map(this::videoJson).collect(Collectors.toList())));
        on("GET", "videos/banners", 0, r -> arr(list(seed.getAsJsonArray("banners")).stream().map(e -> {
            JsonObject b = e.getAsJsonObject();
            JsonObject v = videos.get(s(b, "video_id"));
            return o("id", s(b, "id"), "mobilebannerable_id", s(b, "video_id"), "mobilebannerable_type", "Video", "img", "/images/banner-" + s(b, "id") + ".png",
                    "url", v == null ? "" : s(v, "url"), "banner_type", b.get("banner_type").getAsInt());
        }).collect(Collectors.toList())));
        on("GET", "videos/recommend", 0, r -> {
            JsonObject rec = seed.getAsJsonObject("recommend");
            return o("exclusive_column_videos", arr(strings(rec.get("column")).stream().map(this::video).map(this::videoJson).collect(Collectors.toList())),
                    "roadshow_videos", arr(strings(rec.get("company")).stream().map(this::video).map(this::videoJson).collect(Collectors.toList())));
        });
        on("GET", "video-cats", 0, r -> seed.getAsJsonArray("video_cats"));
        on("GET", "company-cats", 0, r -> seed.getAsJsonArray("company_cats"));
        on("GET", "video-cat-all", 0, r -> videoPage(r, v -> v.get("video_type").getAsInt() == 3));
        on("GET", "roadshow-videos", 0, r -> videoPage(r, v -> v.get("video_type").getAsInt() == 2));
        on("GET", "video_cats/{cat}/videos", 0, r -> videoPage(r, v -> v.get("video_type").getAsInt() == 3 && s(v, "video_cat_id").equals(r.p("cat"))));
        on("GET", "company_cats/{cat}/videos", 0, r -> videoPage(r, v -> v.get("video_type").getAsInt() == 2 && s(v, "company_cat_id").equals(r.p("cat"))));
        on("GET", "videos/{id}", 1, r -> {
            JsonObject v = video(r.p("id"));
            JsonArray speakers = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("presenters")) {
                JsonObject p = e.getAsJsonObject(), u = user(s(p, "user_id"));
                JsonObject c = companies.getOrDefault(s(u, "company_id"), companies.get(s(v, "company_id")));
                JsonArray ppt = new JsonArray();
                for (int i = 1; i <= p.get("ppt_pages").getAsInt(); i++) ppt.add("/images/ppt-" + s(v, "id") + "-" + i + ".png");
                speakers.add(o("id", s(u, "id"), "avatar", "/images/avatar-" + s(u, "id") + ".png",
                        "company", o("id", s(c, "id"), "code", s(c, "code"), "logo", "/images/logo-" + s(c, "id") + ".png", "name", s(c, "name"), "summary", s(c, "summary"),
                                "company_cat_id", s(c, "company_cat_id"), "all_section_cat_id", s(c, "section_id"), "region_cat_id", s(c, "city_id")),
                        "company_id", s(c, "id"), "crm_user_id", s(u, "id"), "crm_user_realname", s(u, "realname"), "description", s(u, "abstract"),
                        "position", s(u, "position"), "ppt", ppt, "user_from", "User", "is_identified", u.get("is_identified").getAsBoolean(),
                        "is_me_following_this_user", r.me != null && follows(r.meId(), "User", s(u, "id"))));
            }
            return o("video", videoJson(v), "presenters", speakers, "views_count", v.get("views").getAsInt(),
                    "comments_count", comments.stream().filter(c -> s(c, "video_id").equals(s(v, "id")) && s(c, "kind").equals("comment")).count());
        });
        on("GET", "videos/{id}/related", 0, r -> {
            JsonObject v = video(r.p("id"));
            Predicate<JsonObject> near = x -> s(x, "video_cat_id").equals(s(v, "video_cat_id")) || s(x, "company_cat_id").equals(s(v, "company_cat_id"));
            List<JsonObject> l = videosOf(x -> x != v && x.get("video_type").getAsInt() == v.get("video_type").getAsInt());
            l.sort(Comparator.comparing((JsonObject x) -> near.test(x) ? 0 : 1));
            return arr(l.stream().limit(5).map(this::videoJson).collect(Collectors.toList()));
        });
        on("POST", "videos/{id}/view-count", 0, r -> { JsonObject v = video(r.p("id")); v.addProperty("views", v.get("views").getAsLong() + 1); return v.get("views").getAsLong(); });
        on("GET", "videos/{id}/comments", 1, r -> commentPage(r, "comment"));
        on("GET", "videos/{id}/chats", 1, r -> commentPage(r, "chat"));
        on("POST", "videos/{id}/comments", 2, r -> {
            JsonObject v = video(r.p("id"));
            JsonObject c = o("id", newId(), "video_id", s(v, "id"), "kind", "comment", "user_id", r.meId(), "body", r.need("video_comment[body]"), "created_at", now());
            String parent = r.s("video_comment[parent_id]");
            if (parent != null && !parent.isEmpty()) {
                JsonObject p = comment(s(v, "id"), parent);
                c.addProperty("parent_id", parent);
                if (!s(p, "user_id").equals(r.meId()))
                    addMessage(r.meId(), s(p, "user_id"), MSG_ACTION, actionBody("VideoComment", s(v, "id"), s(c, "id"), s(c, "body")), NOTIFY_REPLY, s(r.me, "nickname") + " 回复了你的评论");
            }
            comments.add(c);
            return commentJson(c, r.me);
        });
        on("POST", "videos/{id}/chats", 2, r -> {
            JsonObject v = video(r.p("id"));
            JsonObject c = o("id", newId(), "video_id", s(v, "id"), "kind", "chat", "user_id", r.meId(), "body", r.need("video_chat_room[body]"),
                    "created_at", now(), "msg_type", r.i("video_chat_room[msg_type]", 1));
            comments.add(c);
            JsonObject cj = commentJson(c, null);
            push(roomMessageTopic(s(v, "id")), s(c, "id"), r.meId(), s(v, "id"), NOTIFY_IM, s(r.me, "nickname") + ": " + s(c, "body"), cj);
            return cj;
        });
        on("POST", "videos/{id}/comments/{cid}/like", 2, r -> {
            JsonObject c = comment(r.p("id"), r.p("cid"));
            if (likes.add(r.meId() + "|" + r.p("cid")) && !s(c, "user_id").equals(r.meId()))
                addMessage(r.meId(), s(c, "user_id"), MSG_ACTION, actionBody("VideoComment", r.p("id"), r.p("cid"), s(c, "body")), NOTIFY_LIKE, s(r.me, "nickname") + " 赞了你的评论");
            return commentJson(c, r.me);
        });
        on("DELETE", "videos/{id}/comments/{cid}/unlike", 2, r -> {
            JsonObject c = comment(r.p("id"), r.p("cid"));
            if (!likes.remove(r.meId() + "|" + r.p("cid"))) throw new ApiError(NOT_FOUND, "not liked");
            return commentJson(c, r.me);
        });
        on("GET", "videos/{id}/members", 1, r -> {
            video(r.p("id"));
            return arr(members.getOrDefault(r.p("id"), new LinkedHashSet<>()).stream().map(u -> o("user", userBrief(u, r.me))).collect(Collectors.toList()));
        });
        on("POST", "videos/{id}/members", 2, r -> {
            video(r.p("id"));
            members.computeIfAbsent(r.p("id"), k -> new LinkedHashSet<>()).add(r.meId());
            JsonObject m = o("user", userBrief(r.meId(), r.me));
            push(roomUsersTopic(r.p("id")), r.meId(), r.meId(), r.p("id"), NOTIFY_IM, s(r.me, "nickname") + " 进入了直播间", o("action", "join", "user", userBrief(r.meId(), null)));
            return m;
        });
        on("DELETE", "videos/{id}/members", 2, r -> {
            video(r.p("id"));
            String uid = r.s("user_id", r.meId());
            if (!uid.equals(r.meId())) throw new ApiError(BAD_REQUEST, "you can only leave yourself");
            if (!members.getOrDefault(r.p("id"), new LinkedHashSet<>()).remove(uid)) throw new ApiError(NOT_FOUND, "not a member");
            push(roomUsersTopic(r.p("id")), uid, uid, r.p("id"), NOTIFY_IM, s(r.me, "nickname") + " 离开了直播间", o("action", "leave", "user", userBrief(uid, null)));
            return o("user", userBrief(uid, r.me));
        });
    }

    // ---------------------------------------------------------------- messages

    private static String actionText(int notification) {
        return switch (notification) {
            case 1 -> "提到了你"; case NOTIFY_REPLY -> "回复了你"; case NOTIFY_LIKE -> "赞了你"; case 4 -> "取消了赞";
            case 11, NOTIFY_FOLLOW_ME -> "关注了你"; case 15, NOTIFY_INVITE_ME -> "邀请了你"; default -> "通知";
        };
    }

    private JsonObject actionJson(JsonObject m, int unread, JsonObject viewer) {
        JsonObject f = users.get(s(m, "f_id"));
        JsonArray us = new JsonArray();
        if (f != null) us.add(userBrief(s(f, "id"), viewer));
        JsonElement b = m.get("body");
        String content = b != null && b.isJsonObject() ? s(b.getAsJsonObject(), "original_content") : s(m, "body");
        return o("users", us, "action", actionText(m.get("notification_type").getAsInt()), "content", content,
                "created_at", m.get("created_at").getAsLong(), "avatar", f == null ? null : "/images/avatar-" + s(f, "id") + ".png", "un_read", String.valueOf(unread));
    }

    private List<JsonObject> systemMessages(String me) {
        return messages.stream().filter(m -> s(m, "t_id").equals(me) && m.get("notification_type").getAsInt() != NOTIFY_IM)
                .sorted(Comparator.comparingLong((JsonObject m) -> m.get("created_at").getAsLong()).reversed()).collect(Collectors.toList());
    }

    private void messageRoutes() {
        on("GET", "messages/list", 2, r -> {
            String other = r.s("uid", "");
            List<JsonObject> l = other.isEmpty() ? systemMessages(r.meId()) : messages.stream().filter(m -> m.get("notification_type").getAsInt() == NOTIFY_IM
                    && (s(m, "f_id").equals(r.meId()) && s(m, "t_id").equals(other) || s(m, "f_id").equals(other) && s(m, "t_id").equals(r.meId())))
                    .sorted(Comparator.comparingLong((JsonObject m) -> m.get("created_at").getAsLong()).reversed().thenComparing(m -> -Long.parseLong(s(m, "id")))).collect(Collectors.toList());
            return arr(page(l, r.i("page", 1), r.i("per", 20)).stream().map(this::messageJson).collect(Collectors.toList()));
        });
        on("PUT", "messages/mark_all_as_read", 2, r -> {
            List<String> ids = r.all("ids[]");
            long n = messages.stream().filter(m -> s(m, "t_id").equals(r.meId()) && (ids.isEmpty() || ids.contains(s(m, "id"))) && m.get("un_read").getAsInt() == 1)
                    .peek(m -> m.addProperty("un_read", 0)).count();
            return o("marked", n);
        });
        on("GET", "messages/un-read-count", 2, r -> o("count", messages.stream().filter(m -> s(m, "t_id").equals(r.meId()) && m.get("un_read").getAsInt() == 1).count()));
        on("GET", "messages/bill", 2, r -> {
            Map<String, List<JsonObject>> byPartner = new LinkedHashMap<>();
            messages.stream().filter(m -> m.get("notification_type").getAsInt() == NOTIFY_IM && (s(m, "f_id").equals(r.meId()) || s(m, "t_id").equals(r.meId())))
                    .forEach(m -> byPartner.computeIfAbsent(s(m, "f_id").equals(r.meId()) ? s(m, "t_id") : s(m, "f_id"), k -> new ArrayList<>()).add(m));
            List<JsonObject> out = new ArrayList<>();
            byPartner.forEach((partner, l) -> {
                JsonObject last = l.stream().max(Comparator.comparingLong((JsonObject m) -> m.get("created_at").getAsLong()).thenComparing(m -> Long.parseLong(s(m, "id")))).get();
                JsonObject p = users.get(partner);
                JsonObject c = o("f_id", s(last, "f_id"), "t_id", s(last, "t_id"), "f_user_type", "User", "t_user_type", "User", "nickname", s(p, "nickname"),
                        "avatar", "/images/avatar-" + partner + ".png", "un_read_count", l.stream().filter(m -> s(m, "t_id").equals(r.meId()) && m.get("un_read").getAsInt() == 1).count(),
                        "created_at", last.get("created_at").getAsLong(), "msg_type", last.get("msg_type").getAsInt(), "is_identified", p != null && p.get("is_identified").getAsBoolean());
                c.add("body", last.get("body"));
                out.add(c);
            });
            out.sort(Comparator.comparingLong((JsonObject c) -> c.get("created_at").getAsLong()).reversed());
            return arr(out);
        });
        on("GET", "messages/bill-for-twitter", 2, r -> {
            List<JsonObject> l = systemMessages(r.meId());
            return l.isEmpty() ? null : actionJson(l.get(0), (int) l.stream().filter(m -> m.get("un_read").getAsInt() == 1).count(), r.me);
        });
        on("GET", "messages/list-for-twitter", 2, r -> arr(systemMessages(r.meId()).stream().map(m -> actionJson(m, m.get("un_read").getAsInt(), r.me)).collect(Collectors.toList())));
        on("POST", "messages", 2, r -> {
            String to = r.need("uid");
            user(to);
            int type = r.i("msg_type", MSG_TEXT);
            JsonElement body;
            String subject;
            if (type == MSG_TEXT) { body = new JsonPrimitive(r.need("body")); subject = s(r.me, "nickname") + ": " + r.need("body"); }
            else if (type == MSG_IMAGE) { body = o("image", storeUpload(r, "body")); subject = s(r.me, "nickname") + ": [图片]"; }
            else if (type == MSG_CARD) {
                JsonObject c = user(r.need("card_uid"));
                JsonArray jobs = new JsonArray();
                if (!s(c, "company_name").isEmpty()) jobs.add(o("company_id", s(c, "company_id"), "company_name", s(c, "company_name"), "position", s(c, "position")));
                companyAuths.stream().filter(a -> s(a, "user_id").equals(s(c, "id")) && s(a, "status").equals("1") && !s(a, "company_id").equals(s(c, "company_id")))
                        .forEach(a -> jobs.add(o("company_id", s(a, "company_id"), "company_name", s(companies.get(s(a, "company_id")), "short_name"), "position", s(a, "position"))));
                body = o("user_id", s(c, "id"), "user_from", r.s("card_user_from", "User"), "realname", s(c, "realname"), "nickname", s(c, "nickname"),
                        "avatar", "/images/avatar-" + s(c, "id") + ".png", "abstract", s(c, "abstract"), "is_identified", c.get("is_identified").getAsBoolean(), "companies", jobs);
                subject = s(r.me, "nickname") + ": [名片]";
            } else throw new ApiError(BAD_REQUEST, "msg_type must be 1, 2 or 3");
            return messageJson(addMessage(r.meId(), to, type, body, NOTIFY_IM, subject));
        });
    }

    // ---------------------------------------------------------------- square

    private void squareRoutes() {
        on("GET", "orgs/0/members-for-twitter", 1, r -> {
            String q = r.s("q", ""), get = r.s("get_data", "all");
            List<JsonObject> l = users.values().stream().filter(u -> s(u, "user_type").equals("investor"))
                    .filter(u -> q.isEmpty() || s(u, "nickname").contains(q) || s(u, "realname").contains(q) || s(u, "company_name").contains(q))
                    .filter(u -> !get.equals("followed") || r.me != null && follows(r.meId(), "User", s(u, "id"))).collect(Collectors.toList());
            return o("list", arr(page(l, r.i("page", 1), r.i("per_page", 20)).stream().map(u -> userJson(u, r.me, false)).collect(Collectors.toList())), "count", l.size());
        });
        on("GET", "sections", 0, r -> {
            List<JsonObject> l = list(seed.getAsJsonArray("sections")).stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
            Map.Entry<List<JsonObject>, Integer> pg = cursor(l, x -> s(x, "id"), r.s("last_id"), r.s("direction", "old"), r.i("limit", 100));
            return o("data", arr(pg.getKey()), "new_count", pg.getValue());
        });
        on("GET", "sections/{id}/companies-for-twitter", 1, r -> {
            String q = r.s("q", "");
            int per = r.i("per", 20);
            List<JsonObject> l = companies.values().stream().filter(c -> r.p("id").isEmpty() || r.p("id").equals("0") || s(c, "section_id").equals(r.p("id")))
                    .filter(c -> q.isEmpty() || s(c, "name").contains(q) || s(c, "short_name").contains(q) || s(c, "pinyin").startsWith(q.toLowerCase(Locale.ROOT))).collect(Collectors.toList());
            return o("data", arr(page(l, r.i("page", 1), per).stream().map(c -> {
                String admin = companyAuths.stream().filter(a -> s(a, "company_id").equals(s(c, "id")) && a.get("is_administrator").getAsBoolean()).map(a -> s(a, "user_id")).findFirst().orElse(null);
                return o("id", s(c, "id"), "short_name", s(c, "short_name"), "code", s(c, "code"), "summary", s(c, "summary"), "logo", "/images/logo-" + s(c, "id") + ".png",
                        "pinyin", s(c, "pinyin"), "full_name", s(c, "name"), "admin_user", admin == null ? null : userBrief(admin, r.me),
                        "stock", c.has("unlisted") ? null : o("name", s(c, "short_name"), "code", s(c, "code"), "pchg", s(c, "pchg"), "chg", s(c, "chg"), "newest", s(c, "closing_price")));
            }).collect(Collectors.toList())), "page_size", per);
        });
        on("GET", "contacts/planar-connection", 2, r -> {
            Set<String> first = follows.stream().map(f -> f.split("\\|")).filter(f -> f[0].equals(r.meId()) && f[1].equals("User")).map(f -> f[2]).collect(Collectors.toCollection(LinkedHashSet::new));
            Set<String> second = new LinkedHashSet<>();
            for (String f : first) follows.stream().map(x -> x.split("\\|")).filter(x -> x[0].equals(f) && x[1].equals("User")).map(x -> x[2]).forEach(second::add);
            second.removeAll(first);
            second.remove(r.meId());
            return arr(second.stream().filter(users::containsKey).map(id -> {
                // Those I follow who follow this person.
                List<JsonObject> via = first.stream().filter(f -> users.containsKey(f) && follows(f, "User", id)).map(f -> userBrief(f, r.me)).collect(Collectors.toList());
                JsonObject u = userBrief(id, r.me);
                u.add("following_users", arr(via));
                u.addProperty("following_count", via.size());
                return u;
            }).collect(Collectors.toList()));
        });
        on("POST", "contacts/friends-list", 2, r -> {
            List<String> book = r.all("address[]");
            contactBooks.put(r.meId(), book);
            JsonArray list = new JsonArray();
            for (String entry : book) {
                String[] nv = entry.contains(":") ? entry.split(":", 2) : new String[]{"", entry};
                String phone = normPhone(nv[1].replaceAll("[\\s-]", ""));
                list.add(o("name", nv[0].isEmpty() ? phone : nv[0], "phone", phone, "is_registered", findByPhone(phone) != null));
            }
            return o("list", list, "sms_template", s(seed, "sms_template").replace("{name}", s(r.me, "nickname")));
        });
        on("GET", "contacts/discover-friends", 2, r -> {
            List<JsonObject> both = new ArrayList<>(), one = new ArrayList<>();
            for (String entry : contactBooks.getOrDefault(r.meId(), List.of())) {
                String phone = normPhone((entry.contains(":") ? entry.split(":", 2)[1] : entry).replaceAll("[\\s-]", ""));
                JsonObject u = findByPhone(phone);
                if (u == null || s(u, "id").equals(r.meId())) continue;
                boolean mutual = contactBooks.getOrDefault(s(u, "id"), List.of()).stream().anyMatch(e -> normPhone((e.contains(":") ? e.split(":", 2)[1] : e).replaceAll("[\\s-]", "")).equals(s(r.me, "phone")));
                (mutual ? both : one).add(userJson(u, r.me, false));
            }
            return o("both_list", arr(both), "one_list", arr(one));
        });
        on("POST", "contacts/invite-friend", 2, r -> {
            String phone = normPhone(r.need("phone"));
            if (!phone.matches("1\\d{10}")) throw new ApiError(SMS_PHONE, "phone number is not valid");
            if (findByPhone(phone) != null) throw new ApiError(INVITE_USER_EXIST, "this phone is already registered");
            log("SMS invitation to " + phone + ": " + s(seed, "sms_template").replace("{name}", s(r.me, "nickname")));
            return "invited";
        });
    }

    // ---------------------------------------------------------------- search

    private JsonObject searchNewsItem(JsonObject a) {
        JsonObject au = users.get(s(a, "user_id"));
        JsonObject n = newsJson(a);
        return o("id", s(a, "id"), "title", s(a, "title"), "company_id", null, "banner", "/images/news-" + s(a, "id") + ".png", "created_at", a.get("publish_at").getAsLong(),
                "section", o("id", s(a, "cat"), "name", s(n, "article_cat_name")), "video_cat", null, "video_type", 0,
                "authors", arr(au == null ? List.of() : List.of(o("id", s(au, "id"), "nickname", s(au, "nickname"), "realname", s(au, "realname")))),
                "is_video", false, "description", s(a, "body"));
    }

    private JsonObject searchVideoItem(JsonObject v) {
        return o("id", s(v, "id"), "title", s(v, "title"), "company_id", s(v, "company_id"), "banner", "/images/video-" + s(v, "id") + ".png", "created_at", v.get("start_time").getAsLong(),
                "section", category(seed.getAsJsonArray("company_cats"), s(v, "company_cat_id")), "video_cat", category(seed.getAsJsonArray("video_cats"), s(v, "video_cat_id")),
                "video_type", v.get("video_type").getAsInt(), "authors", new JsonArray(), "is_video", true, "description", s(v, "description"));
    }

    private Object search(Req r) {
        JsonObject b = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        String module = s(b, "module"), q = s(b, "q").trim().toLowerCase(Locale.ROOT), lastId = s(b, "last_id"), dir = b.has("direction") ? s(b, "direction") : "old";
        int limit = b.has("limit") ? b.get("limit").getAsInt() : 3;
        Predicate<String> hit = x -> !q.isEmpty() && x.toLowerCase(Locale.ROOT).contains(q);
        Map<String, java.util.function.Supplier<List<JsonObject>>> groups = new LinkedHashMap<>();
        groups.put("News", () -> {
            List<JsonObject> l = new ArrayList<>();
            articlesOf(a -> hit.test(s(a, "title")) || hit.test(s(a, "body")), "new").forEach(a -> l.add(searchNewsItem(a)));
            videosOf(v -> hit.test(s(v, "title")) || hit.test(s(v, "description"))).forEach(v -> l.add(searchVideoItem(v)));
            return l;
        });
        groups.put("Company", () -> companies.values().stream().filter(c -> hit.test(s(c, "name")) || hit.test(s(c, "short_name")) || hit.test(s(c, "code")) || hit.test(s(c, "pinyin")) || hit.test(s(c, "full_pinyin")))
                .map(c -> o("id", s(c, "id"), "company_id", s(c, "id"), "company_code", s(c, "code"), "name", s(c, "short_name"), "pinyin", s(c, "pinyin"), "description", s(c, "summary"),
                        "banner", "/images/logo-" + s(c, "id") + ".png", "title", s(c, "name"))).collect(Collectors.toList()));
        groups.put("User", () -> users.values().stream().filter(u -> hit.test(s(u, "nickname")) || hit.test(s(u, "realname")) || hit.test(s(u, "company_name")))
                .map(u -> o("id", s(u, "id"), "realname", s(u, "realname"), "nickname", s(u, "nickname"), "avatar", "/images/avatar-" + s(u, "id") + ".png", "abstract", s(u, "abstract"),
                        "user_from", "User", "is_identified", u.get("is_identified").getAsBoolean(), "title", s(u, "nickname"))).collect(Collectors.toList()));
        groups.put("Stock", () -> list(seed.getAsJsonArray("quick_quotas")).stream().map(JsonElement::getAsJsonObject).filter(x -> hit.test(s(x, "description")) || hit.test(s(x, "description_value")))
                .map(x -> o("id", s(x, "id"), "description", s(x, "description"), "description_value", s(x, "description_value"), "title", s(x, "description"))).collect(Collectors.toList()));
        for (JsonElement e : seed.getAsJsonArray("article_cats")) {
            JsonObject cat = e.getAsJsonObject();
            Set<String> kids = list(cat.getAsJsonArray("children")).stream().map(x -> s(x.getAsJsonObject(), "id")).collect(Collectors.toSet());
            groups.put(s(cat, "module"), () -> articlesOf(a -> kids.contains(s(a, "cat")) && (hit.test(s(a, "title")) || hit.test(s(a, "body"))), "new").stream().map(this::searchNewsItem).collect(Collectors.toList()));
        }
        for (JsonElement e : seed.getAsJsonArray("video_cats")) {
            JsonObject cat = e.getAsJsonObject();
            String mod = s(cat, "name").startsWith("大文创") ? "DaWenChuang" : s(cat, "name").startsWith("大智造") ? "DaZhiZao" : null;
            if (mod != null) groups.put(mod, () -> videosOf(v -> s(v, "video_cat_id").equals(s(cat, "id")) && v.get("video_type").getAsInt() == 3 && (hit.test(s(v, "title")) || hit.test(s(v, "description"))))
                    .stream().map(this::searchVideoItem).collect(Collectors.toList()));
        }
        groups.put("SanbanVideo", () -> videosOf(v -> v.get("video_type").getAsInt() != 3 && (hit.test(s(v, "title")) || hit.test(s(v, "description")))).stream().map(this::searchVideoItem).collect(Collectors.toList()));
        List<String> order;
        if (module.endsWith("Collect")) {
            String first = module.substring(0, module.length() - "Collect".length());
            order = new ArrayList<>(List.of(first));
            for (String g : List.of("News", "Company", "User", "Stock")) if (!order.contains(g)) order.add(g);
        } else if (groups.containsKey(module)) order = List.of(module);
        else throw new ApiError(BAD_REQUEST, "unknown search module " + module);
        JsonArray out = new JsonArray();
        for (String g : order) {
            List<JsonObject> all = groups.get(g).get();
            if (all.isEmpty()) continue;
            out.add(o("module", g, "name", g, "list", arr(cursor(all, x -> s(x, "id"), lastId, dir, limit).getKey())));
        }
        return out;
    }
}
