/*
 * Builds one configured OkHttpClient and shares it among the request builders, download calls and
 * tag-based cancellation. ClientBuilder collects settings into a RequestConfig. build() calls the
 * private constructor, which runs initClient once to turn that config into the client. In debug
 * mode, build() then swaps in a copy of the client that adds a logging network interceptor. Every
 * builder and download made afterwards uses that single client, so they all share its connection
 * pool, dispatcher and interceptors.
 */
package com.lanrato.riversdk.http;

import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.util.StringUtils;
import com.lanrato.riversdk.http2.GetRequestBuilder;
import com.lanrato.riversdk.http2.MultipartRequestBuilder;
import com.lanrato.riversdk.http2.PostRequestBuilder;
import com.lanrato.riversdk.config.RequestConfig;
import com.lanrato.riversdk.net.callback.DownloadListener;
import com.lanrato.riversdk.download.DownloadCallFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpClientManager {
    /**
     * Keep-alive for the pool built in initClient: an idle connection is evicted after 60 seconds,
     * and at most 5 idle connections are retained.
     */
    private static final long IDLE_TIMEOUT_SECONDS = 60;
    private RequestConfig config;
    private OkHttpClient client;

    private HttpClientManager(RequestConfig config) {
        this.config = config;
        initClient();
    }

    /**
     * Runs only from the constructor, so config must be filled in before build(); later changes to
     * config never reach this client.
     */
    private void initClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // connection pool
        builder.connectionPool(new ConnectionPool(5, IDLE_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        // timeout
        builder.connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);
        // All three timeouts are read as whole seconds, and OkHttp treats a value of 0 as no
        // timeout for that phase.
        builder.readTimeout(config.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);
        // dns
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        // event listener
        if (config.getEventListenerFactory() != null) {
            builder.eventListenerFactory(config.getEventListenerFactory());
        }
        // interceptor
        final List<Interceptor> interceptors = config.getInterceptors();
        // Null or empty lists are skipped. Application interceptors run once per call, around
        // retries and redirects, while the network interceptors added next run on each request
        // that goes to the network.
        if (interceptors != null && !interceptors.isEmpty()) {
            builder.interceptors().addAll(interceptors);
        }
        // net interceptors
        final List<Interceptor> netInterceptors = config.getNetInterceptors();
        if (netInterceptors != null && !netInterceptors.isEmpty()) {
            builder.networkInterceptors().addAll(netInterceptors);
        }
        // host verifier: when the session carries a Host header value, verify against it instead of the connected host name
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // If nothing is bound on the TLS session under "headerHost", host stays empty and
                // the connected host name is checked unchanged.
                Object value = sslSession.getValue("headerHost");
                String host = "";
                if (value != null) {
                    host = value.toString();
                }

                if (StringUtils.isNotEmpty(host) && !hostname.equals(host)) {
                    hostname = host;
                }
                return OkHostnameVerifier.INSTANCE.verify(hostname, sslSession);
            }
        });
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public MultipartRequestBuilder newRawCallClient() {
        return new MultipartRequestBuilder<>(client);
    }

    public <T> GetRequestBuilder<T> newTypedRequestClient() {
        return new GetRequestBuilder<>(client);
    }


    public <T> PostRequestBuilder<T> newTypedDownloadClient() {
        return new PostRequestBuilder<>(client);
    }

    /**
     * @param downloadUrl      download url
     * @param downloadListener progress callback
     * @return OkHttp Call
     */
    public Call startDownload(String downloadUrl, DownloadListener downloadListener) {
        // Request
        Request request = new Request.Builder().url(downloadUrl).build();  //okhttp request
        // Call
        Call call = DownloadCallFactory.create(client, downloadListener).newCall(request);
        // The URL must be non-null and valid, or Request.Builder throws before any call is made.
        // enqueue runs the download asynchronously on the client's dispatcher with the listener as
        // callback, and the returned Call is the caller's handle for cancel().
        call.enqueue(downloadListener);
        return call;
    }

    /**
     * @param downloadUrl      download url
     * @param headerParams     header params
     * @param downloadListener  progress callback
     * @return OkHttp Call
     */
    public Call startDownloadWithHeaders(String downloadUrl, Map<String, String> headerParams,
                                              DownloadListener downloadListener) {
        // Request Builder
        Request.Builder requestBuilder = new Request.Builder().url(downloadUrl);
        if (headerParams != null && !headerParams.isEmpty()) {
            for (Map.Entry<String, String> stringStringEntry : headerParams.entrySet()) {
                // A null value is sent as an empty header value, but a null key still throws.
                // addHeader appends rather than replaces; since map keys are unique, each name is
                // added once.
                requestBuilder.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue() == null ? "" : stringStringEntry.getValue());
            }
        }
        // Call
        Call call = DownloadCallFactory.create(client, downloadListener).newCall(requestBuilder.build());
        call.enqueue(downloadListener);
        return call;
    }

    /**
     * cancel by tag
     *
     * @param tag tag
     */
    public void cancelByTag(Object tag) {
        // tag must be non-null because equals is called on it. Queued calls and running calls are
        // scanned separately, and every call whose request tag equals it is cancelled.
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Each setter writes straight into one RequestConfig and returns this for chaining.
     */
    public static final class ClientBuilder {
        /**
         * Handed to the built manager as is: setters called after build() change this object but
         * not the client already built from it.
         */
        private final RequestConfig config = new RequestConfig();
        private boolean debug;

        public ClientBuilder() {

        }

        public ClientBuilder setReadTimeout(int readTimeout) {
            config.setReadTimeout(readTimeout);
            return this;
        }

        public ClientBuilder setWriteTimeout(int writeTimeout) {
            config.setWriteTimeout(writeTimeout);
            return this;
        }

        public ClientBuilder setConnectTimeout(int connectTimeout) {
            config.setConnectTimeout(connectTimeout);
            return this;
        }


        public ClientBuilder setDebug(boolean isDebug) {
            config.setDebug(isDebug);
            // Kept here as well because build() reads the debug flag from this field, not from the
            // config.
            this.debug = isDebug;
            return this;
        }

        public ClientBuilder setDns(Dns dns) {
            config.setDns(dns);
            return this;
        }

        public ClientBuilder setCookie(boolean isCookie) {
            config.setCookie(isCookie);
            return this;
        }

        public ClientBuilder eventListenerFactory(EventListener.Factory factory) {
            config.setEventListenerFactory(factory);
            return this;
        }

        public ClientBuilder setOkHttpInterceptor(Interceptor... interceptors) {
            // Arrays.asList gives a fixed-size list, so the varargs are copied into an ArrayList.
            // Calling with no arguments yields an empty list, which initClient skips.
            List<Interceptor> interceptorList = new ArrayList<>(Arrays.asList(interceptors));
            config.setInterceptors(interceptorList);
            return this;
        }

        public ClientBuilder addOkHttpInterceptors(Interceptor... interceptors) {
            List<Interceptor> interceptorList = new ArrayList<>(Arrays.asList(interceptors));
            config.addInterceptors(interceptorList);
            return this;
        }

        public ClientBuilder addOkHttpInterceptor(Interceptor interceptor) {
            config.addInterceptor(interceptor);
            return this;
        }

        public ClientBuilder setOkHttpNetInterceptor(Interceptor... interceptors) {
            List<Interceptor> interceptorList = new ArrayList<>(Arrays.asList(interceptors));
            config.setNetInterceptors(interceptorList);
            return this;
        }

        public ClientBuilder addOkHttpNetInterceptors(Interceptor... interceptors) {
            List<Interceptor> interceptorList = new ArrayList<>(Arrays.asList(interceptors));
            config.addNetInterceptors(interceptorList);
            return this;
        }

        public ClientBuilder addOkHttpNetInterceptor(Interceptor interceptor) {
            config.addNetInterceptor(interceptor);
            return this;
        }

        public HttpClientManager build() {
            HttpClientManager manager = new HttpClientManager(config);
            // debug
            if (debug) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // newBuilder copies the first client's settings and shares its pool and
                // dispatcher. The logger is appended after the configured network interceptors, so
                // it sees requests as they have already changed them.
                manager.client = manager.client.newBuilder().addNetworkInterceptor(httpLoggingInterceptor).build();
            }
            return manager;
        }
    }
}
