// Host stand-in: a data entity; values are converted to the field types, refs load on first read.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.host.Entity;

public class DynamicObject {

    private final Entity type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, DynamicObject> refs = new HashMap<>();

    public DynamicObject(Entity type) {
        this.type = type;
        type.fillDefaults(values);
    }

    public Entity getDataEntityType() {
        return type;
    }

    /** "a.b" follows the ref a (unless a query row holds "a.b" itself); a ref field k keeps its raw id under k_id. */
    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot > 0 && !values.containsKey(key)) {
            Object ref = get(key.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(key.substring(dot + 1)) : null;
        }
        if (type.isRef(key)) {
            return refs.computeIfAbsent(key, k -> type.loadRef(k, values.get(k + "_id")));
        }
        return values.get(key);
    }

    public void set(String key, Object value) {
        if (type.isRef(key)) {
            refs.remove(key);
            if (value instanceof DynamicObject) {
                refs.put(key, (DynamicObject) value);
                value = ((DynamicObject) value).getPkValue();
            }
            key = key + "_id";
        } else if (key.endsWith("_id")) {
            refs.remove(key.substring(0, key.length() - 3));
        }
        values.put(key, type.convert(key, value));
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String key) {
        Object value = get(key);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
