/*
 * Queries time tags by cycle type, optionally narrowed by name, and leaves all filtering to a
 * TimeTagDomainService created anew for each call.
 */
package kd.opmc.pbs.business.application.service.timetag;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.timetag.service.TimeTagDomainService;

/**
 * <p>时间标签的applicationService</p>
 *
 */
public class TimeTagApplicationService {

    /**
     * 根据周期类型查询时间标签
     */
    public DynamicObject[] queryListByCycleType(Long cycleType) {
        TimeTagDomainService timeTagDomainService = new TimeTagDomainService();
        return timeTagDomainService.queryListByCycleType(cycleType);
    }

    /**
     * 根据周期类型和名称查询时间标签
     */
    public DynamicObject queryListByCycleTypeNName(Long cycleType, String typeName) {
        TimeTagDomainService timeTagDomainService = new TimeTagDomainService();
        return timeTagDomainService.queryListByCycleTypeNName(cycleType, typeName);
    }

}
