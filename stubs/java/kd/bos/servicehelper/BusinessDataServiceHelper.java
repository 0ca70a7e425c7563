// Host stand-in: loads and creates data entities.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import stubs.host.Db;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Db.entity(entity));
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return Db.load(type.name, new QFilter[]{new QFilter("id", "in", pks)}, null).toArray(new DynamicObject[0]);
    }

    /** Loads whole entities; the selected properties are a subset of them. */
    public static DynamicObject[] load(String entity, String properties, QFilter[] filters, String orderBy) {
        return Db.load(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String properties, QFilter[] filters) {
        return loadSingle(entity, filters);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return Db.load(entity, filters, null).stream().findFirst().orElse(null);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Db.find(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        Map<Object, DynamicObject> cache = Db.CACHE.computeIfAbsent(entity, e -> new HashMap<>());
        return cache.computeIfAbsent(Long.valueOf(pk.toString()), id -> Db.find(entity, id));
    }
}
