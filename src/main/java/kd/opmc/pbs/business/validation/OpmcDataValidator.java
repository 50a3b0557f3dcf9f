/*
 * Fluent wrapper around OpmcDataRefValidationConfig. The build methods create the config from
 * entity, fields and id, and the add and set methods mutate that config and return this, so calls
 * can be chained. validateDataReference then runs either the plain or the status-filtered
 * existence query from OpmcDataValidationServiceHelper.
 */
package kd.opmc.pbs.business.validation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.validation.entity.OpmcDataRefValidationConfig;

/**
 * @Description 数据验证操作类
 *
 */
public class OpmcDataValidator {

    /**
     * The config is held by reference, so every add or set call changes this object, and also any
     * other holder of the same config.
     */
    private final OpmcDataRefValidationConfig config;

    public OpmcDataValidator(OpmcDataRefValidationConfig config) {
        this.config = config;
    }

    public static OpmcDataValidator build(String referencedEntity, String referencedProp, Long referencedPropId) {
        return new OpmcDataValidator(new OpmcDataRefValidationConfig(referencedEntity, referencedProp, referencedPropId));
    }

    public static OpmcDataValidator build(String referencedEntity, List<String> referencedProps, Long referencedPropId) {
        return new OpmcDataValidator(new OpmcDataRefValidationConfig(referencedEntity, referencedProps, referencedPropId));
    }

    public OpmcDataValidator addProperty(String referencedProp) {
        // Duplicate properties are not filtered out; they only repeat a condition in the OR
        // filter.
        config.getProperties().add(referencedProp);
        return this;
    }

    public OpmcDataValidator addProperties(String... referencedProp) {
        config.getProperties().addAll(Arrays.asList(referencedProp));
        return this;
    }

    public OpmcDataValidator addProperties(List<String> referencedProp) {
        config.getProperties().addAll(referencedProp);
        return this;
    }

    public OpmcDataValidator addStatus(String statusProp, String statusValue) {
        // Adding an existing status property replaces its value, so only one value per property is
        // ever checked.
        config.getStatusMap().put(statusProp, statusValue);
        return this;
    }

    public OpmcDataValidator addStatus(Map<String, String> statusProps) {
        config.getStatusMap().putAll(statusProps);
        return this;
    }

    public OpmcDataValidator setValid(boolean valid) {
        config.setValid(valid);
        return this;
    }

    /**
     * Returns false without querying when the config is marked invalid, the id is null or
     * non-positive, or there are no properties. A false result therefore means either "no
     * referencing data" or "not checked".
     */
    public boolean validateDataReference() {
        if (!config.getValid()) {
            return false;
        }
        List<String> properties = config.getProperties();
        Map<String, String> statusProps = config.getStatusMap();
        Long referencedPropId = config.getPropertyId();
        String entityName = config.getEntityName();
        if (referencedPropId == null || referencedPropId <= 0 || properties.isEmpty()) {
            return false;
        }
        // 判断是否需要添加状态过滤条件
        if (statusProps == null || statusProps.isEmpty()) {
            return OpmcDataValidationServiceHelper.queryDataExistence(entityName, properties, referencedPropId);
        } else {
            return OpmcDataValidationServiceHelper.queryDataExistenceWithStatus(entityName, properties, referencedPropId, statusProps);
        }
    }

}
