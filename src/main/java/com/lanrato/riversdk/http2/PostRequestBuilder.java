/*
 * Builds a url-encoded form POST. An empty url is rejected, and params go into a FormBody, with
 * null values sent as empty strings. Headers and tag come from the shared builder state, and
 * sending uses the inherited enqueue or execute2.
 */
package com.lanrato.riversdk.http2;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequestBuilder<T> extends RequestBuilder<T> {
    public PostRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(this.url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        Request.Builder requestBuilder = new Request.Builder().url(this.url);
        if (this.tag != null) {
            requestBuilder.tag(this.tag);
        }
        // Params travel in the body here, not in the url query as in the GET builder.
        FormBody.Builder builder = new FormBody.Builder();
        applyFormParams(builder, this.params);
        applyHeaders(requestBuilder, this.headers);
        return requestBuilder.post(builder.build()).build();
    }
}
