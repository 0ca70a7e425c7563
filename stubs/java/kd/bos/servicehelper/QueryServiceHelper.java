// Host stand-in: queries that give plain rows of the selected properties ("a.b" follows a ref).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import stubs.host.Db;
import stubs.host.Entity;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Entity plain = new Entity(entity, null);
        for (DynamicObject o : Db.load(entity, filters, null)) {
            DynamicObject row = new DynamicObject(plain);
            for (String field : selectFields.split(",")) {
                row.set(field.trim(), o.get(field.trim()));
            }
            rows.add(row);
        }
        return rows;
    }
}
