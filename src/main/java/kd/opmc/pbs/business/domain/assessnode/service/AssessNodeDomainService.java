/*
 * Delegates the enabled-node query to a new AssessNodeEntityService on each call and returns its
 * array unchanged.
 */
package kd.opmc.pbs.business.domain.assessnode.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.assessnode.entityservice.AssessNodeEntityService;

public class AssessNodeDomainService {

    public DynamicObject[] queryActivityNode() {
        AssessNodeEntityService assessNodeEntityService = new AssessNodeEntityService();
        return assessNodeEntityService.queryActivityNode();
    }
}
