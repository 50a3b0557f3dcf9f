/* Stand-in of the platform's transaction entry, for building and running the module here. */
package kd.bos.db.tx;

public class TX {

    /** Joins this thread's transaction, or starts one. */
    public static TXHandle required() {
        return TXHandle.join();
    }
}
