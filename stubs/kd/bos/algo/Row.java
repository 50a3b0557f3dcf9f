/* Stand-in of the platform's data set row, for building and running the module here. */
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.datastore.MemoryDataStore;

/** A row of named values; names are matched exactly, then ignoring case (SQL engines upper-case them). */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String field) {
        if (values.containsKey(field)) {
            return values.get(field);
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(field)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Null for an empty value, as a nullable column reads. */
    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : MemoryDataStore.toLong(value);
    }
}
