/* Stand-in of the platform's transaction handle, for building and running the module here. */
package kd.bos.db.tx;

import kd.bos.orm.datastore.MemoryDataStore;

/**
 * One transaction per thread over the in-memory store: handles of nested required scopes join it.
 * A rollback mark on any of them marks the whole transaction; when the outermost handle closes,
 * a marked transaction puts back the rows its writes replaced.
 */
public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private int depth;

    private boolean rollback;

    private boolean closed;

    private TXHandle outer;

    private TXHandle() {
    }

    static TXHandle join() {
        TXHandle tx = CURRENT.get();
        if (tx == null) {
            tx = new TXHandle();
            CURRENT.set(tx);
            MemoryDataStore.beginTx();
        }
        tx.depth++;
        TXHandle handle = new TXHandle();
        handle.outer = tx;
        return handle;
    }

    public void markRollback() {
        outer.rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (--outer.depth == 0) {
            CURRENT.remove();
            MemoryDataStore.endTx(outer.rollback);
        }
    }
}
