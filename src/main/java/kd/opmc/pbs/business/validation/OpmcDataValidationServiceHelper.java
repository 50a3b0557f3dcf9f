/*
 * Answers whether any record of an entity references a given id through one or more fields,
 * optionally restricted by status values. All overloads funnel into the multi-field-with-status
 * method. That method ORs "field = id" across the fields, optionally ANDs an OR of "status =
 * value" conditions, and asks HRBaseServiceHelper.isExists. The class also loads the active
 * validation configs for an entity, grouped by referenced entity, which feed these checks.
 */
package kd.opmc.pbs.business.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 数据校验服务类
 *
 */
public class OpmcDataValidationServiceHelper {

    /**
     * 查询数据是否存在(单字段)
     *
     * @param entityName       被校验对象标识
     * @param referencedProp   被关联字段名称
     * @param referencedPropId 被关联id
     */
    public static boolean queryDataExistence(String entityName, String referencedProp, Long referencedPropId) {
        return queryDataExistence(entityName, Collections.singletonList(referencedProp), referencedPropId);
    }

    /**
     * 查询数据是否存在(多字段)
     *
     * @param entityName        被校验对象标识
     * @param referencedProps   被关联字段集合
     * @param referencedPropsId 被关联字段id
     * @return true，存在关联业务性数据 false,无关联业务数据
     */
    public static boolean queryDataExistence(String entityName, List<String> referencedProps, Long referencedPropsId) {
        return queryDataExistenceWithStatus(entityName, referencedProps, referencedPropsId, null);
    }

    /**
     * 查询带状态数据是否存在(单字段)
     *
     * @param entityName       被校验对象标识
     * @param referencedProp   被关联字段名称
     * @param referencedPropId 被关联id
     * @param statusProp       状态属性名称
     * @param statusValue      状态属性值
     */
    public static boolean queryDataExistenceWithStatus(String entityName, String referencedProp, Long referencedPropId, String statusProp, String statusValue) {
        Map<String, String> statusPropMap = new HashMap<>(1);
        // The single status pair is wrapped in a one-entry map so the shared implementation can be
        // reused.
        statusPropMap.put(statusProp, statusValue);
        return queryDataExistenceWithStatus(entityName, Collections.singletonList(referencedProp), referencedPropId, statusPropMap);
    }

    /**
     * 查询带状态数据是否存在(单字段)
     *
     * @param entityName       被校验对象标识
     * @param referencedProp   被关联字段名称
     * @param referencedPropId 被关联id
     * @param statusPropMap    状态属性集合
     */
    public static boolean queryDataExistenceWithStatus(String entityName, String referencedProp, Long referencedPropId, Map<String, String> statusPropMap) {
        return queryDataExistenceWithStatus(entityName, Collections.singletonList(referencedProp), referencedPropId, statusPropMap);
    }

    /**
     * 查询带状态数据是否存在(多字段)
     *
     * @param entityName        被校验对象标识
     * @param referencedProps   被关联字段集合
     * @param referencedPropsId 被关联字段id
     * @param statusPropMap     状态属性集合
     */
    public static boolean queryDataExistenceWithStatus(String entityName, List<String> referencedProps, Long referencedPropsId, Map<String, String> statusPropMap) {
        // An empty or null field list means nothing to match, so the method returns false without
        // querying.
        if (referencedProps == null || referencedProps.isEmpty()) {
            return false;
        }
        QFilter propsQFilter = null;
        // Example: fields [a, b] and id 7 give the filter (a = 7 OR b = 7).
        for (String property : referencedProps) {
            if (propsQFilter == null) {
                propsQFilter = new QFilter(property, "=", referencedPropsId);
                continue;
            }
            propsQFilter.or(property, "=", referencedPropsId);
        }
        // 判断是否需要添加状态过滤条件
        if (statusPropMap == null || statusPropMap.isEmpty()) {
            return new HRBaseServiceHelper(entityName).isExists(propsQFilter);
        }
        QFilter statusQFilter = null;
        // Example: status map {status: C, enable: 1} gives (status = C OR enable = 1), and the
        // final query is (a = 7 OR b = 7) AND (status = C OR enable = 1). A match on any one
        // status pair is enough.
        for (Map.Entry<String, String> entry : statusPropMap.entrySet()) {
            String statusName = entry.getKey();
            String statusValue = entry.getValue();
            if (statusQFilter == null) {
                statusQFilter = new QFilter(statusName, "=", statusValue);
                continue;
            }
            statusQFilter.or(statusName, "=", statusValue);
        }
        if (propsQFilter == null) {
            return false;
        }
        QFilter qFilter = propsQFilter.and(statusQFilter);
        return new HRBaseServiceHelper(entityName).isExists(qFilter);
    }

    /**
     * 获取被校验对象的数据引用校验配置信息
     *
     * @param objectEntity 被校验对象标识
     * @return 键为关联entity,值为被关联实体的配置集合
     */
    public static Map<String, List<DynamicObject>> getDataRefValidationCfgMap(String objectEntity) {
        // 配置实体不存在时返回空结果
        boolean tableExist = QueryServiceHelper.exists("bos_entityinfo", "pbs_datarefvalidcfg");
        // If the config entity is not registered in bos_entityinfo, an empty mutable map is
        // returned, so callers see "no configs" instead of a query error.
        if (!tableExist) {
            return new HashMap<>(1);
        }
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("pbs_datarefvalidcfg");
        QFilter qFilter1 = new QFilter("entity", "=", objectEntity);
        QFilter qFilter2 = new QFilter("isvalid", "=", Boolean.TRUE);
        // Only config rows for this entity that have isvalid set to true are loaded.
        DynamicObject[] dynamicObjects = configHelper.loadDynamicObjectArray(new QFilter[]{qFilter1, qFilter2});
        // The LinkedHashMap keeps referenced entities in the order they are first seen among the
        // loaded rows. Rows sharing a refentity are collected into one list in load order.
        Map<String, List<DynamicObject>> resultMap = new LinkedHashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String refEntity = dynamicObject.getString("refentity");
            List<DynamicObject> refEntityList = resultMap.getOrDefault(refEntity, new ArrayList<>(4));
            refEntityList.add(dynamicObject);
            resultMap.put(refEntity, refEntityList);
        }
        return resultMap;
    }

}
