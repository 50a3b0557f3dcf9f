/* Stand-in of the platform's id service, for building and running the module here. */
package kd.bos.id;

import kd.bos.orm.datastore.MemoryDataStore;

/** Ids come from the store's one sequence. */
public class IDService {

    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long[] genLongIds(int count) {
        return MemoryDataStore.nextIds(count);
    }
}
