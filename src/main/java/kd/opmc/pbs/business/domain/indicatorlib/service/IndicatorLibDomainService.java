/*
 * Thin facade over IndicatorLibEntityService that creates a fresh instance per call.
 * queryOrgEntryById reads a library's id, orgbasedata and iscontainlower fields, and the other
 * methods pass their arguments straight through.
 */
package kd.opmc.pbs.business.domain.indicatorlib.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorLibEntityService;

public class IndicatorLibDomainService {
    public DynamicObject queryOrgEntryById(Long indicatorLibId) {
        IndicatorLibEntityService indicatorLibEntityService = new IndicatorLibEntityService();
        return indicatorLibEntityService.queryOneById("id,orgbasedata,iscontainlower", indicatorLibId);
    }

    public DynamicObject[] queryDefaultAreaFields() {
        IndicatorLibEntityService entityService = new IndicatorLibEntityService();
        return entityService.queryDefaultAreaFields();
    }

    /**
     * 根据ID集合查询已启用的指标库
     */
    public DynamicObject[] queryEnabledLibsByIds(Set<Long> libIds) {
        return new IndicatorLibEntityService().queryEnabledLibsByIds(libIds);
    }
}
