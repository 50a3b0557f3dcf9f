/* Stand-in of the platform's transaction entry, for building and running the module here. */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
