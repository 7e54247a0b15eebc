// Stand-in for the River SDK's game-platform servers (server ids 1, 3, 5, 7, 8, 11, 12 of
// ServerConfig), which are a game operator's servers and are not rebuilt. It listens on loopback,
// reads the form the client posts (in plain form: the request cipher is not part of the build),
// checks the request signature against the game's secret key, answers the paths the SDK's start
// and login call and the role reports (add_server, create_character) with answers computed from
// the request, and keeps every request it read. Accounts
// (name, password, user id, session token) are kept in memory. Web pages (GET): server 1
// login/dirLogin checks the page sign and forwards to the page in "forward"; server 3 *.html answers
// a small page naming itself, static/* a small style sheet; server 7 webview_op/pull lists those
// pages and resources (with their hashes) for the web cache. Payment (server 5): google_play/submit
// creates an order for a user of the game (orders kept in memory) and answers its order id;
// google_play/callback delivers a Play purchase to the order it names (its developer payload), once
// per order, when the purchase is of the order's product; isMobileOpen2 answers that the game has no
// third-party payment. Their signs are the payment ones (submit: key + gameId + serverId +
// loginAccount + productId + cpOrderId + localMoney + localCurrency + timeStamp; callback: key +
// purchaseData + dataSignature + orderId + timeStamp).
// Server 11 td/upload takes an upload
// (the SDK's salvaged log) chunk by chunk and puts it together.
// Start it alone: mvn -q exec:java -Dexec.mainClass=com.lanrato.standin.RiverStandInServer -Dexec.args="18091 1001:alvelor-secret"
// (an argument gameId/name=password adds an account, e.g. 1001/ann=pw-ann)
package com.lanrato.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RiverStandInServer {

    /** One request as the server read it: server id, path and form parameters. */
    public static class Request {
        public final int serverId;
        public final String path;
        public final Map<String, String> params;

        Request(int serverId, String path, Map<String, String> params) {
            this.serverId = serverId;
            this.path = path;
            this.params = params;
        }
    }

    /** An account of a game: its password, user id and the token of its last session. */
    private static class Account {
        final String password;
        final String userId;
        volatile String token = "";
        volatile boolean played;
        /** An account with an email signs in only with the code the server mails there. */
        volatile String email = "";
        volatile String emailCode = "";

        Account(String password, String userId) {
            this.password = password;
            this.userId = userId;
        }
    }

    private final int requestedPort;
    private final Map<String, Map<String, Account>> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> pgsPlayers = new ConcurrentHashMap<>();
    private HttpServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> createdRoles = ConcurrentHashMap.newKeySet();
    private volatile int webVersion = 1;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();

    /** An order of the payment server: who buys which product; the Play purchase token once delivered. */
    public static class Order {
        public final String gameId;
        public final String userId;
        public final String productId;
        public final String cpOrderId;
        public volatile String deliveredToken;

        Order(String gameId, String userId, String productId, String cpOrderId) {
            this.gameId = gameId;
            this.userId = userId;
            this.productId = productId;
            this.cpOrderId = cpOrderId;
        }
    }
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, Integer> uploadParts = new ConcurrentHashMap<>();

    /** port 0 takes a free port. */
    public RiverStandInServer(int port) {
        this.requestedPort = port;
    }

    /** The games the server knows, each with the secret key its requests are signed with. */
    public RiverStandInServer addGame(String gameId, String secretKey) {
        secrets.put(gameId, secretKey);
        return this;
    }

    /** The version of the web resources webview_op/pull lists (1 unless set). */
    public RiverStandInServer setWebVersion(int version) {
        this.webVersion = version;
        return this;
    }

    /** SDK settings the server gives a game in its sdkInit answer. */
    public RiverStandInServer setSetting(String gameId, String key, String value) {
        settings.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>()).put(key, value);
        return this;
    }

    /** An account the game's users can sign in with. */
    public RiverStandInServer addAccount(String gameId, String name, String password) {
        Map<String, Account> game = accounts.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>());
        game.putIfAbsent(name, new Account(password, String.valueOf(100000 + accountCount())));
        return this;
    }

    /** The account's logins need the code the server mails to this address (the email check). */
    public RiverStandInServer checkEmail(String gameId, String name, String email) {
        accounts.get(gameId).get(name).email = email;
        return this;
    }

    /** The code last mailed for the email check (what the user reads in the mail), or "". */
    public String mailedCode(String gameId, String name) {
        return accounts.get(gameId).get(name).emailCode;
    }

    /** A Play Games player bound to a user of the game. */
    public RiverStandInServer bindPlayer(String gameId, String playerId, String userId) {
        pgsPlayers.put(gameId + "/" + playerId, userId);
        return this;
    }

    private int accountCount() {
        int n = 0;
        for (Map<String, Account> game : accounts.values()) {
            n += game.size();
        }
        return n;
    }

    public synchronized RiverStandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL of a server id, as the app's server setting takes it. */
    public String baseUrl(int serverId) {
        return "http://127.0.0.1:" + getPort() + "/s" + serverId + "/";
    }

    public Order order(String orderId) {
        return orders.get(orderId);
    }

    /** An upload put together from all its chunks (as text), or null while a chunk is missing. */
    public String upload(String uploadId) {
        Map<Integer, byte[]> chunks = uploads.get(uploadId);
        Integer parts = uploadParts.get(uploadId);
        if (chunks == null || parts == null || chunks.size() != parts) {
            return null;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int part = 1; part <= parts; part++) {
            all.write(chunks.get(part), 0, chunks.get(part).length);
        }
        return new String(all.toByteArray(), StandardCharsets.UTF_8);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/", 3);
            if (parts.length < 3 || !parts[1].matches("s\\d+")) {
                status = 404;
                answer = result(0, "unknown server", null);
            } else {
                int serverId = Integer.parseInt(parts[1].substring(1));
                String path = parts[2];
                Map<String, String> params = readForm(exchange);
                requests.add(new Request(serverId, path, params));
                if ("GET".equals(exchange.getRequestMethod()) && page(exchange, serverId, path, params)) {
                    return;
                }
                answer = answer(serverId, path, params);
                if (answer == null) {
                    status = 404;
                    answer = result(0, "unknown path " + path, null);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = result(0, String.valueOf(e.getMessage()), null);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(int serverId, String path, Map<String, String> params) throws Exception {
        String gameId = value(params, "gameId");
        String secret = secrets.get(gameId);
        if (secret == null) {
            return result(0, "unknown game " + gameId, null);
        }
        // an account login or register signs the account with the game: name + password + gameCode + timeStamp + key
        boolean accountCall = serverId == 1 && (path.equals("login/sdk_login") || path.equals("register/sdk_register"));
        // a platform login (facebook, google, twitter) signs the platform user and token the same way
        boolean platformCall = serverId == 1 && path.matches("(facebook|google|twitter)/sdk_login");
        String signed = accountCall ? value(params, "loginName") + value(params, "loginPwd")
                : platformCall ? value(params, "platformUserId") + value(params, "accessToken") : gameId;
        String expected = md5(signed + value(params, "gameCode") + value(params, "timeStamp") + secret);
        if (serverId == 5 && path.equals("google_play/submit")) {
            expected = md5(secret + gameId + value(params, "serverId") + value(params, "loginAccount") + value(params, "productId")
                    + value(params, "cpOrderId") + value(params, "localMoney") + value(params, "localCurrency") + value(params, "timeStamp"));
        } else if (serverId == 5 && path.equals("google_play/callback")) {
            expected = md5(secret + value(params, "purchaseData") + value(params, "dataSignature") + value(params, "orderId")
                    + value(params, "timeStamp"));
        }
        if (!expected.equals(value(params, "sign"))) {
            return result(0, "sign error", null);
        }
        if (accountCall) {
            return accountLogin(gameId, path.startsWith("register"), value(params, "loginName"), value(params, "loginPwd"), params);
        }
        if (platformCall) {
            return platformLogin(gameId, path.substring(0, path.indexOf('/')), params);
        }
        if (serverId == 1 && path.equals("login/send_email_code")) {
            for (Account a : accounts.getOrDefault(gameId, Collections.emptyMap()).values()) {
                if (!a.email.isEmpty() && emailKey(a).equals(value(params, "emailKey"))) {
                    a.emailCode = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
                    return result(1, "success", new JsonObject());
                }
            }
            return result(0, "unknown email key", null);
        }
        if (serverId == 1 && path.equals("pgs/sdk_bind")) {
            if (value(params, "playerId").isEmpty() || value(params, "serverAuthToken").isEmpty()) {
                return result(0, "no player", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("IS_BIND_PGS", pgsPlayers.containsKey(gameId + "/" + value(params, "playerId")) ? "1" : "0");
            return result(1, "success", data);
        }
        if (serverId == 1 && path.equals("auto_login_v2/sdk_login")) {
            Map<String, Account> game = accounts.get(gameId);
            if (game != null) {
                for (Map.Entry<String, Account> e : game.entrySet()) {
                    Account a = e.getValue();
                    if (a.userId.equals(value(params, "userId")) && !a.token.isEmpty() && a.token.equals(value(params, "loginToken"))) {
                        return result(1, "success", userData(e.getKey(), a));
                    }
                }
            }
            return result(0, "session expired", null);
        }
        if (serverId == 1 && (path.equals("add_server") || path.equals("create_character"))) {
            return roleReport(gameId, path.equals("create_character"), params);
        }
        if (serverId == 5 && path.equals("google_play/submit")) {
            return submitOrder(gameId, params);
        }
        if (serverId == 5 && path.equals("google_play/callback")) {
            return deliver(gameId, params);
        }
        if (serverId == 5 && path.equals("isMobileOpen2")) {
            return result(0, "no third-party payment for game " + gameId, null);
        }
        if (serverId == 7 && path.equals("sdkInit")) {
            JsonObject data = new JsonObject();
            data.addProperty("gameId", gameId);
            data.addProperty("packageName", value(params, "packageName"));
            data.addProperty("serverTime", System.currentTimeMillis() / 1000L);
            JsonObject gameSettings = new JsonObject();
            Map<String, String> known = settings.get(gameId);
            if (known != null) {
                for (Map.Entry<String, String> e : known.entrySet()) {
                    gameSettings.addProperty(e.getKey(), e.getValue());
                }
            }
            data.add("settings", gameSettings);
            return result(1, "success", data);
        }
        if (serverId == 7 && path.equals("gameButton/buttonList")) {
            String query = "?gameId=" + gameId + "&language=" + value(params, "language");
            JsonArray list = new JsonArray();
            list.add(button(1, "faq", baseUrl(3) + "platform/support.html" + query + "#/mylist"));
            list.add(button(2, "user_center", baseUrl(3) + "platform/passport.html" + query + "#/home"));
            JsonObject data = new JsonObject();
            data.add("list", list);
            return result(1, "success", data);
        }
        if (serverId == 7 && path.equals("webview_op/pull")) {
            JsonArray htmls = new JsonArray();
            htmls.add("/platform/support.html");
            htmls.add("/platform/passport.html");
            JsonArray lists = new JsonArray();
            for (String res : new String[]{"static/river.css", "static/river-page.css"}) {
                JsonObject entry = new JsonObject();
                entry.addProperty("url", baseUrl(3) + res);
                entry.addProperty("hash", md5(resource(res)));
                lists.add(entry);
            }
            JsonObject data = new JsonObject();
            data.add("htmls", htmls);
            data.add("lists", lists);
            data.addProperty("version", webVersion);
            data.addProperty("preload", 1);
            data.addProperty("newPreload", 1);
            return result(1, "success", data);
        }
        if (serverId == 11 && path.equals("td/upload")) {
            return uploadChunk(params);
        }
        if (serverId == 7 && path.equals("gameButton/clickCallback")) {
            JsonObject data = new JsonObject();
            data.addProperty("buttonId", value(params, "buttonId"));
            return result(1, "success", data);
        }
        return null;
    }

    private JsonObject submitOrder(String gameId, Map<String, String> params) {
        String userId = value(params, "userId");
        boolean known = false;
        Map<String, Account> game = accounts.get(gameId);
        if (game != null) {
            for (Map.Entry<String, Account> e : game.entrySet()) {
                known |= e.getValue().userId.equals(userId) && e.getKey().equals(value(params, "loginAccount"));
            }
        }
        if (!known) {
            return result(0, "no such user " + userId, null);
        }
        if (value(params, "productId").isEmpty()) {
            return result(0, "no product", null);
        }
        String orderId = "RV" + gameId + "-" + orderCount.incrementAndGet();
        orders.put(orderId, new Order(gameId, userId, value(params, "productId"), value(params, "cpOrderId")));
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("productId", value(params, "productId"));
        return result(1, "success", data);
    }

    private JsonObject deliver(String gameId, Map<String, String> params) {
        Order order = orders.get(value(params, "orderId"));
        if (order == null || !order.gameId.equals(gameId)) {
            return result(0, "no such order " + value(params, "orderId"), null);
        }
        JsonObject purchase;
        try {
            purchase = com.google.gson.JsonParser.parseString(value(params, "purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return result(0, "purchase data unreadable", null);
        }
        String product = purchase.has("productIds") ? purchase.getAsJsonArray("productIds").get(0).getAsString()
                : purchase.has("productId") ? purchase.get("productId").getAsString() : "";
        String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
        if (!order.productId.equals(product) || token.isEmpty()) {
            return result(0, "purchase is not of the order's product", null);
        }
        synchronized (order) {
            if (order.deliveredToken != null && !order.deliveredToken.equals(token)) {
                return result(0, "order already delivered", null);
            }
            order.deliveredToken = token;
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", value(params, "orderId"));
        data.addProperty("productId", product);
        data.addProperty("cpOrderId", order.cpOrderId);
        return result(1, "success", data);
    }

    /** A login of a known account with its password, or the register of a new name; each success opens a new session. */
    private JsonObject accountLogin(String gameId, boolean register, String name, String password, Map<String, String> params) {
        if (name.isEmpty() || password.isEmpty()) {
            return result(0, "account or password empty", null);
        }
        Map<String, Account> game = accounts.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>());
        if (register) {
            if (game.containsKey(name)) {
                return result(0, "account exists", null);
            }
            addAccount(gameId, name, password);
        }
        Account a = game.get(name);
        if (a == null) {
            return result(0, "account not found", null);
        }
        if (!a.password.equals(password)) {
            return result(0, "wrong password", null);
        }
        if (!register && !a.email.isEmpty()) {
            boolean codeGiven = !value(params, "emailCode").isEmpty();
            if (!codeGiven || !emailKey(a).equals(value(params, "emailKey")) || !value(params, "emailCode").equals(a.emailCode)) {
                JsonObject check = new JsonObject();
                check.addProperty("email", a.email.replaceAll("(?<=.).(?=[^@]*@)", "*"));
                check.addProperty("emailKey", emailKey(a));
                JsonObject answer = result(0, codeGiven ? "wrong code" : "email check needed", check);
                answer.addProperty("code", codeGiven ? 0 : -901203);
                return answer;
            }
            a.emailCode = "";
        }
        a.token = java.util.UUID.randomUUID().toString();
        return result(1, "success", userData(name, a));
    }

    /** A platform user's login: a new account (named platform:id, no password) the first time, the same one after. */
    private JsonObject platformLogin(String gameId, String platform, Map<String, String> params) {
        String id = value(params, "platformUserId");
        if (id.isEmpty() || value(params, "accessToken").isEmpty()) {
            return result(0, "no platform user", null);
        }
        addAccount(gameId, platform + ":" + id, "");
        Account a = accounts.get(gameId).get(platform + ":" + id);
        a.token = java.util.UUID.randomUUID().toString();
        return result(1, "success", userData(platform + ":" + id, a));
    }

    /** A role entering a server, or a new role (refused when that role id was created on that server before). */
    private JsonObject roleReport(String gameId, boolean create, Map<String, String> params) {
        String serverId = value(params, "serverId");
        String roleId = value(params, "roleId");
        if (serverId.isEmpty() || roleId.isEmpty() || (create && value(params, "roleName").isEmpty())) {
            return result(0, "role missing", null);
        }
        if (create && !createdRoles.add(gameId + "/" + serverId + "/" + roleId)) {
            return result(0, "role exists", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", value(params, "uid"));
        data.addProperty("serverId", serverId);
        data.addProperty("roleId", roleId);
        return result(1, "success", data);
    }

    /** One chunk of an upload: part (1..parts) of uploadId, its bytes in Base64 under content. */
    private JsonObject uploadChunk(Map<String, String> params) {
        String uploadId = value(params, "uploadId");
        int part;
        int parts;
        byte[] content;
        try {
            part = Integer.parseInt(value(params, "part"));
            parts = Integer.parseInt(value(params, "parts"));
            content = java.util.Base64.getDecoder().decode(value(params, "content"));
        } catch (IllegalArgumentException e) {
            return result(0, "bad chunk", null);
        }
        Integer known = uploadParts.putIfAbsent(uploadId, parts);
        if (uploadId.isEmpty() || part < 1 || part > parts || (known != null && known != parts)) {
            return result(0, "bad chunk", null);
        }
        Map<Integer, byte[]> chunks = uploads.computeIfAbsent(uploadId, k -> new ConcurrentHashMap<>());
        chunks.put(part, content);
        JsonObject data = new JsonObject();
        data.addProperty("uploadId", uploadId);
        data.addProperty("part", part);
        data.addProperty("received", chunks.size());
        data.addProperty("complete", chunks.size() == parts);
        return result(1, "success", data);
    }

    private static String emailKey(Account a) {
        return "ek-" + a.userId;
    }

    private static JsonObject userData(String name, Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", a.userId);
        data.addProperty("userName", name);
        data.addProperty("token", a.token);
        data.addProperty("FIRST_PLAY", a.played ? "0" : "1");
        a.played = true;
        return data;
    }

    /**
     * The pages the SDK's web screen opens; false for a path that is no page.
     */
    private boolean page(HttpExchange exchange, int serverId, String path, Map<String, String> params) throws Exception {
        if (serverId == 1 && path.equals("login/dirLogin")) {
            String secret = secrets.get(value(params, "gameId"));
            String sign = secret == null ? null : md5(value(params, "uid") + value(params, "loginToken")
                    + value(params, "gameCode") + value(params, "timeStamp") + secret);
            if (sign == null || !sign.equals(value(params, "sign"))) {
                send(exchange, 403, "text/html", html("sign error", "direct login refused"));
            } else if (value(params, "forward").isEmpty()) {
                send(exchange, 200, "text/html", html("logged in", "user " + value(params, "uid")));
            } else {
                exchange.getResponseHeaders().set("Location", value(params, "forward"));
                send(exchange, 302, "text/html", html("logged in", "user " + value(params, "uid")));
            }
            return true;
        }
        if (serverId == 3 && path.endsWith(".html")) {
            send(exchange, 200, "text/html", html(path, "page " + path));
            return true;
        }
        if (serverId == 3 && path.startsWith("static/")) {
            send(exchange, 200, "text/css", resource(path));
            return true;
        }
        return false;
    }

    /** A page-server resource: a style sheet naming its path. */
    private static String resource(String path) {
        return "/* " + path + " */ body { margin: 0; }";
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject button(int id, String type, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("buttonId", id);
        o.addProperty("type", type);
        o.addProperty("url", url);
        return o;
    }

    private static JsonObject result(int result, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        String body = buf.toString("UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        if (body.isEmpty() && query != null) {
            body = query;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
        return params;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18091;
        RiverStandInServer s = new RiverStandInServer(port);
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            int slash = args[i].indexOf('/');
            int eq = args[i].indexOf('=');
            if (slash > 0 && eq > slash) {
                s.addAccount(args[i].substring(0, slash), args[i].substring(slash + 1, eq), args[i].substring(eq + 1));
            } else if (colon > 0) {
                s.addGame(args[i].substring(0, colon), args[i].substring(colon + 1));
            }
        }
        s.start();
        System.out.println("River stand-in server on " + s.baseUrl(7));
    }
}
