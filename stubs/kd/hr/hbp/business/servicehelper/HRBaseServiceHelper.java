/* Stand-in of the platform's HR entity data helper, for building and running the module here. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads and writes one entity in the store. query/queryOne/load* give full objects (copies of the
 * rows with references and entries; given a select list, only the selected properties and the id,
 * as MemoryDataStore.keepSelected says); queryOriginal* and
 * queryDataSet give flat rows keyed by the select items as written. Saves insert or update by id
 * and return the saved objects, their ids set.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    // ------------------------------------------------------------ new objects

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return new DynamicObject(MemoryDataStore.getType(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        return generateEmptyEntryDynamicObject(entityName, entryEntity);
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entityName, String entryEntity) {
        return new DynamicObject(MemoryDataStore.getType(entityName).getEntryType(entryEntity));
    }

    /** The parent's entry collection (made empty on first use), so rows added to it are saved with the parent. */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryEntity) {
        return parent.getDynamicObjectCollection(entryEntity);
    }

    /** A new object of the entity with the given id. */
    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        return generateDynamicObject(entityName, pk, selectProperties);
    }

    public DynamicObject generateDynamicObject(String entityName, Object pk, String selectProperties) {
        DynamicObject obj = generateEmptyDynamicObject(entityName);
        obj.set("id", pk);
        return obj;
    }

    /** A new object of the entity holding the selected fields of dobj (all fields when none are named). */
    public DynamicObject generateDynamicObject(DynamicObject dobj, String selectProperties) {
        return generateDynamicObject(entityName, dobj, selectProperties);
    }

    public DynamicObject generateDynamicObject(String entityName, DynamicObject dobj, String selectProperties) {
        DynamicObject obj = generateEmptyDynamicObject(entityName);
        List<String> fields = new ArrayList<>();
        if (selectProperties != null) {
            for (String field : selectProperties.split(",")) {
                if (!field.trim().isEmpty()) {
                    fields.add(field.trim());
                }
            }
        }
        if (fields.isEmpty()) {
            fields.addAll(dobj.getValueMap().keySet());
        }
        for (String field : fields) {
            obj.set(field, dobj.get(field));
        }
        return obj;
    }

    // ------------------------------------------------------------ writes

    public Object saveOne(DynamicObject dobj) {
        // Writes only to the in-memory store, unlike the platform helper, which persists to the
        // database.
        MemoryDataStore.save(entityName, dobj);
        return dobj;
    }

    public Object[] save(DynamicObject[] dobjs) {
        MemoryDataStore.save(entityName, dobjs);
        return dobjs.clone();
    }

    public Object[] save(DynamicObjectCollection dobjColl) {
        return save(dobjColl.toArray(new DynamicObject[0]));
    }

    public Object updateOne(DynamicObject dobj) {
        return saveOne(dobj);
    }

    public Object[] update(DynamicObject[] dobjs) {
        return save(dobjs);
    }

    public void updateDatas(DynamicObject[] dobjs) {
        save(dobjs);
    }

    public void updateDataOne(DynamicObject dobj) {
        saveOne(dobj);
    }

    public void deleteOne(Object pk) {
        delete(new Object[]{pk});
    }

    public void delete(Object[] pks) {
        MemoryDataStore.delete(entityName, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public int deleteByFilter(QFilter[] filters) {
        return MemoryDataStore.delete(entityName, filters);
    }

    // ------------------------------------------------------------ full loads

    public DynamicObject loadSingle(Object pk) {
        return loadSingle(entityName, pk);
    }

    public DynamicObject loadSingle(String entityName, Object pk) {
        return MemoryDataStore.loadById(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return loadDynamicObjectArray(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return MemoryDataStore.load(entityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(entityName, pks);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, Object[] pks) {
        return loadDynamicObjectArray(entityName, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(MemoryDataStore.load(entityName, filters, null, 1));
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return MemoryDataStore.load(entityName, selectProperties, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null, -1);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBys) {
        return query(null, filters, orderBys, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys) {
        return query(selectProperties, filters, orderBys, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys, int top) {
        return MemoryDataStore.load(entityName, selectProperties, filters, orderBys, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return MemoryDataStore.loadById(entityName, pk, selectProperties);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBys) {
        return first(MemoryDataStore.load(entityName, selectProperties, filters, orderBys, 1));
    }

    // ------------------------------------------------------------ flat queries

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter[]{new QFilter("id", "=", pk)}, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOriginalOne(selectFields, filters, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters, String orderBys) {
        return first(MemoryDataStore.queryFlat(entityName, selectFields, filters, orderBys, 1));
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBys) {
        return new DynamicObjectCollection(null, MemoryDataStore.queryFlat(entityName, selectFields, filters, orderBys, -1));
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBys) {
        return MemoryDataStore.queryFlat(entityName, selectFields, filters, orderBys, -1).toArray(new DynamicObject[0]);
    }

    /** Flat rows from start, at most limit of them (limit &lt;= 0: all). */
    public DataSet queryMultiEntityDataSet(String selectFields, QFilter[] filters, String orderBys, boolean isLimitCount,
                                           int start, int limit) {
        List<DynamicObject> rows = MemoryDataStore.queryFlat(entityName, selectFields, filters, orderBys, -1);
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
        return QueryServiceHelper.toDataSet(rows.subList(from, to));
    }

    public DataSet queryDataSet(String algoKey, String selectFields) {
        return queryDataSet(algoKey, selectFields, (QFilter[]) null, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, String orderBys) {
        return queryDataSet(algoKey, selectFields, (QFilter[]) null, orderBys);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBys) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBys);
    }

    // ------------------------------------------------------------ checks

    public boolean isExists(Object pk) {
        return MemoryDataStore.loadById(entityName, pk) != null;
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return MemoryDataStore.count(entityName, filters) > 0;
    }

    public int count(String entityName, QFilter[] filters) {
        return MemoryDataStore.count(entityName, filters);
    }

    private static DynamicObject first(List<DynamicObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
