/*
 * Obtains its instance through ServiceFactory and loads a rule object by id through a new
 * NordisRuleDomainService on every query.
 */
package kd.opmc.pbs.business.application.service.nordisrule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.nordisrule.service.NordisRuleDomainService;

public class NordisRuleApplicationService {
    public static NordisRuleApplicationService getInstance() {
        return ServiceFactory.getService(NordisRuleApplicationService.class);
    }

    public DynamicObject queryRule(Long id){
        return new NordisRuleDomainService().loadDynamicObject(id);
    }
}
