/*
 * Starts one batch of process instances for FlowRuProcBatchDomainService.startBatchProcess. An
 * item whose instance is missing from the caller's ruprocMap first gets one through the
 * pre-creation path; then each not yet started instance has its first node (lowest index) set
 * running, that node's roles running and their tasks waiting. Roles without tasks get tasks for
 * the handlers their role type resolves, a role nobody can handle gets a handler-0 task and
 * suspends its node and process. Apart from the pre-creation, which saves the new inactive
 * instance as it always does, nothing is saved here: the records go into the caller's shared
 * lists, which the caller saves in one transaction, and each evaluation object's instance id goes
 * into the result map; an instance already started only has its id reported.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;
import kd.opmc.pbs.common.utils.CommonResultBo;

/**
 * 批量启动流程实例（不保存，由调用方统一保存）
 */
public class FlowRuProcBatchStartDomainService {

    private static final Log LOG = LogFactory.getLog(FlowRuProcBatchStartDomainService.class);

    /**
     * 启动一批流程实例
     */
    public void startBatchProcess(List<FlowRuProcBo> flowRuProcBoList, Map<Long, String> detailMap, Map<Long, Long> resultMap,
            List<DynamicObject> toSaveRuProcList, List<DynamicObject> toSaveRuNodeList, List<DynamicObject> toSaveRuRoleList,
            List<DynamicObject> toUpdateRuTaskList, List<DynamicObject> toAddRuTaskList, Map<String, DynamicObject> ruprocMap) {
        // An empty batch returns at once and leaves every output map and list untouched.
        if (CollectionUtils.isEmpty(flowRuProcBoList)) {
            return;
        }
        // 已有实例：键与调用方一致，参评对象id紧接流程定义id
        Map<Long, DynamicObject> evaObjProcMap = new LinkedHashMap<>(flowRuProcBoList.size());
        // Collects the items that have no instance in ruprocMap yet; only these go through
        // pre-creation below.
        List<FlowRuProcBo> toCreateList = new ArrayList<>(10);
        for (FlowRuProcBo flowRuProcBo : flowRuProcBoList) {
            // The lookup key is the two ids joined as text, so evaluation object 12 with flow
            // definition 345 is looked up as "12345". The key must match the one the caller used
            // to fill ruprocMap.
            DynamicObject ruProc = ruprocMap.get(String.valueOf(flowRuProcBo.getActEvalObjId()) + flowRuProcBo.getFlowDefId());
            if (null == ruProc) {
                toCreateList.add(flowRuProcBo);
            } else {
                // From here on, instances are found by evaluation object id alone, so both found
                // and pre-created instances share one map.
                evaObjProcMap.put(flowRuProcBo.getActEvalObjId(), ruProc);
            }
        }
        // 没有实例的先预生成
        if (!toCreateList.isEmpty()) {
            // Only the items missing an instance are passed in; the second argument is null.
            CommonResultBo createResult = new FlowRuProcBatchDomainService().preCreateProcessInstanceNoTx(toCreateList, null);
            // If pre-creation returns no ids, the items stay absent from evaObjProcMap, and the
            // loop below reports them as "not created".
            if (null != createResult.getResultMap() && !createResult.getResultMap().isEmpty()) {
                // The new instances are reloaded by the ids in the result map, so procstatus and
                // the other fields come from the stored records. Each record is then filed under
                // its own actevalobj value rather than by its position in the list.
                DynamicObject[] createdProcs = new FlowRuProcEntityService().loadRuProcByIds(new ArrayList<>(createResult.getResultMap().values()));
                for (DynamicObject createdProc : createdProcs) {
                    evaObjProcMap.put(createdProc.getLong("actevalobj"), createdProc);
                }
            }
        }
        // 同一实例只启动一次
        Map<Long, DynamicObject> toStartProcMap = new LinkedHashMap<>(evaObjProcMap.size());
        for (FlowRuProcBo flowRuProcBo : flowRuProcBoList) {
            Long actEvalObjId = flowRuProcBo.getActEvalObjId();
            DynamicObject ruProc = evaObjProcMap.get(actEvalObjId);
            if (null == ruProc) {
                // No resultMap entry is written here, so the caller sees a detail message but no
                // instance id for this object.
                detailMap.put(actEvalObjId, MessageFormat.format("actEvaObjId={0},process instance not created.", String.valueOf(actEvalObjId)));
            } else if (FlowRuProcStatusEnum.NOTACTIVE.getCode().equals(ruProc.getString("procstatus"))) {
                toStartProcMap.put(ruProc.getLong("id"), ruProc);
            } else {
                // 已启动的实例不再重复启动，只回写实例id
                resultMap.put(actEvalObjId, ruProc.getLong("id"));
                detailMap.put(actEvalObjId, MessageFormat.format("actEvaObjId={0},process already started.", String.valueOf(actEvalObjId)));
            }
        }
        // If every item was missing or already started, no nodes, roles or tasks are loaded.
        if (!toStartProcMap.isEmpty()) {
            this.startProcess(new ArrayList<>(toStartProcMap.values()), detailMap, resultMap, toSaveRuProcList, toSaveRuNodeList, toSaveRuRoleList,
                    toUpdateRuTaskList, toAddRuTaskList);
        }
    }

