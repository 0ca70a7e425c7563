/*
 * Returns the local in-memory cache for a region, creating it on first use.
 */
package kd.ai.aicc.core.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;

public class EngineCacheUtil {

    public static LocalMemoryCache getLocalCache(String region) {
        return CacheFactory.getCommonCacheFactory().getOrCreateLocalMemoryCache(region);
    }
}
