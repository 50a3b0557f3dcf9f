/*
 * A thin domain-layer facade over WorkFlowEntityService for reading, saving and deleting workflow
 * records. Almost every method passes its arguments through unchanged and returns the entity
 * service's result as is, so the filtering and version rules live in that service. Only
 * loadWorkflows and getAllHisWorkFlowByBoids build their own query filters here. Each method
 * creates a new WorkFlowEntityService, so calls share no state and can be made in any order.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;

/**
 * The class has no fields, so sharing one instance or creating a new one for each use makes no
 * difference.
 */
public class WorkFlowDomainService {

    /**
     * List-based lookups hand the list straight through. How an empty or null list is treated is
     * decided by the entity service.
     */
    public DynamicObject[] getWorkflows(List<Long> flowIds) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflows(flowIds);
    }

    public DynamicObject[] getAllWorkflows(List<Long> flowIds) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getAllWorkflows(flowIds);
    }

    public DynamicObject[] getWorkflowsByVid(List<Long> vids) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflowsByVid(vids);
    }

    public DynamicObject[] getWorkflowsByVids(List<Long> vids) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflowsByVids(vids);
    }

    public DynamicObject[] getPublishFlows(List<Long> flowIds) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getPublishFlows(flowIds);
    }

    /**
     * Single-id lookups take a primitive long, so a caller holding a null Long fails on unboxing
     * before the service is ever reached.
     */
    public DynamicObject getWorkflow(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflow(flowId);
    }

    public DynamicObject getTempWorkflow(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getTempWorkflow(flowId);
    }

    public DynamicObject getCurrentWorkflow(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getCurrentWorkflow(flowId);
    }

    public DynamicObject getCurrentTempWorkflow(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getCurrentTempWorkflow(flowId);
    }

    public DynamicObject[] getCurrentTempWorkflows(List<Long> flowIds) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getCurrentTempWorkflows(flowIds);
    }

    public DynamicObject[] getCopyTempWorkflow(List<Long> flowIds) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getCopyTempWorkflow(flowIds);
    }

    /**
     * The new record comes from the entity service and is not saved here. Callers fill it in and
     * pass it to one of the save overloads.
     */
    public DynamicObject generateEmptyDynamicObject() {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.generateEmptyDynamicObject();
    }

    public void deleteBackupFlows(List<Long> flowIds) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        workFlowEntityService.deleteBackupFlows(flowIds);
    }

    public DynamicObject getWorkflowById(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflowById(flowId);
    }

    public DynamicObject getSaveOrEffWorkflows(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getSaveOrEffWorkflows(flowId);
    }

    /**
     * The single and collection overloads both call the entity service's save and return its
     * result unchanged, typed as Object and Object[] respectively.
     */
    public Object save(DynamicObject dynamicObject) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.save(dynamicObject);
    }

    public Object[] save(DynamicObjectCollection dynamicObjects) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.save(dynamicObjects);
    }

    public DynamicObject getWorkflowVersion(long flowId) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflowVersion(flowId);
    }

    /**
     * The flow type string is passed on exactly as given, and this class does not check its value.
     */
    public DynamicObject[] getWorkflowsByIdAndFlowType(List<Long> flowIds, String flowType) {
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.getWorkflowsByIdAndFlowType(flowIds, flowType);
    }

    /**
     * 获取工作流
     *
     * @param workflowIds 工作流id集合
     * @return 工作流数据集合
     */
    public DynamicObject[] loadWorkflows(Set<Long> workflowIds) {
        // Builds a single filter matching records whose id is in the given set. The records are
        // loaded through the entity service's generic array loader rather than a dedicated query
        // method.
        QFilter qFilter = new QFilter("id", "in", workflowIds);
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        return workFlowEntityService.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 查询单据所有历史工作流
     *
     * @param boids 单据id
     * @return 所有历史工作流
     */
    public DynamicObject[] getAllHisWorkFlowByBoids(List<Long> boids) {
        // A record must meet all three conditions: iscurrentversion equals "0", boid is one of the
        // given ids, and hisversion is not COPYTEMP.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "0")
                .and("boid", "in", boids)
                .and("hisversion", "!=", "COPYTEMP");
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        // Only the id and name fields are requested, so the returned records carry just those two
        // values.
        return workFlowEntityService.queryOriginalArray("id,name", new QFilter[]{qFilter});
    }
}
