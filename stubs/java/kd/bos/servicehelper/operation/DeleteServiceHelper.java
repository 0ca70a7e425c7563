// Host stand-in: deletes data entities by filter (none: all).
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import stubs.host.Db;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return Db.delete(entity, filters);
    }
}