    /**
     * 启动未激活的流程实例：首节点、其角色和任务置为运行
     */
    protected void startProcess(List<DynamicObject> ruProcList, Map<Long, String> detailMap, Map<Long, Long> resultMap,
            List<DynamicObject> toSaveRuProcList, List<DynamicObject> toSaveRuNodeList, List<DynamicObject> toSaveRuRoleList,
            List<DynamicObject> toUpdateRuTaskList, List<DynamicObject> toAddRuTaskList) {
        // All nodes of the batch are loaded in one query rather than one query per instance.
        List<Long> procIds = ruProcList.stream().map(proc -> proc.getLong("id")).collect(Collectors.toList());
        DynamicObject[] ruNodes = new FlowRuNodeEntityService().loadDynamicObjectArray(new QFilter[]{new QFilter("flowruproc", "in", procIds)});
        // 每个实例索引最小的节点为首节点
        Map<Long, DynamicObject> firstNodeMap = new HashMap<>(16);
        // merge keeps whichever node has the lower index, and on a tie the node loaded first. For
        // example, nodes with index 2, 1 and 3 leave index 1 as the first node.
        for (DynamicObject ruNode : ruNodes) {
            firstNodeMap.merge(ruNode.getLong("flowruproc_id"), ruNode,
                    (n1, n2) -> n2.getInt("index") < n1.getInt("index") ? n2 : n1);
        }
        // Instances with no nodes are absent from firstNodeMap, and startNodes reports them as
        // "process has no node".
        this.startNodes(ruProcList, firstNodeMap, detailMap, resultMap, toSaveRuProcList, toSaveRuNodeList, toSaveRuRoleList,
                toUpdateRuTaskList, toAddRuTaskList);
        // The count is the size of the whole list, including instances that startNodes skipped for
        // having no node.
        LOG.info("【OPMC】-FlowRuProcBatchStartDomainService.startProcess,started [{}] processes", ruProcList.size());
    }

