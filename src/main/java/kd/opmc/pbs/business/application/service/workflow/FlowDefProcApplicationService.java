/*
 * Gives a single entry point for workflow definitions and their nodes, covering saving,
 * validating, building empty objects, reading and resolving users. Every method creates its own
 * FlowDefProcDomainService and forwards its arguments unchanged, so no state is shared between
 * calls. Any required order of calls, such as saving definitions before initializing their nodes,
 * is left to the caller and the domain layer.
 */
package kd.opmc.pbs.business.application.service.workflow;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.opmc.pbs.business.domain.workflow.model.CheckFlowBo;
import kd.opmc.pbs.business.domain.workflow.service.FlowDefProcDomainService;
import kd.opmc.pbs.business.model.FlowDefProcBo;
import kd.opmc.pbs.business.model.FlowDefProcItemBo;

public class FlowDefProcApplicationService {

    /**
     * Returns the list of Long ids that the domain service produces for the saved items.
     */
    public List<Long> saveFlowDefProc(List<FlowDefProcItemBo> flowDefProcItems){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        return flowDefProcDomainService.saveFlowDefProc(flowDefProcItems);
    }

    /**
     * The result is whatever boolean the domain service gives for the whole set of workflows, the
     * single workflow and the check objects; this layer adds no checks of its own.
     */
    public boolean validatorFlowData(DynamicObject[] workflows, DynamicObject workflow , List<CheckFlowBo> checkFlowBos){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        return flowDefProcDomainService.validatorFlowData(workflows,workflow,checkFlowBos);
    }

    /**
     * Takes the definitions, their items and a list of procedure ids together; nothing is
     * returned, so any result shows only in the data the domain service changes.
     */
    public void initFlowNode(List<FlowDefProcBo> flowDefProcs, List<FlowDefProcItemBo> flowDefProcItems, List<Long> procIds){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        flowDefProcDomainService.initFlowNode(flowDefProcs,flowDefProcItems,procIds);
    }

    /**
     * Reads definitions by procedure id without their entry rows, as the method name states.
     */
    public DynamicObject[] getFlowDefProcWithoutEntry(List<Long> procIds){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
       return flowDefProcDomainService.getFlowDefProcWithoutEntry(procIds);
    }

    /**
     * Each call returns a new empty definition object to fill before it is passed to
     * saveProcAndNode.
     */
    public DynamicObject generateDefProcEmptyDynamicObject(){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        return flowDefProcDomainService.generateDefProcEmptyDynamicObject();
    }

    public DynamicObject generateDefNodeEmptyDynamicObject(){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        return flowDefProcDomainService.generateDefNodeEmptyDynamicObject();
    }

    /**
     * Groups node objects in a map keyed by Long for the given definition ids; the key meaning and
     * the handling of empty input are left to the domain service.
     */
    public Map<Long,List<DynamicObject>> getFlowDefNode(List<Long> defIds){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        return flowDefProcDomainService.getFlowDefNode(defIds);
    }

    /**
     * Saves both collections in a single domain call, so definitions and nodes are written
     * together rather than through two separate requests.
     */
    public void saveProcAndNode(DynamicObjectCollection newFlowDefs, DynamicObjectCollection newNodes){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        flowDefProcDomainService.saveProcAndNode(newFlowDefs,newNodes);
    }

    /**
     * Maps employee ids to user ids; employees with no matching user depend on the domain
     * service's handling.
     */
    public Map<Long,Long> getUserIdsByEmployeeIds(List<Long> employeeIds){
        FlowDefProcDomainService flowDefProcDomainService = new FlowDefProcDomainService();
        return flowDefProcDomainService.getUserIdsByEmployeeIds(employeeIds);
    }
}
