/* Stand-in of the platform's data object, for building and running the module here. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.datastore.MemoryDataStore.Ref;

/**
 * A schemaless row: any field can be set. A reference field holds either the DynamicObject that
 * was set or a {@link Ref} (entity and id) when it was set as an id or loaded from the store; a Ref
 * is read as the referenced row as now saved. Entries are DynamicObjectCollections. Paths
 * ("a.b.c", "a_id", "entry.field") are read through references and entries.
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this.type = type;
        set("id", pk);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Stand-in internal: the live field map used by the store. */
    public Map<String, Object> getValueMap() {
        return values;
    }

    public Object getPkValue() {
        Object id = MemoryDataStore.normalizeId(values.get("id"));
        return id == null ? Long.valueOf(0L) : id;
    }

    public void set(String field, Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection coll = (DynamicObjectCollection) value;
            if (coll.getRowType() == null) {
                coll.setRowType(type.getEntryType(field));
            }
            values.put(field, coll);
            return;
        }
        if (value instanceof DynamicObject || value instanceof Ref) {
            values.put(field, value);
            return;
        }
        String target = type.getReferenceTarget(field);
        Object current = values.get(field);
        if (target == null && current instanceof Ref) {
            target = ((Ref) current).entity;
        } else if (target == null && current instanceof DynamicObject) {
            target = ((DynamicObject) current).type.getName();
        }
        if (target == null && field.endsWith("_id") && field.length() > 3) {
            String base = field.substring(0, field.length() - 3);
            if (type.getReferenceTarget(base) != null) {
                set(base, value);
                return;
            }
        }
        if (target != null) {
            Object id = MemoryDataStore.normalizeId(value);
            values.put(field, id == null ? null : new Ref(target, id));
            return;
        }
        values.put(field, value);
    }

    public Object get(String path) {
        return resolve(getRaw(path));
    }

    private static Object resolve(Object value) {
        if (value instanceof Ref) {
            return MemoryDataStore.loadReference((Ref) value);
        }
        return value;
    }

    /** The value at the path; a reference at the end of the path is left unresolved. */
    private Object getRaw(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (path.endsWith("_id") && path.length() > 3) {
                Object base = values.get(path.substring(0, path.length() - 3));
                if (base instanceof Ref || base instanceof DynamicObject) {
                    return MemoryDataStore.normalizeId(base);
                }
            }
            // A field the row never had gives null here, where the platform's DynamicObject throws
            // for a property that its type does not define.
            return null;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = getRaw(head);
        if (value instanceof Ref) {
            if ("id".equals(rest)) {
                return ((Ref) value).id;
            }
            value = resolve(value);
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getRaw(rest);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            return rows.isEmpty() ? null : rows.get(0).getRaw(rest);
        }
        if (value instanceof Number && "id".equals(rest)) {
            return value;
        }
        return null;
    }

    public long getLong(String path) {
        return MemoryDataStore.toLong(getRaw(path));
    }

    public int getInt(String path) {
        return (int) MemoryDataStore.toLong(getRaw(path));
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = getRaw(path);
        if (value == null) {
            return null;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(MemoryDataStore.plain(value)).trim());
    }

    public boolean getBoolean(String path) {
        return MemoryDataStore.toBoolean(getRaw(path));
    }

    public String getString(String path) {
        Object value = MemoryDataStore.plain(getRaw(path));
        return value == null ? null : String.valueOf(value);
    }

    public Date getDate(String path) {
        return MemoryDataStore.toDate(getRaw(path));
    }

    public LocaleString getLocaleString(String path) {
        Object value = getRaw(path);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(String.valueOf(MemoryDataStore.plain(value)));
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        int dot = path.indexOf('.');
        if (dot > 0 && !values.containsKey(path)) {
            DynamicObject owner = getDynamicObject(path.substring(0, dot));
            return owner == null ? new DynamicObjectCollection() : owner.getDynamicObjectCollection(path.substring(dot + 1));
        }
        Object value = values.get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(type.getEntryType(path), null);
        values.put(path, coll);
        return coll;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
