/* Stand-in of the platform's entity type, for building and running the module here. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.datastore.MemoryDataStore;

/**
 * The type of an entity row or of an entry row. An entry type knows its root entity and the path
 * prefix of its fields ("entryentity."), so that reference fields declared in the root entity's
 * metadata file ("entryentity.ruroleid=pbs_flowrurole") are found for the entry rows too. Its
 * properties are the fields set so far on any object of the type.
 */
public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String rootEntity;
    private final String prefix;
    private final Map<String, DynamicObjectType> entryTypes = new ConcurrentHashMap<>();
    private final Set<String> propertyNames = new LinkedHashSet<>();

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

    /** Stand-in internal: the entity whose metadata declares this type's fields. */
    public String getRootEntity() {
        return rootEntity;
    }

    /** Stand-in internal: true for the rows of an entry collection. */
    public boolean isEntryType() {
        return !prefix.isEmpty();
    }

    /** Stand-in internal: the type of the rows of the entry collection {@code entry} of this type. */
    public DynamicObjectType getEntryType(String entry) {
        return entryTypes.computeIfAbsent(entry, e -> new DynamicObjectType(e, rootEntity, prefix + e + "."));
    }

    /** Stand-in internal: the entity a field refers to, as declared in the metadata, or null. */
    public String getReferenceTarget(String field) {
        return MemoryDataStore.getMetadata(rootEntity).get(prefix + field);
    }

    /** The fields set so far on objects of this type, in the order first seen. */
    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        synchronized (propertyNames) {
            for (String name : propertyNames) {
                list.add(() -> name);
            }
        }
        return list;
    }

    /** Stand-in internal: records a field set on an object of this type. */
    public void addProperty(String name) {
        synchronized (propertyNames) {
            propertyNames.add(name);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