    /**
     * 启动各实例的给定节点（首节点，或提交后流转到的下一节点）：节点、其角色和任务置为运行
     * @param nodeMap 实例ID -> 要启动的节点
     */
    public void startNodes(List<DynamicObject> ruProcList, Map<Long, DynamicObject> nodeMap, Map<Long, String> detailMap,
            Map<Long, Long> resultMap, List<DynamicObject> toSaveRuProcList, List<DynamicObject> toSaveRuNodeList,
            List<DynamicObject> toSaveRuRoleList, List<DynamicObject> toUpdateRuTaskList, List<DynamicObject> toAddRuTaskList) {
        // nodeMap is keyed by instance id, so it carries at most one node per instance; an empty
        // map skips the role query entirely.
        List<Long> nodeIds = nodeMap.values().stream().map(node -> node.getLong("id")).collect(Collectors.toList());
        DynamicObject[] ruRoles = nodeIds.isEmpty() ? new DynamicObject[0]
                : new FlowRuRoleEntityService().loadDynamicObjectArray(new QFilter[]{new QFilter("flowrunode", "in", nodeIds)});
        Map<Long, List<DynamicObject>> nodeRoleMap = new HashMap<>(16);
        List<Long> roleIds = new ArrayList<>(ruRoles.length);
        for (DynamicObject ruRole : ruRoles) {
            // Roles are grouped by node for the status loop below. Their ids are collected so that
            // all their tasks load in one query.
            nodeRoleMap.computeIfAbsent(ruRole.getLong("flowrunode_id"), k -> new ArrayList<>(10)).add(ruRole);
            roleIds.add(ruRole.getLong("id"));
        }
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        // Tasks that already exist, for example pre-generated ones, are grouped per role. Roles
        // missing from roleTaskMap are the ones that get newly generated tasks.
        DynamicObject[] ruTasks = roleIds.isEmpty() ? new DynamicObject[0] : flowRuTaskEntityService.loadTasksByRoleIds(roleIds);
        Map<Long, List<DynamicObject>> roleTaskMap = new HashMap<>(16);
        for (DynamicObject ruTask : ruTasks) {
            roleTaskMap.computeIfAbsent(ruTask.getLong("flowrurole_id"), k -> new ArrayList<>(10)).add(ruTask);
        }

        // 没有预生成任务的角色，按角色类型查询办理人生成任务
        Map<Long, DynamicObject> procMap = ruProcList.stream().collect(Collectors.toMap(proc -> proc.getLong("id"), proc -> proc, (v1, v2) -> v2));
        // The returned tasks are unsaved. They are kept apart from the loaded tasks because they
        // are added to toAddRuTaskList rather than toUpdateRuTaskList.
        Map<Long, List<DynamicObject>> newRoleTaskMap = this.generateTasksForRoles(ruRoles, roleTaskMap, procMap, nodeMap);

        for (DynamicObject ruProc : ruProcList) {
            Long actEvalObjId = ruProc.getLong("actevalobj");
            // Looked up by instance id. This is how activateNode can start a later node as well as
            // the first one.
            DynamicObject ruNode = nodeMap.get(ruProc.getLong("id"));
            if (null == ruNode) {
                detailMap.put(actEvalObjId, MessageFormat.format("actEvaObjId={0},process has no node.", String.valueOf(actEvalObjId)));
                continue;
            }
            // A node without a definition is treated as an automatic start.
            DynamicObject nodeDef = ruNode.getDynamicObject("flownodedef");
            // 节点定义为手动发起时，任务等待手动启动
            boolean isManualStart = null != nodeDef && nodeDef.getBoolean("manualop");
            // Manual start puts tasks, the role and the node in BE_WAITTING. The process itself
            // still becomes RUNNING, or PENDING if any role is pending.
            String taskStatus = isManualStart ? FlowRuTaskStatusEnum.BE_WAITTING.getCode() : FlowRuTaskStatusEnum.WAITING.getCode();
            boolean isPending = false;
            // A node with no roles becomes RUNNING (or BE_WAITTING) with nothing pending, and so
            // does its process.
            List<DynamicObject> nodeRoles = nodeRoleMap.getOrDefault(ruNode.getLong("id"), Collections.emptyList());
            for (DynamicObject ruRole : nodeRoles) {
                boolean isRolePending = false;
                for (DynamicObject ruTask : roleTaskMap.getOrDefault(ruRole.getLong("id"), Collections.emptyList())) {
                    // An existing task with handler 0 marks the role pending. The task is left as
                    // it is and is not added to the update list.
                    if (0L == ruTask.getLong("handler_id")) {
                        isRolePending = true;
                        continue;
                    }
                    // Only NOT_ACTIVE tasks are switched and queued for update. Tasks already in
                    // another status are neither changed nor saved.
                    if (FlowRuTaskStatusEnum.NOT_ACTIVE.getCode().equals(ruTask.getString("taskstatus"))) {
                        WorkflowUtils.updateStatus(ruTask, "taskstatus", taskStatus);
                        toUpdateRuTaskList.add(ruTask);
                    }
                }
                // New tasks expose the handler as "handler", while loaded tasks use "handler_id".
                // Every new task is queued for adding, whether or not it has a handler.
                for (DynamicObject newTask : newRoleTaskMap.getOrDefault(ruRole.getLong("id"), Collections.emptyList())) {
                    // A handler-0 task keeps the status generateTaskByRuRole gave it and only
                    // marks the role pending.
                    if (0L == newTask.getLong("handler")) {
                        isRolePending = true;
                    } else {
                        newTask.set("taskstatus", taskStatus);
                    }
                    toAddRuTaskList.add(newTask);
                }
                // 无办理人的角色挂起
                String roleStatus = isRolePending ? FlowRuRoleStatusEnum.PENDING.getCode()
                        : (isManualStart ? FlowRuRoleStatusEnum.BE_WAITTING.getCode() : FlowRuRoleStatusEnum.RUNNING.getCode());
                WorkflowUtils.updateStatus(ruRole, "rolestatus", roleStatus);
                // One pending role is enough to make the node and the process pending. Example:
                // role A has a handler task and role B has only a handler-0 task, so A is RUNNING,
                // B is PENDING, and the node and process are both PENDING.
                isPending = isPending || isRolePending;
                toSaveRuRoleList.add(ruRole);
            }
            String nodeStatus = isPending ? FlowRuNodeStatusEnum.PENDING.getCode()
                    : (isManualStart ? FlowRuNodeStatusEnum.BE_WAITTING.getCode() : FlowRuNodeStatusEnum.RUNNING.getCode());
            WorkflowUtils.updateStatus(ruNode, "nodestatus", nodeStatus);
            toSaveRuNodeList.add(ruNode);
            WorkflowUtils.updateStatus(ruProc, "procstatus",
                    isPending ? FlowRuProcStatusEnum.PENDING.getCode() : FlowRuProcStatusEnum.RUNNING.getCode());
            // The process points at the node just started; nothing here saves it, the caller does.
            ruProc.set("currentnode", ruNode);
            toSaveRuProcList.add(ruProc);
            // Only instances that actually started get their id here.
            resultMap.put(actEvalObjId, ruProc.getLong("id"));
            detailMap.put(actEvalObjId, MessageFormat.format("actEvaObjId={0},process started.", String.valueOf(actEvalObjId)));
        }
    }

