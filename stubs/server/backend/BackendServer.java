// Stands in for the app's backend: every *.example host the app names, reached through the JVM's
// http.proxyHost/http.proxyPort, and over TLS through https.proxyHost/https.proxyPort for the hosts
// in TLS_HOSTS. Routes on the path after the service folder (and "api/"), keeps its state in memory,
// seeded from seed.json beside this class.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendServer {

    public static final int OK = 0;
    public static final int NOT_FOUND = 1001;
    public static final int BAD_TOKEN = 1002;
    public static final int PHONE_REGISTERED = 2003;
    public static final int PHONE_UNKNOWN = 2005;
    public static final int WRONG_CODE = 2007;
    /** The hosts its certificate names: those the app reaches over https. */
    static final String TLS_HOSTS = "dns:updates.example,dns:updates.app.example,dns:app-files.example";

    public static class User {
        public String phone;
        public String password;
        public String inviteCode;
        public long cityId;
        public String invitedBy;   // phone of the user whose invite code this user entered
        public String name, qq, avatarUrl, schoolName, schoolType = "2";
        public int gender, schoolId, gradeId, coin;
        public List<Map<String, Object>> purchases = new ArrayList<>();
        public String deviceToken, clientVersion;
    }

    /** One request: where it went and what it says. */
    public static final class Call {
        public String method, host, level, service, route;
        public final Map<String, String> query = new HashMap<>();
        public JsonObject body = new JsonObject();

        /** A field of the JSON body, else a query parameter, else null. */
        public String param(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }
    }

    /** The app's reply: {result, message, payload}. */
    public static final class Reply {
        final int result;
        final String message;
        final Object payload;
        transient byte[] raw;          // a file rather than JSON
        transient String contentType;

        Reply(int result, String message, Object payload) {
            this.result = result;
            this.message = message;
            this.payload = payload;
        }
    }

    interface Route {
        Reply handle(Call call);
    }


    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();   // by phone
    private final Map<String, String> tokens = new HashMap<>();      // token -> phone
    private final Map<String, String> smsCodes = new HashMap<>();    // phone|type -> code
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private static SSLContext tls;
    /** Routes answered over TLS only. */
    final Set<String> tlsOnly = new HashSet<>();
    /** The seed data, one member per area (seed.json beside this class). */
    final JsonObject seed;
    ShellApi shell;

    private BackendServer() {
        routes.put("customer/login.json", this::login);
        routes.put("customer/regeneratetoken.json", this::regenerateToken);
        routes.put("customer/updatepassword.json", this::updatePassword);
        routes.put("customer/beinvited.json", this::beInvited);
        routes.put("customer/validate", this::validate);
        seed = loadSeed();
        add(new ShellApi(this));
        add(new SearchApi(this));
        add(new QuestionApi(this));
        add(new FavoriteApi(this));
        add(new FindApi(this));
        add(new FormulaApi(this));
        add(new AccountApi(this));
        add(new MeApi(this));
        add(new CoinApi(this));
    }

    private final Map<Class<?>, Object> apis = new HashMap<>();

    /** Registers an endpoint: the path after the service folder (and "api/"). */
    void route(String name, Route r) {
        routes.put(name, r);
    }

    /** The area part of the given type, for tests that read or set its state. */
    public <T> T api(Class<T> type) {
        return type.cast(apis.get(type));
    }

    private void add(Object api) {
        apis.put(api.getClass(), api);
    }

    public static BackendServer start() {
        return start(0);
    }

    /**
     * Binds 127.0.0.1:port (0 picks one) and points the JVM's HTTP proxy at itself; its HTTPS proxy
     * goes to a tunnel on another port that joins each CONNECT to the TLS side.
     */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.https.createContext("/", s::serve);
        s.https.start();
        Thread accept = new Thread(s::tunnel, "backend tunnel");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
        System.clearProperty("http.nonProxyHosts");
        return s;
    }

    /**
     * One key and self-signed certificate for TLS_HOSTS, made once a JVM by the JDK's keytool, and
     * HttpsURLConnection set to trust it.
     */
    private static synchronized SSLContext tls() {
        if (tls != null) return tls;
        char[] pass = "backend".toCharArray();
        try {
            File store = File.createTempFile("backend", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=backend.example", "-ext", "SAN=" + TLS_HOSTS).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(trusted);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            return tls;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts the JVM's proxy connections for https URLs until stop() closes the socket. */
    private void tunnel() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                new Thread(() -> join(client), "backend tunnel").start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** Answers the CONNECT request head, then passes bytes both ways to the TLS side. */
    private void join(Socket client) {
        try (Socket c = client; Socket tlsSide = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last4 = 0, b; last4 != 0x0d0a0d0a; last4 = last4 << 8 | b) {   // the head ends in CR LF CR LF
                if ((b = in.read()) < 0) return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pump(in, tlsSide));
            up.start();
            pump(tlsSide.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // one side went away
        }
    }

    private static void pump(InputStream from, Socket to) {
        try {
            byte[] b = new byte[8192];
            for (int n; (n = from.read(b)) > 0; ) to.getOutputStream().write(b, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // one side went away
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (String.valueOf(tunnel.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---- look-ups for tests and the launcher

    /** The last code sent to this phone for "register" or "forgetpassword", or null. */
    public synchronized String smsCode(String phone, String type) {
        return smsCodes.get(phone + "|" + type);
    }

    /** Every user, in the order they joined. */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userByPhone(String phone) {
        return users.get(phone);
    }

    /** The user a live token belongs to, or null. */
    public synchronized User userByToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    /** Offers a newer release through update.json (a test's own call). */
    public synchronized void publishUpdate(int versionCode, String versionName, String note) {
        shell.publish(versionCode, versionName, note);
    }

    /** The behaviour records uploaded so far, one JSON text per upload. */
    public synchronized List<String> behaviourUploads() {
        return new ArrayList<>(shell.behaviourUploads);
    }

    // ---- plumbing

    private JsonObject loadSeed() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("backend/seed.json not on the class path");
        }
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.phone, u);
        }
        return root;
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        call.host = uri.getHost();
        if (call.host == null) {
            String h = ex.getRequestHeaders().getFirst("Host");
            call.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        }
        call.level = levelOf(call.host);
        List<String> segs = new ArrayList<>();
        for (String s : uri.getPath().split("/")) {
            if (!s.isEmpty()) segs.add(s);
        }
        call.service = segs.isEmpty() ? "" : segs.remove(0);
        if (!segs.isEmpty() && segs.get(0).equals("api")) segs.remove(0);
        call.route = String.join("/", segs);
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                call.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            call.body = JsonParser.parseString(body).getAsJsonObject();
        }

        Route route = ex instanceof HttpsExchange || !tlsOnly.contains(call.route) ? routes.get(call.route) : null;
        InputStream file = route == null ? BackendServer.class.getResourceAsStream("files/" + call.route) : null;
        if (file != null) {
            byte[] data = readAll(file);
            route = c -> file(data, contentType(call.route));
        }
        int status = 200;
        Reply reply;
        if (route == null) {
            status = 404;
            reply = fail(NOT_FOUND, "no handler for " + call.service + "/" + call.route);
            System.err.println("backend: " + call.method + " " + uri + " -> no handler");
        } else {
            try {
                synchronized (this) {
                    reply = route.handle(call);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = fail(500, String.valueOf(e));
            }
        }
        byte[] out = reply.raw != null ? reply.raw : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.raw != null ? reply.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** The first object under e (depth first) whose field has this value, or null. */
    static JsonObject find(JsonElement e, String field, String value) {
        if (e != null && e.isJsonObject()) {
            JsonElement own = e.getAsJsonObject().get(field);
            if (own != null && own.isJsonPrimitive() && own.getAsString().equals(value)) return e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonObject found = find(m.getValue(), field, value);
                if (found != null) return found;
            }
        } else if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject found = find(x, field, value);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** MD5 of the bytes in lower-case hex. */
    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** School level from the host's first label: www junior "js", gz senior "hs", xx primary "ps". */
    static String levelOf(String host) {
        String first = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
        switch (first) {
            case "www": return "js";
            case "gz": return "hs";
            case "xx": return "ps";
            default: return null;
        }
    }

    static Reply ok(Object payload) {
        return new Reply(OK, "success", payload);
    }

    static Reply fail(int result, String message) {
        return new Reply(result, message, null);
    }

    static Reply file(byte[] data, String contentType) {
        Reply r = new Reply(OK, null, null);
        r.raw = data;
        r.contentType = contentType;
        return r;
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".mp3") || name.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    /** The user of the request's token (field or query parameter {@code name}), or null. */
    User user(Call c, String name) {
        return userByToken(c.param(name));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u.phone);
        return sb.toString();
    }

    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            if (userByInviteCode(sb.toString()) == null) return sb.toString();
        }
    }

    private User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode != null && u.inviteCode.equalsIgnoreCase(code)) return u;
        }
        return null;
    }

    // ---- endpoints

    private Reply login(Call c) {
        User u = users.get(c.param("phonenumber"));
        if (u == null || !u.password.equals(c.param("password"))) {
            return fail(NOT_FOUND, "wrong phone number or password");
        }
        return ok(newToken(u));
    }

    private Reply regenerateToken(Call c) {
        String phone = c.param("phonenumber");
        String type = c.param("type");
        if (phone == null || phone.isEmpty()) return fail(NOT_FOUND, "no phone number");
        if ("register".equals(type)) {
            if (users.containsKey(phone)) return fail(PHONE_REGISTERED, "phone already registered");
        } else if ("forgetpassword".equals(type)) {
            if (!users.containsKey(phone)) return fail(PHONE_UNKNOWN, "phone not registered");
        } else {
            return fail(NOT_FOUND, "unknown type " + type);
        }
        smsCodes.put(phone + "|" + type, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    /** Registers (unknown phone, register code) or resets the password (known phone, reset code). */
    private Reply updatePassword(Call c) {
        String phone = c.param("phonenumber");
        String code = c.param("token");
        User u = users.get(phone);
        if (u == null && code != null && code.equals(smsCodes.get(phone + "|register"))) {
            smsCodes.remove(phone + "|register");
            u = new User();
            u.phone = phone;
            u.inviteCode = newInviteCode();
            u.cityId = -1;
            users.put(phone, u);
        } else if (u != null && code != null && code.equals(smsCodes.get(phone + "|forgetpassword"))) {
            smsCodes.remove(phone + "|forgetpassword");
        } else {
            return fail(WRONG_CODE, "wrong verification code");
        }
        u.password = c.param("password");
        return ok(newToken(u));
    }

    private Reply beInvited(Call c) {
        User u = userByToken(c.param("usertoken"));
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        User owner = userByInviteCode(c.param("invitecode"));
        if (owner == null || owner == u) return fail(NOT_FOUND, "invite code not valid");
        u.invitedBy = owner.phone;
        api(CoinApi.class).change(owner, api(MeApi.class).coinsPerInvite, "邀请好友", null, null);
        return ok(null);
    }

    private Reply validate(Call c) {
        if (userByToken(c.param("token")) == null) return fail(BAD_TOKEN, "token not valid");
        Map<String, Object> p = new HashMap<>();
        p.put("serverTime", System.currentTimeMillis());
        return ok(p);
    }
}
