/* Stand-in of the platform's database behind the ORM, for building and running the module here. */
package kd.bos.orm.datastore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * In-memory, process-wide store of DynamicObjects by entity name, guarded by one lock.
 * <ul>
 * <li>Rows are kept as DynamicObjects whose references are {@link Ref}s (entity and id) and whose
 * entries are collections of such rows. Loads return copies, whole or holding only the selected
 * properties; a save merges the fields present in the saved object into the stored row (an entry
 * present replaces the stored entry's rows, a row that keeps its id keeping the fields it lacks).</li>
 * <li>Ids come from one sequence; save gives an id to the object, its entry rows and the
 * referenced objects that have none.</li>
 * <li>Reference fields are declared in classpath resource metadata/&lt;entity&gt;.properties
 * ("field=target", "entry.field=target"); preset rows in data/&lt;entity&gt;.json are loaded the
 * first time an entity is used.</li>
 * <li>Paths in filters, selects and order strings go through references ("a.b.c", "a_id") and
 * entries ("entry.field": a row matches when one of its entry rows meets all the filters on that
 * entry, as over a join; a flat select of entry fields yields one row per entry row, as a left
 * join).</li>
 * </ul>
 */
public final class MemoryDataStore {

    /** A reference by entity name and id, as held in stored rows. */
    public static final class Ref implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String entity;
        public final Object id;

        public Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && Objects.equals(entity, ((Ref) o).entity) && Objects.equals(id, ((Ref) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entity, id);
        }

        @Override
        public String toString() {
            return String.valueOf(id);
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final Set<String> PRESETS_LOADED = new HashSet<>();
    private static final Map<String, Map<String, String>> METADATA = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(100_000_000_000L);
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Pattern INTEGER = Pattern.compile("-?\\d+");

    /** Per thread in a transaction: the rows its writes replaced, by entity and id (null: the row was new). */
    private static final ThreadLocal<Map<String, Map<Object, DynamicObject>>> JOURNAL = new ThreadLocal<>();

    private MemoryDataStore() {
    }

    /** Starts keeping the rows this thread's writes replace, so that a rollback can put them back. */
    public static void beginTx() {
        JOURNAL.set(new HashMap<>());
    }

    /** Ends this thread's transaction; on rollback the rows its writes replaced are put back. */
    public static void endTx(boolean rollback) {
        Map<String, Map<Object, DynamicObject>> journal = JOURNAL.get();
        JOURNAL.remove();
        if (journal == null || !rollback) {
            return;
        }
        // Writes inside a transaction go straight into the shared tables, so other threads see
        // them before the transaction ends, and a rollback only copies the journalled rows back. A
        // database at read-committed isolation instead hides uncommitted changes from other
        // sessions.
        synchronized (LOCK) {
            for (Map.Entry<String, Map<Object, DynamicObject>> entity : journal.entrySet()) {
                Map<Object, DynamicObject> table = table(entity.getKey());
                for (Map.Entry<Object, DynamicObject> row : entity.getValue().entrySet()) {
                    if (row.getValue() == null) {
                        table.remove(row.getKey());
                    } else {
                        table.put(row.getKey(), row.getValue());
                    }
                }
            }
        }
    }

    private static void journal(String entity, Object id, DynamicObject existing) {
        Map<String, Map<Object, DynamicObject>> journal = JOURNAL.get();
        if (journal != null) {
            Map<Object, DynamicObject> rows = journal.computeIfAbsent(entity, e -> new HashMap<>());
            if (!rows.containsKey(id)) {
                rows.put(id, existing == null ? null : toLoaded(existing));
            }
        }
    }

    /** Empties the store; preset rows are loaded again on next use. */
    public static void reset() {
        synchronized (LOCK) {
            TABLES.clear();
            PRESETS_LOADED.clear();
        }
    }

    // ---------------------------------------------------------------- metadata and ids

    public static DynamicObjectType getType(String entity) {
        return TYPES.computeIfAbsent(entity, DynamicObjectType::new);
    }

    /** The reference fields of an entity: field (or entry.field) to target entity. */
    public static Map<String, String> getMetadata(String entity) {
        return METADATA.computeIfAbsent(entity, e -> {
            Map<String, String> map = new HashMap<>();
            try (InputStream in = resource("metadata/" + e + ".properties")) {
                if (in != null) {
                    Properties props = new Properties();
                    props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String key : props.stringPropertyNames()) {
                        map.put(key.trim(), props.getProperty(key).trim());
                    }
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot read metadata of " + e, ex);
            }
            return map;
        });
    }

    private static InputStream resource(String name) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = MemoryDataStore.class.getClassLoader();
        }
        return loader.getResourceAsStream(name);
    }

    public static long nextId() {
        return SEQUENCE.incrementAndGet();
    }

    public static long[] nextIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = SEQUENCE.incrementAndGet();
        }
        return ids;
    }

    // ---------------------------------------------------------------- value conversions

    /** An id as stored: Long for numbers and numeric strings, else the trimmed string; null when empty. */
    public static Object normalizeId(Object value) {
        if (value instanceof DynamicObject) {
            return normalizeId(((DynamicObject) value).getValueMap().get("id"));
        }
        if (value instanceof Ref) {
            return ((Ref) value).id;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.isEmpty()) {
                return null;
            }
            return INTEGER.matcher(s).matches() ? (Object) Long.valueOf(s) : s;
        }
        return value;
    }

    /** A value as compared or returned flat: references as ids, multilingual text as its text. */
    public static Object plain(Object value) {
        if (value instanceof Ref) {
            return ((Ref) value).id;
        }
        if (value instanceof DynamicObject) {
            return normalizeId(value);
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value;
    }

    public static long toLong(Object value) {
        value = plain(value);
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String s = String.valueOf(value).trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public static boolean toBoolean(Object value) {
        value = plain(value);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = String.valueOf(value).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String s = String.valueOf(value).trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("Not a date: " + s);
    }

    // ---------------------------------------------------------------- tables

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.computeIfAbsent(entity, e -> new LinkedHashMap<>());
        if (PRESETS_LOADED.add(entity)) {
            loadPresets(entity, table);
        }
        return table;
    }

    private static void loadPresets(String entity, Map<Object, DynamicObject> table) {
        String text;
        try (InputStream in = resource("data/" + entity + ".json")) {
            if (in == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            text = sb.toString();
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read preset rows of " + entity, ex);
        }
        JSONArray rows = JSON.parseArray(text);
        DynamicObjectType type = getType(entity);
        for (Object row : rows) {
            DynamicObject obj = fromJson((JSONObject) row, type);
            store(type, obj, table);
        }
    }

    private static DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object value = e.getValue();
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (JSONArray) value) {
                    rows.add(fromJson((JSONObject) row, rows.getRowType()));
                }
            } else {
                obj.set(e.getKey(), value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        }
        return obj;
    }

    /** Gives the object, its entry rows and the referenced objects an id where they have none. */
    private static Object ensureId(DynamicObject obj) {
        Object id = normalizeId(obj.getValueMap().get("id"));
        if (id == null || Long.valueOf(0L).equals(id)) {
            id = nextId();
            obj.getValueMap().put("id", id);
        } else if (id instanceof Long) {
            long explicit = (Long) id;
            SEQUENCE.accumulateAndGet(explicit, Math::max);
        }
        return id;
    }

    /** A copy to keep in the store: references reduced to Refs, entries copied row by row. */
    private static DynamicObject toStored(DynamicObject src, DynamicObjectType type) {
        DynamicObject stored = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getValueMap().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectType rowType = type.getEntryType(e.getKey());
                DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    ensureId(row);
                    rows.add(toStored(row, rowType));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                String target = type.getReferenceTarget(e.getKey());
                value = new Ref(target != null ? target : ref.getDynamicObjectType().getName(), ensureId(ref));
            } else {
                value = copyValue(value);
            }
            stored.getValueMap().put(e.getKey(), value);
        }
        return stored;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof LocaleString) {
            LocaleString copy = new LocaleString();
            copy.putAll((LocaleString) value);
            return copy;
        }
        return value;
    }

    /** A copy handed out by a load. */
    private static DynamicObject toLoaded(DynamicObject stored) {
        DynamicObject copy = new DynamicObject(stored.getDynamicObjectType());
        for (Map.Entry<String, Object> e : stored.getValueMap().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = new DynamicObjectCollection(src.getRowType(), null);
                for (DynamicObject row : src) {
                    rows.add(toLoaded(row));
                }
                value = rows;
            } else {
                value = copyValue(value);
            }
            copy.getValueMap().put(e.getKey(), value);
        }
        return copy;
    }

    private static void store(DynamicObjectType type, DynamicObject obj, Map<Object, DynamicObject> table) {
        Object id = ensureId(obj);
        DynamicObject stored = toStored(obj, type);
        stored.getValueMap().put("id", id);
        DynamicObject existing = table.get(id);
        journal(type.getName(), id, existing);
        if (existing == null) {
            table.put(id, stored);
        } else {
            merge(existing, stored);
        }
    }

    /** Puts the saved fields into the stored row; a saved entry's rows keep the stored fields they lack (matched by id). */
    private static void merge(DynamicObject existing, DynamicObject saved) {
        for (Map.Entry<String, Object> e : saved.getValueMap().entrySet()) {
            Object value = e.getValue();
            Object old = existing.getValueMap().get(e.getKey());
            if (value instanceof DynamicObjectCollection && old instanceof DynamicObjectCollection) {
                Map<Object, DynamicObject> oldRows = new HashMap<>();
                for (DynamicObject row : (DynamicObjectCollection) old) {
                    oldRows.put(normalizeId(row.getValueMap().get("id")), row);
                }
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getRowType(), null);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject oldRow = oldRows.remove(normalizeId(row.getValueMap().get("id")));
                    if (oldRow != null) {
                        merge(oldRow, row);
                        row = oldRow;
                    }
                    rows.add(row);
                }
                value = rows;
            }
            existing.getValueMap().put(e.getKey(), value);
        }
    }

    // ---------------------------------------------------------------- writes

    /** Inserts or updates each object by id in the entity's table; ids are set on the objects. */
    public static void save(String entity, DynamicObject... objs) {
        synchronized (LOCK) {
            Map<Object, DynamicObject> table = table(entity);
            DynamicObjectType type = getType(entity);
            for (DynamicObject obj : objs) {
                if (obj != null) {
                    store(type, obj, table);
                }
            }
            EntityViews.afterSave(entity, objs);
        }
    }

    public static int delete(String entity, QFilter[] filters) {
        synchronized (LOCK) {
            EntityViews.beforeDelete(entity, filters);
            int count = 0;
            for (Iterator<Map.Entry<Object, DynamicObject>> it = table(entity).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Object, DynamicObject> row = it.next();
                if (matchesRow(filters, row.getValue(), null)) {
                    journal(entity, row.getKey(), row.getValue());
                    it.remove();
                    count++;
                }
            }
            return count;
        }
    }

    // ---------------------------------------------------------------- reads

    /** The referenced row as now saved (a copy), or null when the id is empty or the row is absent. */
    public static DynamicObject loadReference(Ref ref) {
        if (ref.id == null || Long.valueOf(0L).equals(ref.id)) {
            return null;
        }
        return loadById(ref.entity, ref.id);
    }

    public static DynamicObject loadById(String entity, Object id) {
        synchronized (LOCK) {
            DynamicObject stored = table(entity).get(normalizeId(id));
            return stored == null ? null : toLoaded(stored);
        }
    }

    /** The row by id holding only the selected properties (see {@link #keepSelected}). */
    public static DynamicObject loadById(String entity, Object id, String select) {
        return keepSelected(loadById(entity, id), select);
    }

    /** As {@link #load(String, QFilter[], String, int)}, each row holding only the selected properties (see {@link #keepSelected}). */
    public static List<DynamicObject> load(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = load(entity, filters, orderBy, top);
        rows.forEach(row -> keepSelected(row, select));
        return rows;
    }

    /**
     * Drops from a loaded object the properties that the select list leaves out, and returns it.
     * The id stays; "a", "a.b", "a.id" or "a_id" keep property a (a reference whole); "entry.f"
     * keeps the entry's rows with f and their id, as does a bare "f" of no header field. A null or
     * empty select, or "*", keeps all.
     */
    private static DynamicObject keepSelected(DynamicObject obj, String select) {
        List<String> items = new ArrayList<>();
        for (String item : (select == null ? "" : select).split(",")) {
            if ("*".equals(item.trim())) {
                return obj;
            }
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        if (obj != null && !items.isEmpty()) {
            keepPaths(obj, items);
        }
        return obj;
    }

    private static void keepPaths(DynamicObject obj, List<String> paths) {
        Map<String, Object> values = obj.getValueMap();
        // property to the paths selected under it; null: the whole property
        Map<String, List<String>> keep = new HashMap<>();
        for (String path : paths) {
            int dot = values.containsKey(path) ? -1 : path.indexOf('.');
            String head = dot < 0 ? path : path.substring(0, dot);
            String rest = dot < 0 ? "*" : path.substring(dot + 1);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (dot < 0 && !values.containsKey(path) && e.getValue() instanceof DynamicObjectCollection
                        && ((DynamicObjectCollection) e.getValue()).stream().anyMatch(row -> row.getValueMap().containsKey(path))) {
                    head = e.getKey();
                    rest = path;
                }
            }
            if (dot < 0 && !values.containsKey(head) && head.endsWith("_id") && head.length() > 3) {
                head = head.substring(0, head.length() - 3);
            }
            if ("*".equals(rest)) {
                keep.put(head, null);
            } else if (!keep.containsKey(head)) {
                keep.put(head, new ArrayList<>(Collections.singletonList(rest)));
            } else if (keep.get(head) != null) {
                keep.get(head).add(rest);
            }
        }
        values.keySet().removeIf(key -> !"id".equals(key) && !keep.containsKey(key));
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection && keep.get(e.getKey()) != null) {
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    keepPaths(row, keep.get(e.getKey()));
                }
            }
        }
    }

    /** Full rows (copies with references and entries) that pass the filters, ordered and cut to top (top &lt;= 0: all). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        synchronized (LOCK) {
            List<Match> matches = new ArrayList<>();
            for (DynamicObject row : table(entity).values()) {
                if (matchesRow(filters, row, null)) {
                    matches.add(new Match(row, null));
                }
            }
            // Without an order string the rows come back in the order they were first stored,
            // because each table is a LinkedHashMap. A SQL database promises no order for a query
            // without ORDER BY.
            order(matches, orderBy);
            List<DynamicObject> result = new ArrayList<>();
            for (Match m : matches) {
                if (top > 0 && result.size() >= top) {
                    break;
                }
                result.add(toLoaded(m.row));
            }
            return result;
        }
    }

    public static int count(String entity, QFilter[] filters) {
        synchronized (LOCK) {
            int count = 0;
            for (DynamicObject row : table(entity).values()) {
                if (matchesRow(filters, row, null)) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Flat rows whose keys are the select items as written ("id" always present). A select item
     * of an entry field joins the entry rows: one result row per entry row (one row of nulls for
     * an empty entry), and filters on that entry test the joined row.
     */
    public static List<DynamicObject> queryFlat(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<String> items = new ArrayList<>();
        for (String item : (select == null ? "id" : select).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        synchronized (LOCK) {
            List<Match> matches = new ArrayList<>();
            for (DynamicObject row : table(entity).values()) {
                List<String> entries = new ArrayList<>();
                for (String item : items) {
                    int dot = item.indexOf('.');
                    if (dot > 0) {
                        String head = item.substring(0, dot);
                        if (row.getValueMap().get(head) instanceof DynamicObjectCollection && !entries.contains(head)) {
                            entries.add(head);
                        }
                    }
                }
                for (Map<String, DynamicObject> binding : bindings(row, entries, 0, new HashMap<>())) {
                    if (matchesRow(filters, row, binding)) {
                        matches.add(new Match(row, binding));
                    }
                }
            }
            order(matches, orderBy);
            List<DynamicObject> result = new ArrayList<>();
            DynamicObjectType type = getType(entity);
            for (Match m : matches) {
                if (top > 0 && result.size() >= top) {
                    break;
                }
                DynamicObject flat = new DynamicObject(type);
                Map<String, Object> out = flat.getValueMap();
                for (String item : items) {
                    if (item.endsWith(".*")) {
                        String entry = item.substring(0, item.length() - 2);
                        DynamicObject entryRow = m.binding == null ? null : m.binding.get(entry);
                        if (entryRow != null) {
                            for (Map.Entry<String, Object> e : entryRow.getValueMap().entrySet()) {
                                if (!(e.getValue() instanceof DynamicObjectCollection)) {
                                    out.put(entry + "." + e.getKey(), flatValue(e.getValue()));
                                }
                            }
                        }
                        continue;
                    }
                    out.put(item, flatValue(first(m.row, item, m.binding)));
                }
                if (!out.containsKey("id")) {
                    out.put("id", m.row.getValueMap().get("id"));
                }
                result.add(flat);
            }
            return result;
        }
    }

    private static Object flatValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return null;
        }
        return copyValue(plain(value));
    }

    private static List<Map<String, DynamicObject>> bindings(DynamicObject row, List<String> entries, int index,
                                                             Map<String, DynamicObject> current) {
        if (index == entries.size()) {
            return Collections.singletonList(new HashMap<>(current));
        }
        String entry = entries.get(index);
        List<DynamicObject> rows = new ArrayList<>((DynamicObjectCollection) row.getValueMap().get(entry));
        if (rows.isEmpty()) {
            rows.add(null);
        }
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        for (DynamicObject entryRow : rows) {
            current.put(entry, entryRow);
            result.addAll(bindings(row, entries, index + 1, current));
        }
        current.remove(entry);
        return result;
    }

    private static final class Match {
        final DynamicObject row;
        final Map<String, DynamicObject> binding;

        Match(DynamicObject row, Map<String, DynamicObject> binding) {
            this.row = row;
            this.binding = binding;
        }
    }

    // ---------------------------------------------------------------- paths

    private static Object first(DynamicObject row, String path, Map<String, DynamicObject> binding) {
        List<Object> values = new ArrayList<>(1);
        collect(row, path, binding, values);
        return values.isEmpty() ? null : values.get(0);
    }

    /** All values at the path (several through an unbound entry), read from stored rows. */
    private static void collect(DynamicObject obj, String path, Map<String, DynamicObject> binding, List<Object> out) {
        Map<String, Object> values = obj.getValueMap();
        if (values.containsKey(path)) {
            out.add(values.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (path.endsWith("_id") && path.length() > 3) {
                Object base = values.get(path.substring(0, path.length() - 3));
                if (base instanceof Ref || base instanceof DynamicObject || base instanceof Number) {
                    out.add(normalizeId(base));
                    return;
                }
            }
            out.add(null);
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = values.get(head);
        if (value instanceof DynamicObjectCollection) {
            List<DynamicObject> rows = binding != null && binding.containsKey(head)
                    ? Collections.singletonList(binding.get(head)) : (DynamicObjectCollection) value;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                if (row == null) {
                    out.add(null);
                } else {
                    collect(row, rest, null, out);
                }
            }
        } else if (value instanceof Ref) {
            Ref ref = (Ref) value;
            if ("id".equals(rest)) {
                out.add(ref.id);
                return;
            }
            DynamicObject target = ref.id == null ? null : table(ref.entity).get(ref.id);
            if (target == null) {
                out.add(null);
            } else {
                collect(target, rest, null, out);
            }
        } else if (value instanceof DynamicObject) {
            collect((DynamicObject) value, rest, null, out);
        } else if (value instanceof Number && "id".equals(rest)) {
            out.add(value);
        } else {
            out.add(null);
        }
    }

    // ---------------------------------------------------------------- filters

    /**
     * Whether the row passes the filters, as over a join: the entries the filters name and the
     * binding leaves open are joined, and the row passes when one joined row passes them all (so
     * "entry.a = 1" and "entry.b = 2" must hold on the same entry row).
     */
    private static boolean matchesRow(QFilter[] filters, DynamicObject row, Map<String, DynamicObject> binding) {
        List<String> entries = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                filterEntries(filter, row, binding, entries);
            }
        }
        Map<String, DynamicObject> bound = binding == null ? new HashMap<>() : new HashMap<>(binding);
        for (Map<String, DynamicObject> b : bindings(row, entries, 0, bound)) {
            if (matchesAll(filters, row, b)) {
                return true;
            }
        }
        return false;
    }

    private static void filterEntries(QFilter filter, DynamicObject row, Map<String, DynamicObject> binding, List<String> entries) {
        if (filter == null) {
            return;
        }
        String property = filter.getProperty();
        int dot = property == null || row.getValueMap().containsKey(property) ? -1 : property.indexOf('.');
        if (dot > 0) {
            String head = property.substring(0, dot);
            if (row.getValueMap().get(head) instanceof DynamicObjectCollection && !entries.contains(head)
                    && (binding == null || !binding.containsKey(head))) {
                entries.add(head);
            }
        }
        for (QFilter.QFilterNest nest : filter.getNests()) {
            filterEntries(nest.getFilter(), row, binding, entries);
        }
    }

    private static boolean matchesAll(QFilter[] filters, DynamicObject row, Map<String, DynamicObject> binding) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !matches(filter, row, binding)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(QFilter filter, DynamicObject row, Map<String, DynamicObject> binding) {
        boolean result = test(filter, row, binding);
        for (QFilter.QFilterNest nest : filter.getNests()) {
            boolean next = matches(nest.getFilter(), row, binding);
            result = nest.isAnd() ? result && next : result || next;
        }
        return result;
    }

    private static boolean test(QFilter filter, DynamicObject row, Map<String, DynamicObject> binding) {
        if (filter.getProperty() == null) {
            return true;
        }
        String cp = filter.getCP() == null ? "=" : filter.getCP().trim().toLowerCase().replaceAll("\\s+", " ");
        List<Object> values = new ArrayList<>();
        collect(row, filter.getProperty(), binding, values);
        for (Object value : values) {
            if (testOne(cp, plain(value), filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean testOne(String cp, Object value, Object expected) {
        switch (cp) {
            case "=":
                return equal(value, expected);
            case "!=":
            case "<>":
                return !equal(value, expected);
            case ">":
            case ">=":
            case "<":
            case "<=": {
                Integer c = compare(value, plain(expected));
                if (c == null) {
                    return false;
                }
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
            }
            case "in":
                return in(value, expected);
            case "not in":
                return !in(value, expected);
            case "like":
                return value != null && like(String.valueOf(value), String.valueOf(plain(expected)));
            case "not like":
                return value == null || !like(String.valueOf(value), String.valueOf(plain(expected)));
            case "is null":
                return value == null;
            case "is not null":
                return value != null;
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
    }

    private static boolean in(Object value, Object expected) {
        for (Object e : elements(expected)) {
            if (equal(value, e)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> elements(Object expected) {
        List<Object> list = new ArrayList<>();
        if (expected instanceof Collection) {
            list.addAll((Collection<?>) expected);
        } else if (expected != null && expected.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(expected); i++) {
                list.add(Array.get(expected, i));
            }
        } else {
            list.add(expected);
        }
        return list;
    }

    private static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
    }

    /** The empty value a database column holds for a value of the other side's kind. */
    private static Object emptyLike(Object other) {
        if (other instanceof Number) {
            return 0L;
        }
        if (other instanceof Boolean) {
            return Boolean.FALSE;
        }
        if (other instanceof String) {
            return NUMBER.matcher((String) other).matches() ? (Object) 0L : "";
        }
        return null;
    }

    private static boolean equal(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            a = emptyLike(b);
        } else if (b == null) {
            b = emptyLike(a);
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBoolean(a) == toBoolean(b);
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : String.valueOf(a).equals(String.valueOf(b));
    }

    /** Numbers (and numeric strings against numbers) by value, dates by time, strings by text; null if not comparable. */
    private static Integer compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null) {
            a = emptyLike(b);
        }
        if (b == null) {
            b = emptyLike(a);
        }
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDateOrNull(a);
            Date db = toDateOrNull(b);
            return da == null || db == null ? null : da.compareTo(db);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        BigDecimal na = toNumberOrNull(a);
        BigDecimal nb = toNumberOrNull(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return null;
    }

    private static Date toDateOrNull(Object value) {
        try {
            return toDate(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static BigDecimal toNumberOrNull(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && NUMBER.matcher(((String) value).trim()).matches()) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    // ---------------------------------------------------------------- order by

    /** Sorts by "a asc, b desc" items; an item may be "x - y" (difference of numbers or dates). */
    private static void order(List<Match> matches, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        List<String> keys = new ArrayList<>();
        List<Boolean> descending = new ArrayList<>();
        for (String item : orderBy.split(",")) {
            String s = item.trim();
            if (s.isEmpty()) {
                continue;
            }
            boolean desc = false;
            String lower = s.toLowerCase();
            if (lower.endsWith(" desc")) {
                desc = true;
                s = s.substring(0, s.length() - 5).trim();
            } else if (lower.endsWith(" asc")) {
                s = s.substring(0, s.length() - 4).trim();
            }
            keys.add(s);
            descending.add(desc);
        }
        matches.sort((x, y) -> {
            for (int i = 0; i < keys.size(); i++) {
                int c = compareForOrder(orderValue(x, keys.get(i)), orderValue(y, keys.get(i)));
                if (c != 0) {
                    return descending.get(i) ? -c : c;
                }
            }
            return 0;
        });
    }

    private static Object orderValue(Match m, String key) {
        int minus = key.indexOf(" - ");
        if (minus > 0) {
            Object a = plain(first(m.row, key.substring(0, minus).trim(), m.binding));
            Object b = plain(first(m.row, key.substring(minus + 3).trim(), m.binding));
            if (a == null || b == null) {
                return null;
            }
            return BigDecimal.valueOf(toLong(a)).subtract(BigDecimal.valueOf(toLong(b)));
        }
        return plain(first(m.row, key, m.binding));
    }

    private static int compareForOrder(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = compare(a, b);
        return c != null ? c : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
