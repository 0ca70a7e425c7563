// Host stand-in: an open transaction; closing commits it, or rolls it back when marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import stubs.host.Db;

public class TXHandle implements AutoCloseable {

    private final Connection previous = Db.bound();
    private final Connection conn = Db.bind(Db.open());
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try {
            if (rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
            conn.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            Db.bind(previous);
        }
    }
}
