/* Stand-in of the platform's business data service, for building and running the module here. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;

/** Full loads: copies of the entity's rows with references and entries, holding the selected properties and the id. */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryDataStore.load(entityName, selectProperties, filters, null, -1).toArray(new DynamicObject[0]);
    }
}
