// Host stand-in: transactions.
package kd.bos.db.tx;

public class TX {

    /** A new transaction on its own connection, used by this thread until the handle closes. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
