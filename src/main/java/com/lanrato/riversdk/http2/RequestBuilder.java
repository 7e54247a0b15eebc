/*
 * Collects url, params, headers, tag and an optional file through chained setters. The subclass's
 * buildRequest turns them into an OkHttp request, which is sent with the client given at
 * construction. Setters keep the caller's map references, so addParam and addHeader write into
 * those same maps. The helpers turn maps into headers, form fields or a query string, writing null
 * values as empty strings.
 */
package com.lanrato.riversdk.http2;

import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.lanrato.riversdk.listener.StartableCallback;

public abstract class RequestBuilder<T> {
    protected String url;
    protected Map<String, String> params;
    protected Object tag;
    protected Map<String, String> headers;
    protected Pair<String, File> file;
    protected OkHttpClient client;

    /**
     * Leaves client null, so it must be set before enqueue or execute2 runs.
     */
    protected RequestBuilder() {
    }

    public RequestBuilder(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }

    public RequestBuilder<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Creates a HashMap on first use, and a repeated key replaces its earlier value.
     */
    public RequestBuilder<T> addParam(String key, String value) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        this.params.put(key, value);
        return this;
    }

    public RequestBuilder<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    // IdentityHashMap keeps several headers with the same name.
    public RequestBuilder<T> addHeader(String key, String values) {
        // Keys compare by reference: two identical string literals are one interned object, so the
        // second overwrites the first, and only distinct String objects stay separate.
        if (this.headers == null) {
            this.headers = new IdentityHashMap();
        }
        this.headers.put(key, values);
        return this;
    }

    public RequestBuilder<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Read only by the multipart builder.
     */
    public RequestBuilder<T> setFile(Pair<String, File> file) {
        this.file = file;
        return this;
    }

    public Call enqueue(Callback callback) {
        // buildRequest runs first, so an empty url throws before onStart is called and before any
        // call exists.
        Request request = buildRequest();
        if (callback instanceof StartableCallback) {
            ((StartableCallback) callback).onStart();
        }
        Call call = this.client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Blocks the calling thread; the caller owns the returned Response and must close it.
     */
    public Response execute2() throws IOException {
        return this.client.newCall(buildRequest()).execute();
    }

    protected void applyHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Headers.Builder headersBuilder = new Headers.Builder();
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                if (value == null) {
                    value = "";
                }
                // Headers.Builder.add keeps repeated names, so the duplicate keys an
                // IdentityHashMap holds become repeated headers.
                headersBuilder.add(key, value);
            }
            // Replaces every header already on the request builder.
            builder.headers(headersBuilder.build());
        }
    }

    protected void applyFormParams(FormBody.Builder builder, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    value = "";
                }
                builder.add(key, value);
            }
        }
    }

    /**
     * Each subclass validates the url and fills method, body, headers and tag here.
     */
    abstract Request buildRequest();

    /**
     * Example: "/p" with {a=1, b=null} gives "/p?a=1&b=" once the trailing '&' is removed; keys
     * and values are percent-encoded, so {q="a b&c"} gives "/p?q=a%20b%26c". With no params the
     * lone '?' is removed and the url comes back unchanged. The url must not already hold a query,
     * since a '?' is always added.
     */
    protected String appendQueryParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?");
        if (!(params == null || params.isEmpty())) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    value = "";
                }
                sb.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
            }
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }
}
