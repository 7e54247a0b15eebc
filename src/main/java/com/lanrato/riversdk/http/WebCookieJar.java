/*
 * Singleton OkHttp CookieJar that keeps cookies in memory and also copies each received cookie
 * into Android's WebView CookieManager. The wrapped PersistentCookieJar's persistor loads nothing
 * and discards every save, so the jar starts empty in each process. Both jar methods are
 * synchronized on the single instance.
 */
package com.lanrato.riversdk.http;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 将HttpClient响应中的cookie同步保存到WebView的CookieManager中.
 */
public class WebCookieJar implements CookieJar {
    private PersistentCookieJar persistentJar;
    private static final WebCookieJar INSTANCE = new WebCookieJar();

    private WebCookieJar() {
        persistentJar = new PersistentCookieJar(new SetCookieCache(), new NoOpCookiePersistor());
    }

    public static WebCookieJar get() {
        return INSTANCE;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return persistentJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        persistentJar.saveFromResponse(url, cookies);
        for (Cookie c : cookies) {
            // Each cookie is set under the full response URL in its Set-Cookie string form, so the
            // WebView gets the same cookies the HTTP client stored.
            CookieManager.getInstance().setCookie(url.toString(), c.toString());
        }
    }

    private static class NoOpCookiePersistor implements CookiePersistor {
        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {

        }

        @Override
        public void removeAll(Collection<Cookie> cookies) {

        }

        @Override
        public void clear() {

        }
    }
}
