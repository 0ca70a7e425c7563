/*
 * Gives the application cache region named "aicc".
 */
package kd.ai.aicc.core;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class CacheHelper {

    public static IAppCache getAppCache() {
        return AppCache.get("aicc");
    }
}
