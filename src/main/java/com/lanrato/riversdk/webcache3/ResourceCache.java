package com.lanrato.riversdk.webcache3;

import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

/**
 * 资源缓存接口
 */
public interface ResourceCache<T> {

    /**
     * 根据url获取缓存内容
     */
    CacheEntry get(String url);

    /**
     * 根据url移除缓存内容
     */
    boolean remove(String url);

    /**
     * 加载url对应的缓存实体
     *
     * @param cacheFile      本地缓存
     * @param resultCallback 回调
     */
    void load(Context context, CacheEntry cacheFile,ResponseCallback<T> resultCallback);

    /**
     * 清空所有缓存
     */
    void clearAll();

}
