/* Stand-in helper shared by the stand-in apps (hrpi, haos, hpfs, hspm, hrcs, epa, pss): reads and writes their rows in the stand-in store, for building and running the module here. */
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class Rows {

    private Rows() {
    }

    public static DynamicObject[] load(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
    }

    public static DynamicObject[] byIds(String entity, Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return load(entity, new QFilter("id", "in", new ArrayList<>(ids)));
    }

    public static DynamicObject byId(String entity, Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject[] rows = load(entity, new QFilter("id", "=", id));
        return rows.length == 0 ? null : rows[0];
    }

    /** Rows whose reference (or plain id) field holds one of the ids. */
    public static DynamicObject[] byRef(String entity, String field, Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return load(entity, new QFilter(field, "in", new ArrayList<>(ids)));
    }

    public static Map<Long, DynamicObject> index(DynamicObject[] rows) {
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            map.put(id(row), row);
        }
        return map;
    }

    public static void save(String entity, DynamicObject[] rows) {
        if (rows.length > 0) {
            new HRBaseServiceHelper(entity).save(rows);
        }
    }

    public static DynamicObject newRow(String entity) {
        return new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
    }

    /** The id of a row, of a referenced row, or of a plain id value; null for none. */
    public static Long id(Object value) {
        if (value instanceof DynamicObject) {
            return id(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            long id = ((Number) value).longValue();
            return id == 0L ? null : id;
        }
        return null;
    }

    /** The id a reference (or plain id) field holds, whether or not the referenced row exists. */
    public static Long ref(DynamicObject row, String field) {
        if (row == null) {
            return null;
        }
        long id = row.getLong(field + ".id");
        return id == 0L ? null : id;
    }

    /** Ids held by a multi-basedata field (rows with fbasedataid). */
    public static List<Long> multiRef(DynamicObject row, String field) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject item : row.getDynamicObjectCollection(field)) {
            Long id = ref(item, "fbasedataid");
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The given fields of a row, references as ids. */
    public static Map<String, Object> toMap(DynamicObject row, String fields) {
        Map<String, Object> map = new HashMap<>();
        for (String field : fields.split(",")) {
            Object value = row.get(field.trim());
            map.put(field.trim(), value instanceof DynamicObject || value == null ? ref(row, field.trim()) : value);
        }
        return map;
    }

    public static List<Map<String, Object>> toMaps(DynamicObject[] rows, String fields) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : rows) {
            list.add(toMap(row, fields));
        }
        return list;
    }

    /** Valid at the date (today when null): started on or before it and not ended by it. */
    public static boolean validAt(DynamicObject row, Date date) {
        Date at = date == null ? new Date() : date;
        Date start = row.getDate("startdate");
        Date end = row.getDate("enddate");
        return (start == null || !start.after(at)) && (end == null || end.after(at));
    }
}
