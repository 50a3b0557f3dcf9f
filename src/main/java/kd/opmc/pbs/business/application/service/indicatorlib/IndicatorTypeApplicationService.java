/*
 * Looks up an indicator type record by id by handing the id unchanged to a fresh
 * IndicatorTypeDomainService on each call.
 */
package kd.opmc.pbs.business.application.service.indicatorlib;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorTypeDomainService;

/**
 * <p>指标类别service</p>
 */
public class IndicatorTypeApplicationService {

    public DynamicObject queryOrgEntryById(Long indecatorTypeId) {
        IndicatorTypeDomainService indicatorTypeDomainService = new IndicatorTypeDomainService();
        return indicatorTypeDomainService.queryOrgEntryById(indecatorTypeId);
    }
}
