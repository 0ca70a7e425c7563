// Host stand-in runtime: an entity's fields, read from its table (fX <-> X, a foreign key column fXid
// is the ref X with its raw id X_id), and its entries. An entity without table is untyped.
package stubs.host;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class Entity {

    public final String name;
    final String table;
    final Map<String, Field> fields = new LinkedHashMap<>();
    final Map<String, String> refs = new HashMap<>();
    final Map<String, Entity> entries = new LinkedHashMap<>();
    String parentColumn;

    static class Field {
        final String column;
        final Class<?> type;
        final Object dflt;

        Field(String column, Class<?> type, Object dflt) {
            this.column = column;
            this.type = type;
            this.dflt = dflt;
        }
    }

    public Entity(String name, String table) {
        this.name = name;
        this.table = table;
    }

    /** New data: the column defaults, id 0 while unsaved, empty entries. */
    public void fillDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Field> f : fields.entrySet()) {
            values.put(f.getKey(), "id".equals(f.getKey()) ? (Object) 0L : convert(f.getKey(), f.getValue().dflt));
        }
        for (String entry : entries.keySet()) {
            values.put(entry, new DynamicObjectCollection());
        }
    }

    public boolean isRef(String key) {
        return refs.containsKey(key);
    }

    public DynamicObject loadRef(String key, Object id) {
        return Db.find(refs.get(key), id);
    }

    /** Converts a value to the field's type: Boolean to "1"/"0" text, "1"/"true" to Boolean, numbers from text. */
    public Object convert(String key, Object v) {
        Field f = fields.get(key);
        if (f == null || v == null) {
            return v;
        }
        String s = v.toString().trim();
        if (f.type == String.class) {
            return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString();
        }
        if (f.type == Boolean.class) {
            return v instanceof Boolean ? v : v instanceof Number ? ((Number) v).intValue() != 0
                    : "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (s.isEmpty()) {
            return null;
        }
        if (f.type == Date.class) {
            return v instanceof Date ? v : Timestamp.valueOf(s);
        }
        if (f.type == Integer.class) {
            return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(s);
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(s);
    }

    String column(String property) {
        Field f = fields.get(isRef(property) ? property + "_id" : property);
        return f == null ? "f" + property : f.column;
    }
}
