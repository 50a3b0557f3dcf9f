/*
 * Exposes a fixed set of ORM operations (creating empty objects and entries, loading, querying,
 * counting, checking existence, saving, updating and deleting) by forwarding every call unchanged
 * to the HRBaseServiceHelper that a subclass supplies through getServiceHelper(). No state is kept
 * here, and every method fetches the helper again on each call. Results, defaults and the bound
 * entity therefore come entirely from whichever helper the subclass returns. Overloads that take
 * an entityName pass it to the helper explicitly, while the others rely on the entity the helper
 * was built for.
 */
package kd.opmc.pbs.business.domain;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkService;

/**
 * <p>
 * 类描述：Entity级服务帮助类，提供基础服务方法，如实体的增删改查，集合操作等。<br>
 */
@SdkService(name = "绩效领域ORM实体服务帮助类")
public abstract class BaseOpmcEntityService {

    /**
     * Called once for every public method call and never cached, so a subclass may return a shared
     * instance or a new one each time. It must not return null, because each method dereferences
     * the result directly.
     */
    protected abstract HRBaseServiceHelper getServiceHelper();

    /**
     * Unlike the two-argument form below, this names only the entry, so the parent entity is
     * whichever one the helper is bound to.
     */
    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        return getServiceHelper().generateEmptyEntryDynamicObject(entryEntity);
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entityName, String entryEntity) {
        return getServiceHelper().generateEmptyEntryDynamicObject(entityName, entryEntity);
    }

    /**
     * Takes the parent object dy and the entry key, and returns the collection the helper builds
     * for that pair.
     */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject dy, String entryEntity) {
        return getServiceHelper().generateEmptyEntryCollection(dy, entryEntity);
    }

    /**
     * With no arguments, the new object's entity is the helper's own; the overload below names the
     * entity instead.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return getServiceHelper().generateEmptyDynamicObject();
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return getServiceHelper().generateEmptyDynamicObject(entityName);
    }

    /**
     * The selectProperties string is handed on as is, so its field-list format is whatever the
     * helper accepts.
     */
    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        return getServiceHelper().generateDynamicObject(pk, selectProperties);
    }

    public DynamicObject generateDynamicObject(DynamicObject dobj, String selectProperties) {
        return getServiceHelper().generateDynamicObject(dobj, selectProperties);
    }

    public DynamicObject generateDynamicObject(String entityName, DynamicObject dobj, String selectProperties) {
        return getServiceHelper().generateDynamicObject(entityName, dobj, selectProperties);
    }

    public DynamicObject generateDynamicObject(String entityName, Object pk, String selectProperties) {
        return getServiceHelper().generateDynamicObject(entityName, pk, selectProperties);
    }

    /**
     * Writes pass straight through with no checks here: updateOne and update return the helper's
     * result, while updateDatas and updateDataOne return nothing.
     */
    public Object updateOne(DynamicObject dobj) {
        return getServiceHelper().updateOne(dobj);
    }

    public Object[] update(DynamicObject[] dobjs) {
        return getServiceHelper().update(dobjs);
    }

    public void updateDatas(DynamicObject[] dobjs) {
        getServiceHelper().updateDatas(dobjs);
    }

    public void updateDataOne(DynamicObject dobj) {
        getServiceHelper().updateDataOne(dobj);
    }

    /**
     * The queryOne overloads differ only in which of field list, primary key, single filter,
     * filter array and order string they forward.
     */
    public DynamicObject queryOne(Object pk) {
        return getServiceHelper().queryOne(pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return getServiceHelper().queryOne(selectProperties, pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return getServiceHelper().queryOne(selectProperties, filter);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return getServiceHelper().queryOne(filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return getServiceHelper().queryOne(selectProperties, filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String order) {
        return getServiceHelper().queryOne(selectProperties, filters, order);
    }

    /**
     * The queryOriginal family mirrors queryOne but forwards to the helper's queryOriginal
     * methods, returning one object, a collection or an array.
     */
    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return getServiceHelper().queryOriginalOne(selectProperties, pk);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter filter) {
        return getServiceHelper().queryOriginalOne(selectProperties, filter);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return getServiceHelper().queryOriginalOne(selectFields, filters);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters, String orderBys) {
        return getServiceHelper().queryOriginalOne(selectFields, filters, orderBys);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return getServiceHelper().queryOriginalCollection(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return getServiceHelper().queryOriginalArray(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBys) {
        return getServiceHelper().queryOriginalArray(selectFields, filters, orderBys);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBys) {
        return getServiceHelper().queryOriginalCollection(selectFields, filters, orderBys);
    }

    /**
     * Only the filter array is passed, so the fields returned are the helper's default selection.
     */
    public DynamicObject[] query(QFilter[] filters) {
        return getServiceHelper().query(filters);
    }

    /**
     * Marked SdkDeprecated; the three-argument query below takes both a field list and an order
     * string.
     */
    @SdkDeprecated
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return getServiceHelper().query(selectProperties, filters);
    }

    @SdkDeprecated
    public DynamicObject[] query(QFilter[] filters, String orderBys) {
        return getServiceHelper().query(filters, orderBys);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys) {
        return getServiceHelper().query(selectProperties, filters, orderBys);
    }

    /**
     * top is forwarded unchanged, so any limit on the row count is applied by the helper.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderby, int top) {
        return getServiceHelper().query(selectProperties, filters, orderby, top);
    }

    /**
     * isLimitCount, start and limit are forwarded unchanged; this class adds no paging logic of
     * its own.
     */
    public DataSet queryMultiEntityDataSet(String selectFields, QFilter[] filters, String orderBys, boolean isLimitCount,
                                           int start, int limit) {
        return getServiceHelper().queryMultiEntityDataSet(selectFields, filters, orderBys, isLimitCount, start, limit);
    }

    /**
     * Each queryDataSet overload passes algoKey through, and the returned DataSet comes straight
     * from the helper.
     */
    public DataSet queryDataSet(String algoKey, String selectFields) {
        return getServiceHelper().queryDataSet(algoKey, selectFields);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, String orderBys) {
        return getServiceHelper().queryDataSet(algoKey, selectFields, orderBys);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return getServiceHelper().queryDataSet(algoKey, selectFields, filters);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBys) {
        return getServiceHelper().queryDataSet(algoKey, selectFields, filters, orderBys);
    }

    /**
     * Existence checks by key, single filter or filter array all forward directly and return the
     * helper's boolean.
     */
    public boolean isExists(Object pk) {
        return getServiceHelper().isExists(pk);
    }

    public boolean isExists(QFilter filter) {
        return getServiceHelper().isExists(filter);
    }

    public boolean isExists(QFilter[] filters) {
        return getServiceHelper().isExists(filters);
    }

    /**
     * Deletion by key or by key array returns nothing, so a caller cannot learn the number of
     * removed rows here; deleteByFilter below returns the helper's int instead.
     */
    public void deleteOne(Object pk) {
        getServiceHelper().deleteOne(pk);
    }

    public void delete(Object[] pks) {
        getServiceHelper().delete(pks);
    }

    /**
     * Marked SdkDeprecated; returns the helper's int result.
     */
    @SdkDeprecated
    public int deleteByFilter(QFilter[] filters) {
        return getServiceHelper().deleteByFilter(filters);
    }

    /**
     * saveOne and both save overloads return the helper's result for the object or objects passed
     * in.
     */
    public Object saveOne(DynamicObject dobj) {
        return getServiceHelper().saveOne(dobj);
    }

    public Object[] save(DynamicObject[] dobjs) {
        return getServiceHelper().save(dobjs);
    }

    public Object[] save(DynamicObjectCollection dobjColl) {
        return getServiceHelper().save(dobjColl);
    }

    /**
     * Takes an explicit entityName, so the count can target an entity other than the helper's own.
     */
    public int count(String entityName, QFilter[] filters) {
        return getServiceHelper().count(entityName, filters);
    }

    /**
     * 基于所传入的查询条件，返回数据包对象数组。
     *
     * @param filters 查询条件
     * @return 对象数组
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return getServiceHelper().loadDynamicObjectArray(filters);
    }

    /**
     * Same load as above, but for the named entity rather than the helper's own.
     */
    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return getServiceHelper().loadDynamicObjectArray(entityName, filters);
    }

    /**
     * 基于所传入的查询条件，返回数据包对象。
     *
     * @param filter 查询条件
     * @return 对象
     */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return getServiceHelper().loadDynamicObject(filter);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return getServiceHelper().loadDynamicObject(filters);
    }

    /**
     * 基于所传入的主键，返回数据包对象。
     *
     * @param pk 主键
     * @return 对象
     */
    public DynamicObject loadSingle(Object pk) {
        return getServiceHelper().loadSingle(pk);
    }

    public DynamicObject loadSingle(String entityName, Object pk) {
        return getServiceHelper().loadSingle(entityName, pk);
    }

    /**
     * Marked SdkDeprecated; the overload below takes the entity name alongside the keys.
     */
    @SdkDeprecated
    public DynamicObject[] loadDynamicObjectArray(Object[] pkArray) {
        return getServiceHelper().loadDynamicObjectArray(pkArray);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, Object[] pkArray) {
        return getServiceHelper().loadDynamicObjectArray(entityName, pkArray);
    }

}
