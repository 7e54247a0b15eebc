/*
 * Collects the parts of one request in package-private fields that RequestManager.execute reads
 * directly. Each setter returns the builder, so calls chain from create(). Parameters and headers
 * are insertion-ordered maps, so they keep the order they were added in the query or form body.
 * Setting a key again replaces its value but keeps its first position.
 */
package com.lanrato.riversdk.http;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for RequestManager: URL, method (2 GET, 4 POST), mode, parameters and headers.
 */
public class RequestBuilder {
    public static final int METHOD_GET = 2;
    public static final int METHOD_POST = 4;

    Context context;
    boolean showProgress;
    String url;
    /**
     * Defaults to GET. RequestManager sends any value other than METHOD_POST as a GET.
     */
    int requestMethod = METHOD_GET;
    int requestMode;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public RequestBuilder setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setRequestMethod(int method) {
        this.requestMethod = method;
        return this;
    }

    /**
     * 1: the URL names the server by IP address (an "IP direct" request); 0: by host name.
     */
    public RequestBuilder setRequestMode(int mode) {
        this.requestMode = mode;
        return this;
    }

    public RequestBuilder setParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Repeated calls merge into the map. A null value becomes "", so it is sent as
                // "k=". Other values go through String.valueOf, so 5 becomes "5".
                this.params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return this;
    }

    public RequestBuilder setHeaders(Map<String, String> headers) {
        if (headers != null) {
            // A "Host" entry here is also what RequestManager reports as the response's host.
            this.headers.putAll(headers);
        }
        return this;
    }
}
