/* Stand-in of the platform's entity metadata cache, for building and running the module here. */
package kd.bos.entity;

import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datastore.MemoryDataStore;

public class EntityMetadataCache {

    /** The entity's type; objects here are schemaless, so the property list does not narrow it. */
    public static DynamicObjectType getSubDataEntityType(String entityName, Collection<String> properties) {
        return MemoryDataStore.getType(entityName);
    }
}
