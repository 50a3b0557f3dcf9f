/*
 * Loads node-definition records of entity pbs_flowdefnode by id or by owning process definition
 * (defproc), and resolves a workflow's node list by going from the workflow to its first entry
 * row's flowdefproc, then to that process definition, then to its nodeentry rows. The batch
 * variant does the same for many workflows with one query for workflows and one for definitions,
 * joining the results in memory by id. All direct lookups go through one static helper.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 审批流节点定义实体服务类
 * 单据类型：节点定义（pbs_flowdefnode）
 */
public class FlowDefNodeEntityService extends BaseOpmcEntityService {

    /**
     * One helper bound to pbs_flowdefnode, shared by every instance of this service and returned
     * from getServiceHelper.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowdefnode");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据审批流节点定义id集合获取审批流节点定义
     *
     * @param ids 审批流节点定义id集合
     * @return 审批流节点定义dyn
     */
    public DynamicObject[] getFlowDefNode(List<Long> ids) {
        // Matches any of the given ids in one query; batchGetFlowDefNode builds the identical
        // filter.
        QFilter filter = new QFilter("id", QCP.in, ids);
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * List overload: returns the nodes of several process definitions mixed in one array, so
     * callers that need them per definition must read each node's defproc.
     */
    public DynamicObject[] getFlowDefNodeByDefProcId(List<Long> defProcIds){
        QFilter filter = new QFilter("defproc", QCP.in, defProcIds);
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据流程定义id获取审批流节点定义
     *
     * @param defProcId 流程定义id
     * @return 审批流节点定义dyn
     */
    public DynamicObject[] getFlowDefNodeByDefProcId(Long defProcId) {
        // Single-definition form uses an equals match on defproc rather than in.
        QFilter filter = new QFilter("defproc", QCP.equals, defProcId);
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 获取审批流节点定义DyN
     *
     * @param id 审批流节点定义id
     * @return 审批流节点定义dyn
     */
    public DynamicObject getFlowDefNode(Long id) {
        // The id filter matches at most one record, which loadDynamicObject returns.
        QFilter filter = new QFilter("id", QCP.equals, id);
        return HELPER.loadDynamicObject(new QFilter[]{filter});
    }

    /**
     * 批量获取审批流节点定义
     *
     * @param ids 审批流节点定义id集合
     * @return 审批流节点定义dyn数组
     */
    public DynamicObject[] batchGetFlowDefNode(List<Long> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }


    /**
     * 根据工作流实例id获取所有节点的定义列表
     * @param workflowId         工作流id
     * @return 节点定义列表
     */
    public DynamicObjectCollection getAllNodeDefByWorkflowId(Long workflowId) {
        // 获取审批流流程定义
        // 先获取审批流
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        // Precondition: workflowId must name an existing workflow with at least one entryentity
        // row, because the load result and the first row are dereferenced directly; only that
        // first row's flowdefproc is used.
        DynamicObject workflow = workFlowEntityService.loadSingle(workflowId);
        // 直接取第一个分录上的流程定义
        Long flowDefId = workflow.getDynamicObjectCollection("entryentity").get(0).getLong("flowdefproc");
        FlowDefProcEntityService flowDefProcEntityService = new FlowDefProcEntityService();
        // The definition is loaded in full so that its nodeentry rows are available.
        DynamicObject flowDef = flowDefProcEntityService.loadSingle(flowDefId);

        // The returned list is the process definition's own nodeentry rows, not pbs_flowdefnode
        // records.
        return flowDef.getDynamicObjectCollection("nodeentry");
    }

    /**
     * 根据工作流实例id批量获取所有节点的定义列表
     *
     * @param workflowIds 工作流实例id集合
     * @return Map<workflowId, DynamicObjectCollection>
     */
    public Map<Long, DynamicObjectCollection> batchGetAllNodeDefByWorkflowIds(Collection<Long> workflowIds) {
        // Null or empty input returns an immutable empty map without querying.
        if (workflowIds == null || workflowIds.isEmpty()) {
            return Collections.emptyMap();
        }
        
        // 批量查询工作流实例
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        QFilter wfFilter = new QFilter("id", QCP.in, workflowIds);
        // One query fetches every requested workflow.
        DynamicObject[] workflows = workFlowEntityService.loadDynamicObjectArray(new QFilter[]{wfFilter});
        
        // 构建 workflowId -> FlowDefProcId 的映射
        Map<Long, Long> workflowToDefProcMap = new HashMap<>(workflows.length);
        // The set removes duplicate definitions: workflows 1 and 2 both pointing at definition 9
        // give the map {1→9, 2→9} and the set {9}, so 9 is loaded once.
        Set<Long> allDefProcIds = new HashSet<>(workflows.length);
        for (DynamicObject workflow : workflows) {
            Long wfId = workflow.getLong("id");
            DynamicObjectCollection entryEntity = workflow.getDynamicObjectCollection("entryentity");
            // Workflows without entry rows get no mapping and so are absent from the result.
            if (entryEntity != null && !entryEntity.isEmpty()) {
                Long defProcId = entryEntity.get(0).getLong("flowdefproc");
                workflowToDefProcMap.put(wfId, defProcId);
                allDefProcIds.add(defProcId);
            }
        }
        
        // 批量查询流程定义
        FlowDefProcEntityService flowDefProcEntityService = new FlowDefProcEntityService();
        DynamicObject[] flowDefProcs = flowDefProcEntityService.getFlowDefProc(new ArrayList<>(allDefProcIds));
        
        // 构建 defProcId -> DynamicObject 的映射
        Map<Long, DynamicObject> defProcMap = Arrays.stream(flowDefProcs)
                .collect(Collectors.toMap(d -> d.getLong("id"), d -> d, (v1, v2) -> v2));
        
        // 构建结果：workflowId -> nodeentry
        Map<Long, DynamicObjectCollection> result = new HashMap<>(workflowToDefProcMap.size());
        for (Map.Entry<Long, Long> entry : workflowToDefProcMap.entrySet()) {
            Long wfId = entry.getKey();
            Long defProcId = entry.getValue();
            DynamicObject flowDef = defProcMap.get(defProcId);
            // Definitions that were not found are skipped, so the result can have fewer keys than
            // the ids passed in; workflows sharing a definition read their node list from the same
            // loaded object.
            if (flowDef != null) {
                result.put(wfId, flowDef.getDynamicObjectCollection("nodeentry"));
            }
        }
        
        return result;
    }


}
