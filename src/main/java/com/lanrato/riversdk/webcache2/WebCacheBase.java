package com.lanrato.riversdk.webcache2;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * A web-resource cache: loads the server's resource list, answers a URL with its cached entry.
 */
public abstract class WebCacheBase {

    public abstract void loadCacheEntryData(Context context, CacheEntryData cacheEntryData);

    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    public abstract CacheEntry getResource(Context context, String url);

    public abstract void clearAll(Context context);
}
