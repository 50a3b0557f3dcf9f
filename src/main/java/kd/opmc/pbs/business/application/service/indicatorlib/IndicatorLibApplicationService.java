/*
 * Looks up an indicator library record by id by handing the id unchanged to a fresh
 * IndicatorLibDomainService on each call.
 */
package kd.opmc.pbs.business.application.service.indicatorlib;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorLibDomainService;

/**
 * <p>指标库service</p>
 */
public class IndicatorLibApplicationService {

    public DynamicObject queryOrgEntryById(Long indicatorLibId) {
        IndicatorLibDomainService indicatorLibDomainService = new IndicatorLibDomainService();
        return indicatorLibDomainService.queryOrgEntryById(indicatorLibId);
    }
}
