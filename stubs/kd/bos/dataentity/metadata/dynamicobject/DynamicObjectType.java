/* Stand-in of the platform's entity type, for building and running the module here. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.datastore.MemoryDataStore;

/**
 * The type of an entity row or of an entry row. An entry type knows its root entity and the path
 * prefix of its fields ("entryentity."), so that reference fields declared in the root entity's
 * metadata file ("entryentity.ruroleid=pbs_flowrurole") are found for the entry rows too.
 */
public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String rootEntity;
    private final String prefix;
    private final Map<String, DynamicObjectType> entryTypes = new ConcurrentHashMap<>();

    public DynamicObjectType(String name) {
        this(name, name, "");
    }

    private DynamicObjectType(String name, String rootEntity, String prefix) {
        this.name = name;
        this.rootEntity = rootEntity;
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    /** Stand-in internal: the type of the rows of the entry collection {@code entry} of this type. */
    public DynamicObjectType getEntryType(String entry) {
        return entryTypes.computeIfAbsent(entry, e -> new DynamicObjectType(e, rootEntity, prefix + e + "."));
    }

    /** Stand-in internal: the entity a field refers to, as declared in the metadata, or null. */
    public String getReferenceTarget(String field) {
        return MemoryDataStore.getMetadata(rootEntity).get(prefix + field);
    }

    @Override
    public String toString() {
        return name;
    }
}
