// Host stand-in: entity types by name.
package kd.bos.entity;

import stubs.host.Db;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String name) {
        return Db.entity(name);
    }
}
