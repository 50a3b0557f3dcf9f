/*
 * Domain service of workflow definitions: a process definition (pbs_flowdefproc), its node
 * definitions (pbs_flowdefnode, each with its roleentry rows, seen as pbs_flowdefrole records) and
 * the workflows (pbs_workflow) whose entry rows list the definitions. It saves definitions with
 * their nodes from FlowDefProcItemBo items, gives saved definitions their default nodes and roles,
 * checks a workflow before it is saved, and reads definitions, nodes and workflows back.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefProcWithoutEntryEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;
import kd.opmc.pbs.business.domain.workflow.model.CheckFlowBo;
import kd.opmc.pbs.business.domain.workflow.model.FlowDefNodeBo;
import kd.opmc.pbs.business.domain.workflow.model.WorkflowBo;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;
import kd.opmc.pbs.business.model.FlowDefProcBo;
import kd.opmc.pbs.business.model.FlowDefProcItemBo;
import kd.opmc.pbs.business.model.FlowNodeBo;
import kd.opmc.pbs.business.model.FlowNodeItemBo;
import kd.opmc.pbs.business.model.NodeRoleBo;

/**
 * 流程定义领域服务
 */
public class FlowDefProcDomainService {

    /**
     * 保存流程定义及其节点
     *
     * @param flowDefProcItems 流程定义（id为0时新建，否则更新该定义）；新建的定义、节点、角色的id写回其中
     * @return 流程定义id，与入参顺序一致
     */
    public List<Long> saveFlowDefProc(List<FlowDefProcItemBo> flowDefProcItems) {
        // Ids are returned in the same order as the input items. A null or empty input returns an
        // empty list and saves nothing.
        List<Long> procIds = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(flowDefProcItems)) {
            return procIds;
        }
        FlowDefProcEntityService flowDefProcEntityService = new FlowDefProcEntityService();
        FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
        // The node and role items map onto their records as for calibration flows.
        CalibrationFlowDomainService builder = new CalibrationFlowDomainService();
        DynamicObjectCollection flowDefs = new DynamicObjectCollection();
        DynamicObjectCollection nodes = new DynamicObjectCollection();
        for (FlowDefProcItemBo item : flowDefProcItems) {
            // An id above zero loads the stored definition. If nothing is found, a new record is
            // made that keeps that id; an id of zero or less gets a freshly generated id.
            DynamicObject flowDef = item.getId() > 0 ? flowDefProcEntityService.getFlowDefProc(item.getId()) : null;
            if (null == flowDef) {
                flowDef = flowDefProcEntityService.generateEmptyDynamicObject();
                flowDef.set("id", item.getId() > 0 ? item.getId() : ORM.create().genLongId("pbs_flowdefproc"));
                // The creator is set only on a new record, so an update keeps the stored creator.
                flowDef.set("creator", RequestContext.get().getCurrUserId());
            }
            flowDef.set("name", item.getFlowNameMultiLang());
            flowDef.set("ismatrixproc", item.isMatrixProc());
            flowDef.set("ismajorproc", item.isMajorProc());
            flowDef.set("workflowtype", item.getWorkflowtype());
            flowDef.set("index", item.getFlowSeq());
            // The final id is written back into the item so that callers such as initFlowNode see
            // the saved id.
            long procId = flowDef.getLong("id");
            item.setId(procId);
            List<FlowNodeItemBo> nodeItems = null == item.getNodes() ? new ArrayList<>(0) : item.getNodes();
            for (FlowNodeItemBo nodeItem : nodeItems) {
                // Each node record starts empty rather than loaded, so its fields and roleentry
                // rows come only from the item and from buildNodeDyn/buildRoleDyn.
                DynamicObject node = flowDefNodeEntityService.generateEmptyDynamicObject();
                // Missing node ids are generated and written back into the item. A second save of
                // the same item then reuses the id, and the id is included in nodeIds for the
                // delete below.
                if (nodeItem.getId() <= 0) {
                    nodeItem.setId(ORM.create().genLongId("pbs_flowdefnode"));
                }
                node.set("id", nodeItem.getId());
                builder.buildNodeDyn(node, nodeItem);
                // This links the node to its definition. Both the delete filter and getFlowDefNode
                // find nodes through defproc.
                node.set("defproc", procId);
                DynamicObjectCollection roleEntry = node.getDynamicObjectCollection("roleentry");
                // A null role list leaves roleentry empty. validatorFlowData later reports such a
                // node as having no role.
                if (null != nodeItem.getNodeRoleList()) {
                    for (NodeRoleBo nodeRole : nodeItem.getNodeRoleList()) {
                        if (nodeRole.getId() <= 0) {
                            nodeRole.setId(ORM.create().genLongId("pbs_flowdefrole"));
                        }
                        DynamicObject role = roleEntry.addNew();
                        role.set("id", nodeRole.getId());
                        builder.buildRoleDyn(role, nodeRole);
                    }
                }
                nodes.add(node);
            }
            flowDefs.add(flowDef);
            procIds.add(procId);
        }
        // This collects the ids of the nodes of every item. A stored node whose id is absent from
        // this list is removed if its definition is among procIds.
        List<Long> nodeIds = nodes.stream().map(node -> node.getLong("id")).collect(Collectors.toList());
        // The save and the delete run under one transaction handle. An exception in either marks
        // the handle for rollback before it is rethrown.
        TXHandle txHandle = TX.required();
        try {
            saveProcAndNode(flowDefs, nodes);
            // Nodes that the items no longer list are removed from their definitions.
            QFilter filter = new QFilter("defproc", QCP.in, procIds).and("id", QCP.not_in, nodeIds);
            flowDefNodeEntityService.deleteByFilter(new QFilter[]{filter});
        } catch (Exception e) {
            txHandle.markRollback();
            // Any failure is rethrown as a KDException whose error code carries this class name
            // and the cause's message.
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()), new Object[0]);
        } finally {
            // Closing in finally ends the handle on both the success path and the rollback path.
            txHandle.close();
        }
        return procIds;
    }

    /**
     * 校验工作流数据：每个流程定义须有节点，每个节点须有角色，编码不能与其他工作流重复
     *
     * @param workflows     其他工作流
     * @param workflow      待校验的工作流
     * @param checkFlowBos  校验结果，每个问题一条
     * @return 没有问题时为true
     */
    public boolean validatorFlowData(DynamicObject[] workflows, DynamicObject workflow, List<CheckFlowBo> checkFlowBos) {
        // Only findings added by this call decide the result. Entries already in checkFlowBos do
        // not make it false.
        int found = checkFlowBos.size();
        Long workflowId = workflow.getLong("id");
        String number = workflow.getString("number");
        if (null != workflows) {
            for (DynamicObject other : workflows) {
                // The workflow skips itself by id, and a null number never counts as a clash. Each
                // other workflow with the same number adds its own finding, so two clashes give
                // two entries.
                if (other.getLong("id") != workflowId && null != number && number.equals(other.getString("number"))) {
                    addCheckFlowBo(checkFlowBos, workflowId, ResManager.loadKDString("编码“{0}”已被其他工作流使用。",
                            "FlowDefProcDomainService_0", "opmc-pbs-business", number));
                }
            }
        }
        List<Long> procIds = new ArrayList<>(10);
        // These are the ids of the definitions named by the workflow's entry rows. The nodes of
        // all of them are loaded in one query.
        for (DynamicObject entry : workflow.getDynamicObjectCollection("entryentity")) {
            procIds.add(entry.getLong("flowdefproc"));
        }
        // getFlowDefNode has no key for a definition without nodes. The lookup then returns null,
        // and CollectionUtils.isEmpty treats that as having no nodes.
        Map<Long, List<DynamicObject>> procNodeMap = getFlowDefNode(procIds);
        // Only definitions that can be loaded are checked. An entry row that points to a missing
        // definition adds no finding.
        for (DynamicObject flowDef : new FlowDefProcEntityService().getFlowDefProc(procIds)) {
            List<DynamicObject> nodes = procNodeMap.get(flowDef.getLong("id"));
            if (CollectionUtils.isEmpty(nodes)) {
                addCheckFlowBo(checkFlowBos, workflowId, ResManager.loadKDString("流程“{0}”没有节点。",
                        "FlowDefProcDomainService_1", "opmc-pbs-business", flowDef.getString("name")));
                continue;
            }
            for (DynamicObject node : nodes) {
                // Each node with an empty roleentry adds one finding, named by the node's
                // nodename.
                if (node.getDynamicObjectCollection("roleentry").isEmpty()) {
                    addCheckFlowBo(checkFlowBos, workflowId, ResManager.loadKDString("节点“{0}”没有角色。",
                            "FlowDefProcDomainService_2", "opmc-pbs-business", node.getString("nodename")));
                }
            }
        }
        return checkFlowBos.size() == found;
    }

    private void addCheckFlowBo(List<CheckFlowBo> checkFlowBos, Long workflowId, String message) {
        CheckFlowBo checkFlowBo = new CheckFlowBo();
        checkFlowBo.setWorkflowId(workflowId);
        checkFlowBo.setMessage(message);
        checkFlowBos.add(checkFlowBo);
    }

    /**
     * 为已保存的流程定义初始化默认节点及角色
     *
     * @param flowDefProcs     默认流程（节点来自FlowNodeBo.getInit*），按流程顺序与流程定义对应
     * @param flowDefProcItems 已保存的流程定义，得到默认节点后再次保存
     * @param procIds          与flowDefProcItems一一对应的流程定义id
     */
    public void initFlowNode(List<FlowDefProcBo> flowDefProcs, List<FlowDefProcItemBo> flowDefProcItems, List<Long> procIds) {
        // Default flows are keyed by flow seq. If two share a seq, the first one is kept.
        Map<Integer, FlowDefProcBo> seqProcMap = flowDefProcs.stream()
                .collect(Collectors.toMap(FlowDefProcBo::getFlowSeq, proc -> proc, (v1, v2) -> v1));
        // This instance is used only to call initNodeRole for each default node.
        NodeRoleBo roleInitializer = new NodeRoleBo();
        // Items and ids are paired by index. Entries beyond the shorter of the two lists are
        // ignored.
        for (int i = 0; i < flowDefProcItems.size() && i < procIds.size(); i++) {
            FlowDefProcItemBo item = flowDefProcItems.get(i);
            // Setting the id makes saveFlowDefProc update the saved definition instead of creating
            // another one.
            item.setId(procIds.get(i));
            FlowDefProcBo flowDefProc = seqProcMap.get(item.getFlowSeq());
            // An item with no default flow for its seq, or whose default has no nodes, keeps its
            // own nodes but is still saved again below.
            if (null == flowDefProc || null == flowDefProc.getNodes()) {
                continue;
            }
            List<FlowNodeItemBo> nodes = new ArrayList<>(flowDefProc.getNodes().size());
            for (FlowNodeBo flowNode : flowDefProc.getNodes()) {
                FlowNodeItemBo node = new FlowNodeItemBo();
                node.setNodeSeq(flowNode.getNodeSeq());
                node.setNodeNameMultiLang(flowNode.getNodeNameMultiLang());
                node.setNodeType(flowNode.getNodeType());
                node.setNodeTypeCode(flowNode.getNodeTypeCode());
                node.setNodeWeight(flowNode.getNodeWeight());
                node.setLast(flowNode.isLast());
                // Every default node is marked as a major node and gets one role from
                // initNodeRole(nodeSeq, 1, nodeType).
                node.setMajorNode(Boolean.TRUE);
                List<NodeRoleBo> roles = new ArrayList<>(1);
                roles.add(roleInitializer.initNodeRole(flowNode.getNodeSeq(), 1, flowNode.getNodeType()));
                node.setNodeRoleList(roles);
                nodes.add(node);
            }
            // The item's nodes are replaced. The new nodes have no ids, so saveFlowDefProc gives
            // them new ids and deletes the definition's previously stored nodes.
            item.setNodes(nodes);
        }
        // Only the paired items are saved. For example, with three items and two ids, only the
        // first two are saved.
        saveFlowDefProc(flowDefProcItems.subList(0, Math.min(flowDefProcItems.size(), procIds.size())));
    }

    /**
     * 根据流程定义id查询流程定义（不含分录）
     */
    public DynamicObject[] getFlowDefProcWithoutEntry(List<Long> procIds) {
        return new FlowDefProcWithoutEntryEntityService().getFlowDefProcWithoutEntry(procIds);
    }

    public DynamicObject generateDefProcEmptyDynamicObject() {
        return new FlowDefProcEntityService().generateEmptyDynamicObject();
    }

    public DynamicObject generateDefNodeEmptyDynamicObject() {
        return new FlowDefNodeEntityService().generateEmptyDynamicObject();
    }

    /**
     * 根据流程定义id查询节点定义
     *
     * @param defIds 流程定义id
     * @return 流程定义id与其节点定义（按节点序号）的映射；没有节点的定义不在其中
     */
    public Map<Long, List<DynamicObject>> getFlowDefNode(List<Long> defIds) {
        DynamicObject[] nodes = new FlowDefNodeEntityService().getFlowDefNodeByDefProcId(defIds);
        // The nodes are sorted by entryseq before grouping. groupingBy with toList keeps that
        // order, so each definition's list is in entryseq order.
        return Arrays.stream(nodes).sorted(Comparator.comparingInt(node -> node.getInt("entryseq")))
                .collect(Collectors.groupingBy(node -> node.getLong("defproc"), HashMap::new, Collectors.toList()));
    }

    /**
     * 保存流程定义及节点定义：先定义，后节点，同一事务
     */
    public void saveProcAndNode(DynamicObjectCollection newFlowDefs, DynamicObjectCollection newNodes) {
        // Definitions are saved before nodes under one transaction handle, and a failure in either
        // call marks it for rollback.
        TXHandle txHandle = TX.required();
        try {
            new FlowDefProcEntityService().save(newFlowDefs);
            new FlowDefNodeEntityService().save(newNodes);
        } catch (Exception e) {
            txHandle.markRollback();
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()), new Object[0]);
        } finally {
            txHandle.close();
        }
    }

    /**
     * 根据员工id查询可用的用户id
     *
     * @return 员工id与用户id的映射；没有可用用户的员工不在其中
     */
    public Map<Long, Long> getUserIdsByEmployeeIds(List<Long> employeeIds) {
        // Employees without a usable user have no key in the returned map.
        return WorkflowUtils.getUserIdsByEmployeeIds(employeeIds);
    }

    /**
     * 根据工作流id查询工作流及其节点、角色
     *
     * @param workflowIds 工作流id
     * @return 找到的工作流，按入参顺序；节点取自各流程定义的节点分录，按节点序号，角色为其角色定义
     */
    public List<WorkflowBo> getPbsWorkflowCollByIds(List<Long> workflowIds) {
        // Workflows are keyed by id, and a repeated id keeps the first record.
        Map<Long, DynamicObject> workflowMap = Arrays.stream(new WorkFlowEntityService().getWorkflowsByVids(workflowIds))
                .collect(Collectors.toMap(workflow -> workflow.getLong("id"), workflow -> workflow, (v1, v2) -> v1));
        // The ids of all referenced definitions are gathered so that the definitions load in one
        // query. An id may repeat when workflows share a definition.
        List<Long> procIds = new ArrayList<>(10);
        for (DynamicObject workflow : workflowMap.values()) {
            for (DynamicObject entry : workflow.getDynamicObjectCollection("entryentity")) {
                procIds.add(entry.getLong("flowdefproc"));
            }
        }
        Map<Long, DynamicObject> procMap = Arrays.stream(new FlowDefProcEntityService().getFlowDefProc(procIds))
                .collect(Collectors.toMap(proc -> proc.getLong("id"), proc -> proc, (v1, v2) -> v1));
        List<Long> nodeIds = new ArrayList<>(10);
        // The roles of every node of every loaded definition come from one query on defnode and
        // are grouped by node id.
        procMap.values().forEach(proc -> proc.getDynamicObjectCollection("nodeentry").forEach(node -> nodeIds.add(node.getLong("id"))));
        QFilter roleFilter = new QFilter("defnode", QCP.in, nodeIds);
        Map<Long, List<DynamicObject>> nodeRoleMap = Arrays.stream(new FlowDefRoleEntityService().loadDynamicObjectArray(new QFilter[]{roleFilter}))
                .collect(Collectors.groupingBy(role -> role.getLong("defnode")));

        List<WorkflowBo> workflowBos = new ArrayList<>(workflowMap.size());
        // The loop follows the input ids, so the output keeps their order. Ids that were not found
        // are skipped, and a repeated input id gives a repeated WorkflowBo.
        for (Long workflowId : workflowIds) {
            DynamicObject workflow = workflowMap.get(workflowId);
            if (null == workflow) {
                continue;
            }
            List<FlowDefNodeBo> nodeBos = new ArrayList<>(10);
            for (DynamicObject entry : workflow.getDynamicObjectCollection("entryentity")) {
                DynamicObject proc = procMap.get(entry.getLong("flowdefproc"));
                // An entry row whose definition was not loaded adds no nodes.
                if (null == proc) {
                    continue;
                }
                // The nodeentry rows are copied before sorting by seq, so the definition's own
                // collection is not reordered.
                List<DynamicObject> nodes = new ArrayList<>(proc.getDynamicObjectCollection("nodeentry"));
                nodes.sort(Comparator.comparingInt(node -> node.getInt("seq")));
                for (DynamicObject node : nodes) {
                    DynamicObjectCollection roles = new DynamicObjectCollection();
                    // A node with no roles gets an empty collection.
                    roles.addAll(nodeRoleMap.getOrDefault(node.getLong("id"), new ArrayList<>(0)));
                    FlowDefNodeBo nodeBo = new FlowDefNodeBo();
                    nodeBo.setFlowdefNodeDyn(node);
                    nodeBo.setFlowdefRoleDynColl(roles);
                    nodeBos.add(nodeBo);
                }
            }
            WorkflowBo workflowBo = new WorkflowBo();
            workflowBo.setWorkflowDyn(workflow);
            workflowBo.setFlowdefNodeBoList(nodeBos);
            workflowBos.add(workflowBo);
        }
        return workflowBos;
    }
}
