// Host stand-in: the factory of caches.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new TempFileCache();
    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    public LocalMemoryCache getOrCreateLocalMemoryCache(String region) {
        return localCaches.computeIfAbsent(region, r -> new LocalMemoryCache());
    }
}
