/*
 * Domain service of time tags (pbs_timetag): reads the tags of a cycle type, or the one tag of a
 * cycle type with a given name, through a TimeTagEntityService created for each call.
 */
package kd.opmc.pbs.business.domain.timetag.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.domain.timetag.entityservice.TimeTagEntityService;

/**
 * 时间标签领域服务
 */
public class TimeTagDomainService {

    /**
     * 根据周期类型查询时间标签
     */
    public DynamicObject[] queryListByCycleType(Long cycleType) {
        QFilter filter = new QFilter("cycletype", "=", cycleType);
        return new TimeTagEntityService().loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据周期类型和名称查询时间标签; null when no tag of that cycle type has the name.
     */
    public DynamicObject queryListByCycleTypeNName(Long cycleType, String typeName) {
        QFilter filter = new QFilter("cycletype", "=", cycleType).and("name", "=", typeName);
        return new TimeTagEntityService().loadDynamicObject(new QFilter[]{filter});
    }
}
