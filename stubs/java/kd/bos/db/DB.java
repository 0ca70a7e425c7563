// Host stand-in: plain SQL on the host's database, and new ids.
package kd.bos.db;

import java.sql.ResultSet;

import stubs.host.Db;

public class DB {

    public interface ResultSetHandler<T> {
        T handle(ResultSet rs) throws Exception;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Db.query(sql, params, handler);
    }

    public static long genLongId(String name) {
        return Db.genId();
    }
}
