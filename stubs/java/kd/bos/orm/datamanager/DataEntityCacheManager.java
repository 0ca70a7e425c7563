// Host stand-in: the cache of an entity's loaded data.
package kd.bos.orm.datamanager;

import kd.bos.entity.MainEntityType;
import stubs.host.Db;

public class DataEntityCacheManager {

    private final MainEntityType type;

    public DataEntityCacheManager(MainEntityType type) {
        this.type = type;
    }

    public void removeByDt() {
        Db.CACHE.remove(type.name);
    }
}
