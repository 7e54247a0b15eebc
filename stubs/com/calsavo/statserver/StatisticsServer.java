// Stand-in (a small working replacement) for the statistics server that com.calsavo.statistics reports to.
package com.calsavo.statserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the statistics server that com.calsavo.statistics reports to (it cannot be had):
 * a small working replacement for {@code POST {base}/log/client} on loopback. It checks the JSON
 * body the client sends (device, package, data and ext objects; ext.game, ext.time, ext.type and
 * ext.sign, with sign = md5(game-type-time-gameKey) and type = data.event_type or "login_before"),
 * keeps and prints each report it accepts and answers 200; a malformed body gets 400, a wrong sign
 * 403, another path 404.
 * Start: java -cp target/classes:gson.jar com.calsavo.statserver.StatisticsServer PORT GAME_KEY
 */
public class StatisticsServer {
    private static final String PATH = "/log/client";

    /** One accepted report: the base path it came to (e.g. "/hw") and its JSON body. */
    public static class Report {
        public final String base;
        public final JsonObject body;

        Report(String base, JsonObject body) {
            this.base = base;
            this.body = body;
        }

        public JsonObject data() {
            return body.getAsJsonObject("data");
        }

        /** A data field as text, or null when absent or JSON null. */
        public String field(String name) {
            JsonElement value = data().get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private final String gameKey;
    private final HttpServer server;
    private final List<Report> reports = new CopyOnWriteArrayList<>();

    public StatisticsServer(int port, String gameKey) throws IOException {
        this.gameKey = gameKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public StatisticsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Report> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith(PATH)) {
            answer(exchange, 404, "{\"code\":404,\"msg\":\"no such endpoint\"}");
            return;
        }
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(text).getAsJsonObject();
            String fault = check(body);
            if (fault != null) {
                answer(exchange, fault.startsWith("sign") ? 403 : 400, "{\"code\":1,\"msg\":\"" + fault + "\"}");
                return;
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"code\":1,\"msg\":\"malformed body\"}");
            return;
        }
        Report report = new Report(path.substring(0, path.length() - PATH.length()), body);
        reports.add(report);
        System.out.println("statistics report " + report.base + " " + body);
        answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    /** Returns what is wrong with the body, or null when it is a well-formed, signed report. */
    private String check(JsonObject body) {
        for (String part : new String[]{"device", "package", "data", "ext"}) {
            if (!body.has(part) || !body.get(part).isJsonObject()) {
                return "missing " + part;
            }
        }
        JsonObject ext = body.getAsJsonObject("ext");
        JsonObject data = body.getAsJsonObject("data");
        for (String key : new String[]{"game", "time", "type", "sign"}) {
            if (!ext.has(key) || !ext.get(key).isJsonPrimitive()) {
                return "missing ext." + key;
            }
        }
        if (!ext.getAsJsonPrimitive("time").isNumber()) {
            return "ext.time is not a number";
        }
        String type = ext.get("type").getAsString();
        JsonElement eventType = data.get("event_type");
        String expectedType = eventType == null || eventType.isJsonNull() ? "login_before" : eventType.getAsString();
        if (!type.equals(expectedType)) {
            return "ext.type is not data.event_type";
        }
        String signed = ext.get("game").getAsString() + "-" + type + "-" + ext.get("time").getAsLong() + "-" + gameKey;
        if (!md5(signed).equals(ext.get("sign").getAsString())) {
            return "sign does not match";
        }
        return null;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StatisticsServer PORT GAME_KEY");
            System.exit(2);
        }
        StatisticsServer server = new StatisticsServer(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("statistics server replacement on http://127.0.0.1:" + server.port() + " (POST {base}/log/client)");
    }
}