    /**
     * 为没有任务的节点角色查询办理人（先角色类型，后节点替换办理人）并生成未保存的任务；
     * 都查不到时生成办理人为0的挂起任务
     */
    protected Map<Long, List<DynamicObject>> generateTasksForRoles(DynamicObject[] ruRoles, Map<Long, List<DynamicObject>> roleTaskMap,
            Map<Long, DynamicObject> procMap, Map<Long, DynamicObject> nodeMap) {
        // Keyed by role id; roles that already have tasks never get an entry.
        Map<Long, List<DynamicObject>> newRoleTaskMap = new HashMap<>(16);
        List<DynamicObject> noTaskRoles = new ArrayList<>(10);
        Map<Long, DynamicObject> roleProcMap = new HashMap<>(16);
        for (DynamicObject ruRole : ruRoles) {
            // A role is taskless when no task was loaded for it.
            if (CollectionUtils.isEmpty(roleTaskMap.get(ruRole.getLong("id")))) {
                noTaskRoles.add(ruRole);
                // The role's instance is found through flowruproc_id, because procMap is keyed by
                // instance id.
                roleProcMap.put(ruRole.getLong("id"), procMap.get(ruRole.getLong("flowruproc_id")));
            }
        }
        // Skips both handler queries when every role already has tasks.
        if (noTaskRoles.isEmpty()) {
            return newRoleTaskMap;
        }
        FlowRuProcBatchDomainService flowRuProcBatchDomainService = new FlowRuProcBatchDomainService();
        // This first query runs with the flag false. Its result is keyed by role id.
        Map<Long, List<Long>> handlerMap = flowRuProcBatchDomainService.batchConcurrentQueryFlowRoleHandler(noTaskRoles, roleProcMap, false);
        // Only the roles that the first query left empty are queried a second time, with the flag
        // true.
        List<DynamicObject> replaceRoles = noTaskRoles.stream()
                .filter(role -> CollectionUtils.isEmpty(handlerMap.get(role.getLong("id")))).collect(Collectors.toList());
        Map<Long, List<Long>> replaceHandlerMap = replaceRoles.isEmpty() ? Collections.emptyMap()
                : flowRuProcBatchDomainService.batchConcurrentQueryFlowRoleHandler(replaceRoles, roleProcMap, true);
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for (DynamicObject ruRole : noTaskRoles) {
            Long roleId = ruRole.getLong("id");
            // isReplace records which of the two queries supplied the handlers, and it is passed
            // on to task generation.
            boolean isReplace = CollectionUtils.isEmpty(handlerMap.get(roleId));
            List<Long> handlerIds = isReplace ? replaceHandlerMap.get(roleId) : handlerMap.get(roleId);
            if (CollectionUtils.isEmpty(handlerIds)) {
                // When both queries find nobody, a single handler 0 is used, so the role gets one
                // handler-0 task, which startNodes treats as pending.
                handlerIds = Collections.singletonList(0L);
            }
            // nodeMap is keyed by instance id, so the role's flowruproc_id finds the node being
            // started.
            DynamicObject ruNode = nodeMap.get(ruRole.getLong("flowruproc_id"));
            newRoleTaskMap.put(roleId, flowRuTaskEntityService.generateTaskByRuRole(ruNode, ruRole, handlerIds, isReplace));
        }
        return newRoleTaskMap;
    }
}
