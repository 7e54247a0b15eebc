/*
 * Fixed-capacity cache that drops the least recently accessed entry, backed by one synchronized,
 * access-ordered LinkedHashMap.
 */
package com.calsavo.statistics.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LRUCache<K, V>{
    private final int capacity;
    public final Map<K, V> cache;

    public LRUCache(int capacity) {
        this.capacity = capacity;
        // Access order (third argument true) moves an entry to the end on get or put, and the
        // eviction hook runs after each put. Example with capacity 2: put a, put b, get a, put c
        // removes b.
        this.cache = Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        });
    }

    public boolean containsKey(K key) {
        return cache.containsKey(key);
    }

    /**
     * 获取元素. 不存在返回null.缓存数据被访问时被移动到链表的末尾
     * @param key
     */
    public V get(K key) {
        return cache.get(key);
    }

    /**
     * 获得所有缓存值. 按访问顺序排列，最近访问的在末尾
     */
    public List<V> getAllValues() {
        // Iterating a view of a synchronized map requires holding its lock, so the copy is made
        // inside this block.
        synchronized (cache) {
            return new ArrayList<V>(cache.values());
        }
    }

    /**
     * 容量
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * 当前实际缓存数据数量
     */
    public int getCurrentSize() {
        return cache.size();
    }

    /**
     * 缓存是否已经满
     */
    public boolean isFull() {
        return cache.size() >= capacity;
    }

    /**
     * 加入元素.
     * @param key
     * @param value
     */
    public V put(K key, V value) {
        return cache.put(key, value);
    }

    public V remove(K key) {
        return cache.remove(key);
    }

}
