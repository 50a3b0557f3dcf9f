/* Stand-in of the platform's ORM entry, for building and running the module here. */
package kd.bos.orm;

import kd.bos.orm.datastore.MemoryDataStore;

/** Ids come from the store's one sequence, whatever the entity. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return MemoryDataStore.nextId();
    }

    public long[] genLongIds(String entityName, int count) {
        return MemoryDataStore.nextIds(count);
    }
}
