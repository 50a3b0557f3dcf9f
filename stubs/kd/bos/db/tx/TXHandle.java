/* Stand-in of the platform's transaction handle, for building and running the module here. */
package kd.bos.db.tx;

/**
 * A plain handle: the in-memory store has no transactions, so each write is final as it is made;
 * a rollback mark and closing the handle change nothing.
 */
public class TXHandle implements AutoCloseable {

    TXHandle() {
    }

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
