/*
 * Builds a GET request from the state gathered in RequestBuilder. An empty url is rejected, params
 * are turned into a percent-encoded query, and headers and tag are then applied. Sending goes
 * through the inherited enqueue or execute2.
 */
package com.lanrato.riversdk.http2;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequestBuilder<T> extends RequestBuilder<T> {
    public static final String TAG = "GetRequestBuilder";

    public GetRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(this.url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        // The query is written back into this.url, with keys and values percent-encoded.
        if (!(this.params == null || this.params.isEmpty())) {
            this.url = appendQueryParams(this.url, this.params);
        }
        // applyHeaders sets the whole header set on the builder, so it must come before any
        // per-builder header addition.
        Request.Builder builder = new Request.Builder().url(this.url);
        applyHeaders(builder, this.headers);
        if (this.tag != null) {
            builder.tag(this.tag);
        }
        return builder.build();
    }
}
