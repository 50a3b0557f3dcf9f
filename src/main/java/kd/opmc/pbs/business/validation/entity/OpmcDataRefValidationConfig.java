/*
 * One reference check before delete: the referring entity, its properties that may hold the id,
 * optional status filters (property to value) and whether the check runs at all (true until set).
 */
package kd.opmc.pbs.business.validation.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据引用校验配置
 */
public class OpmcDataRefValidationConfig {

    private final String entityName;

    private final List<String> properties;

    private final Long propertyId;

    private final Map<String, String> statusMap = new HashMap<>(4);

    private boolean valid = true;

    public OpmcDataRefValidationConfig(String entityName, String property, Long propertyId) {
        this.entityName = entityName;
        this.properties = new ArrayList<>(4);
        if (null != property) {
            this.properties.add(property);
        }
        this.propertyId = propertyId;
    }

    public OpmcDataRefValidationConfig(String entityName, List<String> properties, Long propertyId) {
        this.entityName = entityName;
        this.properties = null == properties ? new ArrayList<>(4) : new ArrayList<>(properties);
        this.propertyId = propertyId;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<String> getProperties() {
        return properties;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
