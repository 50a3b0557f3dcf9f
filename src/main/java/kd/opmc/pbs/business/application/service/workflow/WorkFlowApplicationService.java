/*
 * Application entry point for saving workflow records (pbs_workflow): forwards to a new
 * WorkFlowDomainService and returns the saved objects as the domain layer gives them.
 */
package kd.opmc.pbs.business.application.service.workflow;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.opmc.pbs.business.domain.workflow.service.WorkFlowDomainService;

public class WorkFlowApplicationService {

    /**
     * Saves the workflows and returns the saved objects, each readable by id and number.
     */
    public Object[] save(DynamicObjectCollection workflows) {
        WorkFlowDomainService workFlowDomainService = new WorkFlowDomainService();
        return workFlowDomainService.save(workflows);
    }
}
