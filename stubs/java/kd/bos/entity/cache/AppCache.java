// Host stand-in: gives each app its cache, kept in memory.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, a -> new IAppCache() {
            private final Map<String, Object> map = new ConcurrentHashMap<>();

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(map.get(key));
            }

            @Override
            public void put(String key, Object value) {
                map.put(key, value);
            }

            @Override
            public void remove(String key) {
                map.remove(key);
            }
        });
    }
}
