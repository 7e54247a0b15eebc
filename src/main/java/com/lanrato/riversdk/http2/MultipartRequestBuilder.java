/*
 * Sends a multipart/form-data POST with the string params as plain parts and the stored file pair
 * as a file part. It does not use buildRequest: enqueue is overridden to assemble the body, pass
 * it through DownloadCallFactory together with the callback, and send it on a copy of the client
 * with longer timeouts. The callback must be a ResponseCallback.
 */
package com.lanrato.riversdk.http2;

import android.util.Pair;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.lanrato.riversdk.net.callback.ResponseCallback;
import com.lanrato.riversdk.progress.DownloadCallFactory;

public class MultipartRequestBuilder<T> extends RequestBuilder<T> {
    /**
     * Read and write timeout in minutes, for large uploads on a slow link.
     */
    private static final int TIMEOUT_MINUTES = 15;

    /**
     * enqueue here builds its request inline and does not call this.
     */
    @Override
    Request buildRequest() {
        return null;
    }

    public MultipartRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    public Call enqueue(Callback callback) {
        // Any other Callback type raises ClassCastException before anything is sent.
        ResponseCallback responseCallback = (ResponseCallback) callback;
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFormParts(bodyBuilder, this.params);
        // this.file is passed as a single varargs element, so the loop below handles one pair.
        addFileParts(bodyBuilder, this.file);
        Request.Builder requestBuilder = new Request.Builder();
        applyHeaders(requestBuilder, this.headers);
        Request request = requestBuilder.url(this.url).post(DownloadCallFactory.create(bodyBuilder.build(), responseCallback)).build();
        // newBuilder shares the base client's pool and dispatcher, and only this call gets 10 s
        // connect and 15-minute read and write timeouts.
        Call call = this.client.newBuilder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(TIMEOUT_MINUTES, TimeUnit.MINUTES).readTimeout(TIMEOUT_MINUTES, TimeUnit.MINUTES).build().newCall(request);
        call.enqueue(responseCallback);
        // The same Call is returned so the caller can cancel the upload.
        return call;
    }

    private void addFormParts(MultipartBody.Builder builder, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                StringBuilder sb = new StringBuilder();
                sb.append("form-data; name").append("=\"").append(key);
                sb.append("\"");
                // The null MediaType leaves the part without a Content-Type; key "uid" gives the
                // header form-data; name="uid".
                builder.addPart(Headers.of("Content-Disposition", sb.toString()), RequestBody.create((MediaType) null, value));
            }
        }
    }

    /**
     * Only a null array is rejected; each pair must hold a field name and an existing File.
     */
    private void addFileParts(MultipartBody.Builder builder, Pair<String, File>... files) {
        if (files == null) {
            throw new IllegalArgumentException("File can not be null");
        }
        int length = files.length;
        int i = 0;
        while (i < length) {
            Pair<String, File> pair = files[i];
            String fieldName = pair.first;
            File file = pair.second;
            String name = file.getName();
            RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(name)), file);
            StringBuilder sb = new StringBuilder();
            sb.append("form-data; name");
            sb.append("=\"").append(fieldName);
            sb.append("\"");
            sb.append("; filename");
            sb.append("=\"").append(name);
            sb.append("\"");
            // Field "avatar" with file "me.jpg" gives form-data; name="avatar"; filename="me.jpg".
            builder.addPart(Headers.of("Content-Disposition", sb.toString()), body);
            i++;
        }
    }

    /**
     * Looks up the JDK file-name map by extension; a name the map does not know falls back to
     * application/octet-stream.
     */
    private String guessMimeType(String path) {
        String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(path);
        return contentTypeFor == null ? "application/octet-stream" : contentTypeFor;
    }
}
