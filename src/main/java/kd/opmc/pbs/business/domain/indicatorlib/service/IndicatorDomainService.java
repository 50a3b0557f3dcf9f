/*
 * Delegates indicator type reassignment and the lookup of referenced library IDs to a new
 * IndicatorEntityService per call, adding no logic of its own.
 */
package kd.opmc.pbs.business.domain.indicatorlib.service;

import java.util.List;
import java.util.Set;

import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorEntityService;

/**
 * 指标领域服务
 */
public class IndicatorDomainService {

    public void batchUpdateIndctrType(List<Long> indicatorIds, Long indicatorTypeId) {
        new IndicatorEntityService().batchUpdateIndctrType(indicatorIds, indicatorTypeId);
    }

    public Set<Long> queryReferencedLibIds(Set<Long> permLibIds) {
        return new IndicatorEntityService().queryReferencedLibIds(permLibIds);
    }
}
