/*
 * Loads one pbs_nordisrule record by id through NordisRuleEntityService.
 */
package kd.opmc.pbs.business.domain.nordisrule.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.nordisrule.entityservice.NordisRuleEntityService;

public class NordisRuleDomainService {

    public static NordisRuleDomainService getInstance() {
        return ServiceFactory.getService(NordisRuleDomainService.class);
    }

    /**
     * 根据Id查询
     * @param id id
     */
    public DynamicObject loadDynamicObject(Long id){
        QFilter filter = new QFilter("id", "=", id);
        // Builds an id equality filter and passes it to a newly created entity service; what comes
        // back for an unknown id depends on the inherited loader.
        return new NordisRuleEntityService().loadDynamicObject(new QFilter[]{filter});
    }
}
