/*
 * Abstract contract for a web resource cache: preload a batch, update one entry, look up an entry
 * by URL and clear everything, each given an Android Context.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

public abstract class CacheProvider {

    public abstract void preload(Context context, CacheEntryData dataList);

    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    public abstract CacheEntry getResource(Context context, String url);

    public abstract void clearAll(Context context);

}
