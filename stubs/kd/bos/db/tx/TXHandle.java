/* Stand-in of the platform's transaction handle, for building and running the module here. */
package kd.bos.db.tx;

/** A plain handle: it remembers a rollback mark and being closed; the store has no transactions. */
public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private boolean closed;

    TXHandle() {
    }

    public void markRollback() {
        this.rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
