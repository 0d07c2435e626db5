package cn.com.brivotia.netsign.crypto.util;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result cache keyed by a digest turned into a BigInteger. Holds at most maxCacheSize entries;
 * when full, the oldest entry is dropped.
 */
public class Cache {

    protected int maxCacheSize;

    protected Map cache = new LinkedHashMap();

    public synchronized void put(BigInteger key, byte[] value) {
        // A size of zero or less turns caching off, and every put is dropped.
        if (maxCacheSize <= 0) {
            return;
        }
        // Replacing an existing key evicts nothing and keeps the key at its first insertion place.
        if (!cache.containsKey(key) && cache.size() >= maxCacheSize) {
            // In insertion order the first key is the oldest one put.
            Object eldest = cache.keySet().iterator().next();
            cache.remove(eldest);
        }
        cache.put(key, value);
    }
}
