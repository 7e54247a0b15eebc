/*
 * execute builds the target URL and a form-encoded parameter string from a RequestBuilder. It
 * opens an HttpURLConnection, writes the string as the body for POST, and wraps the status and
 * message in a Response. The reply body is never read; its stream is only closed. Every exception
 * becomes code -1, and the shared instance keeps no per-request state.
 */
package com.lanrato.riversdk.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs a RequestBuilder's request on the calling thread and gives its outcome. A URL without a
 * scheme is taken as https.
 */
public class RequestManager {
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 15_000;
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * The outcome of one request: the URL asked, the Host header sent, success (HTTP 2xx), the
     * HTTP status or -1 when no answer came, and a message.
     */
    public static class Response {
        private final String requestUrl;
        private final String hostHeader;
        private final int errorCode;
        private final String message;

        Response(String requestUrl, String hostHeader, int errorCode, String message) {
            this.requestUrl = requestUrl;
            this.hostHeader = hostHeader;
            this.errorCode = errorCode;
            this.message = message;
        }

        public String requestUrl() {
            return requestUrl;
        }

        public String hostHeader() {
            return hostHeader;
        }

        public boolean isSuccess() {
            return errorCode >= 200 && errorCode < 300;
        }

        public int errorCode() {
            return errorCode;
        }

        public String message() {
            return message;
        }

        @Override
        public String toString() {
            return "Response{" + requestUrl + ", host=" + hostHeader + ", code=" + errorCode + ", " + message + "}";
        }
    }

    public Response execute(RequestBuilder builder) {
        String url = builder.url == null ? "" : builder.url;
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        // Read before the try, so the catch can still report it. The key match is exact ("Host"),
        // and when it is absent the host comes from the built URL.
        String host = builder.headers.get("Host");
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : builder.params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder uses form encoding, so key "a b" with value "x&y" gives "a+b=x%26y".
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            boolean post = builder.requestMethod == RequestBuilder.METHOD_POST;
            URL target = new URL(!post && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url);
            if (host == null) {
                host = target.getHost();
            }
            conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> e : builder.headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Set after the builder's headers, so it replaces any Content-Type given there.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request. A 4xx or 5xx status is returned as a value, not thrown.
            int status = conn.getResponseCode();
            // For status 400 and above the error stream is used, because getInputStream throws for
            // those codes.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                in.close();
            }
            return new Response(url, host, status, conn.getResponseMessage());
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null".
            return new Response(url, host, -1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
