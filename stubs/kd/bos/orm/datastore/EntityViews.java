/* Stand-in of the platform's entity views (entry rows seen as entities), for building and running the module here. */
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * The platform keeps some records once and shows them under two entity names:
 * <ul>
 * <li>a node definition pbs_flowdefnode is a nodeentry row of its process definition
 * pbs_flowdefproc (parent field defproc; its entryseq is the row's seq);</li>
 * <li>a role definition pbs_flowdefrole is a roleentry row of its node definition (parent field
 * defnode; its multi-basedata roleuser, rows of fbasedataid, is the row's roleuserentry, rows of
 * roleuser);</li>
 * <li>pbs_flowdefproc_new is pbs_flowdefproc read without its entries.</li>
 * </ul>
 * The store keeps a table per name, so after a save or before a delete on one side the other side
 * is brought in step here, under the store's lock.
 */
final class EntityViews {

    private static final class View {
        final String entity;
        final String parent;
        final String entry;
        final String parentField;
        /** field of the view entity, field of the entry row */
        final String[] rename;
        /** collection of the view entity, its row field, sub-entry of the entry row, its row field */
        final String[] rows;

        View(String entity, String parent, String entry, String parentField, String[] rename, String[] rows) {
            this.entity = entity;
            this.parent = parent;
            this.entry = entry;
            this.parentField = parentField;
            this.rename = rename;
            this.rows = rows;
        }
    }

    private static final List<View> VIEWS = Arrays.asList(
            new View("pbs_flowdefnode", "pbs_flowdefproc", "nodeentry", "defproc", new String[]{"entryseq", "seq"}, null),
            new View("pbs_flowdefrole", "pbs_flowdefnode", "roleentry", "defnode", null,
                    new String[]{"roleuser", "fbasedataid", "roleuserentry", "roleuser"}));

    private static final String[] HEADER_ALIAS = {"pbs_flowdefproc", "pbs_flowdefproc_new"};

    private static final ThreadLocal<Boolean> SYNCING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private EntityViews() {
    }

    /** After objects of the entity were saved: their copies under the other name follow. */
    static void afterSave(String entity, DynamicObject[] objs) {
        if (SYNCING.get()) {
            return;
        }
        SYNCING.set(Boolean.TRUE);
        try {
            for (DynamicObject obj : objs) {
                if (obj == null) {
                    continue;
                }
                DynamicObject saved = MemoryDataStore.loadById(entity, obj.getPkValue());
                if (saved == null) {
                    continue;
                }
                for (View view : VIEWS) {
                    if (view.entity.equals(entity)) {
                        toParentRow(view, saved);
                    }
                    // Only an entry that the saved object carried replaced the stored one.
                    if (view.parent.equals(entity) && obj.getValueMap().containsKey(view.entry)) {
                        toViewRecords(view, saved);
                    }
                }
                if (HEADER_ALIAS[0].equals(entity)) {
                    DynamicObject header = new DynamicObject(MemoryDataStore.getType(HEADER_ALIAS[1]));
                    for (Map.Entry<String, Object> e : saved.getValueMap().entrySet()) {
                        if (!(e.getValue() instanceof DynamicObjectCollection)) {
                            header.getValueMap().put(e.getKey(), e.getValue());
                        }
                    }
                    MemoryDataStore.save(HEADER_ALIAS[1], header);
                }
            }
        } finally {
            SYNCING.set(Boolean.FALSE);
        }
    }

    /** Before rows of the entity are deleted: their copies and the records seen as their rows go too. */
    static void beforeDelete(String entity, QFilter[] filters) {
        boolean outer = !SYNCING.get();
        List<Object> ids = new ArrayList<>();
        boolean involved = HEADER_ALIAS[0].equals(entity);
        for (View view : VIEWS) {
            involved |= view.entity.equals(entity) || view.parent.equals(entity);
        }
        if (!involved) {
            return;
        }
        List<DynamicObject> gone = MemoryDataStore.load(entity, filters, null, 0);
        gone.forEach(row -> ids.add(row.getPkValue()));
        if (ids.isEmpty()) {
            return;
        }
        SYNCING.set(Boolean.TRUE);
        try {
            for (View view : VIEWS) {
                if (view.parent.equals(entity)) {
                    MemoryDataStore.delete(view.entity, new QFilter[]{new QFilter(view.parentField, "in", ids)});
                }
                if (view.entity.equals(entity) && outer) {
                    for (DynamicObject row : gone) {
                        DynamicObject parent = MemoryDataStore.loadById(view.parent, MemoryDataStore.normalizeId(row.getValueMap().get(view.parentField)));
                        if (parent != null && parent.getDynamicObjectCollection(view.entry).removeIf(r -> row.getPkValue().equals(r.getPkValue()))) {
                            MemoryDataStore.save(view.parent, parent);
                        }
                    }
                }
            }
            if (HEADER_ALIAS[0].equals(entity)) {
                MemoryDataStore.delete(HEADER_ALIAS[1], new QFilter[]{new QFilter("id", "in", ids)});
            }
        } finally {
            SYNCING.set(!outer);
        }
    }

    private static void toParentRow(View view, DynamicObject record) {
        DynamicObject parent = MemoryDataStore.loadById(view.parent, MemoryDataStore.normalizeId(record.getValueMap().get(view.parentField)));
        if (parent == null) {
            return;
        }
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(view.entry);
        DynamicObject row = null;
        for (DynamicObject r : rows) {
            if (record.getPkValue().equals(r.getPkValue())) {
                row = r;
            }
        }
        if (row == null) {
            row = rows.addNew();
        }
        copy(record, row, view.rename, view.rows, Collections.singletonList(view.parentField), view.entity);
        MemoryDataStore.save(view.parent, parent);
    }

    private static void toViewRecords(View view, DynamicObject parent) {
        String[] rename = view.rename == null ? null : new String[]{view.rename[1], view.rename[0]};
        String[] rows = view.rows == null ? null : new String[]{view.rows[2], view.rows[3], view.rows[0], view.rows[1]};
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : parent.getDynamicObjectCollection(view.entry)) {
            DynamicObject record = MemoryDataStore.loadById(view.entity, row.getPkValue());
            if (record == null) {
                record = new DynamicObject(MemoryDataStore.getType(view.entity));
            }
            copy(row, record, rename, rows, Collections.emptyList(), null);
            record.getValueMap().put(view.parentField, new MemoryDataStore.Ref(view.parent, parent.getPkValue()));
            MemoryDataStore.save(view.entity, record);
            ids.add(record.getPkValue());
        }
        QFilter stale = new QFilter(view.parentField, "=", parent.getPkValue());
        if (!ids.isEmpty()) {
            stale.and("id", "not in", ids);
        }
        MemoryDataStore.delete(view.entity, new QFilter[]{stale});
    }

    /** Copies the fields of from onto to, renamed and with one collection re-shaped; skip names fields left out. */
    private static void copy(DynamicObject from, DynamicObject to, String[] rename, String[] rows, List<String> skip, String fromEntity) {
        for (Map.Entry<String, Object> e : from.getValueMap().entrySet()) {
            String key = e.getKey();
            if (skip.contains(key) || isViewEntry(fromEntity, key)) {
                continue;
            }
            if (rows != null && rows[0].equals(key)) {
                DynamicObjectCollection target = to.getDynamicObjectCollection(rows[2]);
                target.clear();
                for (DynamicObject r : (DynamicObjectCollection) e.getValue()) {
                    target.addNew().set(rows[3], r.getValueMap().get(rows[1]));
                }
                continue;
            }
            to.getValueMap().put(rename != null && rename[0].equals(key) ? rename[1] : key, e.getValue());
        }
    }

    /** An entry of the entity whose rows are seen as records of another entity. */
    private static boolean isViewEntry(String entity, String key) {
        for (View view : VIEWS) {
            if (view.parent.equals(entity) && view.entry.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
