/*
 * Moves process instances on when handlers submit their tasks. cyclicDealSubmitTask logs the
 * received tasks, then per process: the tasks become PROCESSED, a role passes by its outflow rule
 * ("10" every task, "30" any task), a node whose roles are all done becomes FINISHED and the next
 * node by index starts as the first node does (FlowRuProcBatchStartDomainService.startNodes), and
 * after the last node the process is FINISHED and epa closes
 * the object. setCurrentRunRole keeps the current node and its open roles on the process.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.extplugin.PluginFilter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.opmc.pbs.business.domain.extpoint.impl.WorkflowNodeEndExtPluginImpl;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskProcLogEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.outService.impl.WorkflowCommonExtPluginImpl;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.IEPACalibrationService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.sdk.opmc.pbs.business.extpoint.WorkflowCommonExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.WorkflowNodeEndExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.CalcRuNodeResultEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.CalcRuProcResultEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.NodeEndEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.RunProcessToNextEventArgs;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

/**
 * 流程-流程实例运行服务类
 */
public class FlowRuProcDomainService {

    /**
     * Used for the "nothing to submit" notice and for per-process errors in cyclicDealSubmitTask.
     */
    private static final Log LOG = LogFactory.getLog(FlowRuProcDomainService.class);

    /**
     * This extension-point id is passed to HRPlugInProxyFactory.create in workflowCommonProxy.
     */
    private static final String WORKFLOW_COMMON_EXT = "kd.sdk.opmc.pbs.business.extpoint.WorkflowCommonExtPlugin";

    /**
     * This extension-point id is passed to HRPlugInProxyFactory.create in nodeEndDeal.
     */
    private static final String NODE_END_EXT = "kd.sdk.opmc.pbs.business.extpoint.WorkflowNodeEndExtPlugin";

    /**
     * 角色流转规则：任一任务处理即通过（"10" 为全部任务处理才通过）
     */
    private static final String OUTFLOW_ANY = "30";

    /**
     * 可提交的任务状态
     */
    private static final Set<String> SUBMIT_STATUS = new HashSet<>(Arrays.asList(
            FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode()));

    /**
     * 角色通过后失效的任务状态
     */
    private static final Set<String> LIVE_TASK_STATUS = new HashSet<>(Arrays.asList(
            FlowRuTaskStatusEnum.NOT_ACTIVE.getCode(), FlowRuTaskStatusEnum.WAITING.getCode(),
            FlowRuTaskStatusEnum.PROCESSING.getCode(), FlowRuTaskStatusEnum.BE_WAITTING.getCode(),
            FlowRuTaskStatusEnum.PENDING.getCode()));

    /**
     * 已结束的角色状态
     */
    private static final Set<String> DONE_ROLE_STATUS = new HashSet<>(Arrays.asList(
            FlowRuRoleStatusEnum.FINISHED.getCode(), FlowRuRoleStatusEnum.EXPIRED.getCode(),
            FlowRuRoleStatusEnum.SKIPPED.getCode()));

    /**
     * 设置流程实例的当前节点与当前执行角色（不保存）
     * @param ruProc 流程实例
     * @param currentNode 当前节点
     */
    public void setCurrentRunRole(DynamicObject ruProc, DynamicObject currentNode) {
        // When currentNode is null, currentnode is left as it is and an empty role list is set.
        List<DynamicObject> currentRoles = new ArrayList<>(10);
        if (null != currentNode) {
            ruProc.set("currentnode", currentNode);
            // This queries the roles of that node every time the method is called.
            DynamicObject[] roles = new FlowRuRoleEntityService().loadDynamicObjectArray(
                    new QFilter("flowrunode", "=", currentNode.getLong("id")).toArray());
            for (DynamicObject role : roles) {
                // Any role not finished, expired or skipped counts as current, for example one
                // that is running, pending or waiting.
                if (!DONE_ROLE_STATUS.contains(role.getString("rolestatus"))) {
                    currentRoles.add(role);
                }
            }
        }
        WorkflowUtils.setCurrentRunRole(ruProc, currentRoles);
    }

    /**
     * 审核发起：处理已提交的任务并推进流程
     * @param taskIds 提交的任务ID
     */
    public void cyclicDealSubmitTask(List<Long> taskIds) {
        // An empty id list writes no log and sends no messages.
        if (CollectionUtils.isEmpty(taskIds)) {
            return;
        }
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        // Ids that do not load, or whose task is in neither WAITING nor PROCESSING, are dropped
        // silently. This makes resubmitting a processed task a no-op.
        List<DynamicObject> submitTasks = Arrays.stream(flowRuTaskEntityService.loadTasksByIds(taskIds))
                .filter(e -> SUBMIT_STATUS.contains(e.getString("taskstatus"))).collect(Collectors.toList());
        if (submitTasks.isEmpty()) {
            LOG.info("【OPMC】-cyclicDealSubmitTask,no task to submit in {}", taskIds);
            return;
        }
        FlowRuTaskProcLogEntityService procLogEntityService = new FlowRuTaskProcLogEntityService();
        // The log is written for all submitted tasks before any process is handled. The per-task
        // outcome is filled in at the end by updateRuTaskProcLog.
        procLogEntityService.generateRuTaskLog(submitTasks);

        // Tasks are grouped by instance in first-seen order, so each process is handled once with
        // all of its submitted tasks.
        Map<Long, List<DynamicObject>> procTaskMap = submitTasks.stream().collect(
                Collectors.groupingBy(e -> e.getLong("flowruproc.id"), LinkedHashMap::new, Collectors.toList()));
        // Maps each submitted task id to whether its process was handled without an exception.
        Map<Long, Boolean> resultMap = new HashMap<>(16);
        Map<String, List<Long>> startTaskMap = new HashMap<>(4);
        for (Map.Entry<Long, List<DynamicObject>> entry : procTaskMap.entrySet()) {
            // Collected per process and merged only on success, so tasks from a rolled-back
            // process never trigger a start message.
            Map<String, List<Long>> procStartTaskMap = new HashMap<>(4);
            boolean success = true;
            // Each process runs under its own TX.required handle. An exception marks that handle
            // for rollback and is logged, and the loop then continues with the next process.
            TXHandle txHandle = TX.required();
            try {
                dealSubmitTask(entry.getKey(), entry.getValue(), procStartTaskMap);
            } catch (Exception e) {
                success = false;
                txHandle.markRollback();
                LOG.error("【OPMC】-cyclicDealSubmitTask error,ruProcId:" + entry.getKey(), e);
            } finally {
                txHandle.close();
            }
            // Every task of a process shares that process's outcome.
            for (DynamicObject task : entry.getValue()) {
                resultMap.put(task.getLong("id"), success);
            }
            if (success) {
                // Task ids are merged per workflow type, so one message batch covers all processes
                // of the same type.
                procStartTaskMap.forEach((k, v) -> startTaskMap.computeIfAbsent(k, key -> new ArrayList<>(10)).addAll(v));
            }
        }
        // The outcome is recorded for every submitted task, failures included.
        procLogEntityService.updateRuTaskProcLog(
                submitTasks.stream().map(e -> e.getLong("id")).collect(Collectors.toList()), resultMap);
        // Messages are sent only after all per-process handles are closed.
        sendStartMessage(startTaskMap);
    }

    /**
     * 处理一个流程实例下提交的任务
     * @param ruProcId 流程实例ID
     * @param tasks 提交的任务
     * @param startTaskMap 流程类型 -> 新节点待处理的任务ID
     */
    protected void dealSubmitTask(Long ruProcId, List<DynamicObject> tasks, Map<String, List<Long>> startTaskMap) {
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();

        // The tasks are saved as PROCESSED first, so the per-role task query below already sees
        // them as processed.
        WorkflowUtils.updateTaskStatus(tasks, FlowRuTaskStatusEnum.PROCESSED.getCode());
        flowRuTaskEntityService.save(tasks.toArray(new DynamicObject[0]));

        // Several submitted tasks of the same role are checked only once.
        List<Long> roleIds = tasks.stream().map(e -> e.getLong("flowrurole.id")).distinct().collect(Collectors.toList());
        DynamicObject[] roles = flowRuRoleEntityService.loadRuRoleByIds(roleIds);
        List<DynamicObject> finishedRoles = new ArrayList<>(roles.length);
        List<DynamicObject> expiredTasks = new ArrayList<>(10);
        for (DynamicObject role : roles) {
            // Roles that are already finished, expired or skipped are not reevaluated.
            if (DONE_ROLE_STATUS.contains(role.getString("rolestatus"))) {
                continue;
            }
            DynamicObject[] roleTasks = flowRuTaskEntityService.queryAllTaskByRoleId(role.getLong("id"));
            // Example: three main tasks with two processed. Outflow "10" does not pass, while "30"
            // passes.
            if (isRolePassed(role, roleTasks)) {
                finishedRoles.add(role);
                // 角色已通过，其余未处理的任务失效
                Arrays.stream(roleTasks).filter(e -> LIVE_TASK_STATUS.contains(e.getString("taskstatus"))).forEach(expiredTasks::add);
            }
        }
        // If no role passed, only the tasks were changed; the node, the process and its
        // currentnode stay as they were.
        if (finishedRoles.isEmpty()) {
            return;
        }
        // Remaining live tasks of passed roles, co-tasks included, become EXPIRED. Processed tasks
        // keep their status.
        WorkflowUtils.updateTaskStatus(expiredTasks, FlowRuTaskStatusEnum.EXPIRED.getCode());
        flowRuTaskEntityService.save(expiredTasks.toArray(new DynamicObject[0]));
        WorkflowUtils.updateRoleStatus(finishedRoles, FlowRuRoleStatusEnum.FINISHED.getCode());
        flowRuRoleEntityService.save(finishedRoles.toArray(new DynamicObject[0]));

        // Loaded only once a role has passed, because only then can a node or the process change.
        DynamicObject ruProc = flowRuProcEntityService.loadRuProcByIds(Collections.singletonList(ruProcId))[0];
        DynamicObject currentNode = ruProc.getDynamicObject("currentnode");
        List<DynamicObject> noHandlerTasks = new ArrayList<>(0);
        boolean procFinished = false;
        // Only nodes that own a role finished just now are checked for completion.
        List<Long> nodeIds = finishedRoles.stream().map(e -> e.getLong("flowrunode.id")).distinct().collect(Collectors.toList());
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        for (DynamicObject node : flowRuNodeEntityService.loadRuNodeByIds(nodeIds)) {
            DynamicObject[] nodeRoles = flowRuRoleEntityService.loadDynamicObjectArray(
                    new QFilter("flowrunode", "=", node.getLong("id")).toArray());
            // A node completes only when all of its roles, not just the ones finished now, are
            // done.
            boolean allDone = Arrays.stream(nodeRoles).allMatch(e -> DONE_ROLE_STATUS.contains(e.getString("rolestatus")));
            // A false node result from the plugin leaves the node in its current status despite
            // all roles being done.
            if (!allDone || !calcRuNodeResult()) {
                continue;
            }
            // The node is saved as FINISHED before the node-end hook runs and before the next node
            // starts.
            WorkflowUtils.updateNodeStatus(Collections.singletonList(node), FlowRuNodeStatusEnum.FINISHED.getCode());
            flowRuNodeEntityService.save(new DynamicObject[]{node});
            nodeEndDeal();
            // If the plugin stops the flow here, the node stays finished, but no next node starts
            // and the process is not finished.
            if (!runProcessToNext()) {
                continue;
            }
            // Example: current index 1, with node 2 skipped and node 3 open, gives node 3. When
            // nothing lies beyond, the process may finish.
            DynamicObject nextNode = getNextNode(ruProcId, node.getInt("index"));
            if (null != nextNode) {
                // startNodes also sets procstatus and currentnode on ruProc. That change is saved
                // with the process below.
                List<DynamicObject> waitingTasks = activateNode(ruProc, nextNode, noHandlerTasks);
                // Only WAITING task ids are collected. Manual-start tasks in BE_WAITTING therefore
                // get no start message.
                startTaskMap.computeIfAbsent(ruProc.getString("workflowtype"), k -> new ArrayList<>(10))
                        .addAll(waitingTasks.stream().map(e -> e.getLong("id")).collect(Collectors.toList()));
                // currentnode moves to the new node; otherwise it keeps the node loaded from the
                // process.
                currentNode = nextNode;
            } else if (calcRuProcResult()) {
                WorkflowUtils.updateProcStatus(Collections.singletonList(ruProc), FlowRuProcStatusEnum.FINISHED.getCode());
                procFinished = true;
            }
        }
        // After the last node, currentNode is that finished node, whose roles are all done, so the
        // current role list ends up empty.
        setCurrentRunRole(ruProc, currentNode);
        // The process is saved only after all nodes are handled, carrying any status change from
        // activateNode or the finish branch.
        flowRuProcEntityService.save(new DynamicObject[]{ruProc});
        // 没有责任人的任务挂起（角色、节点、流程随之挂起）
        new FlowHandlerDomainService().pendingByTasks(noHandlerTasks);
        if (procFinished) {
            // epa is told only after the finished process is saved, inside the same per-process
            // handle.
            finishEvalObject(ruProc);
        }
    }

    /**
     * 角色是否通过：流转规则 "30" 任一任务已处理，其余（"10"）全部任务已处理；协办与失效任务不计
     * @param role 角色实例
     * @param roleTasks 角色下的任务
     * @return 是否通过
     */
    protected boolean isRolePassed(DynamicObject role, DynamicObject[] roleTasks) {
        // Co-tasks and expired tasks do not count toward passing.
        List<DynamicObject> mainTasks = Arrays.stream(roleTasks)
                .filter(e -> !e.getBoolean("iscotask") && !FlowRuTaskStatusEnum.EXPIRED.getCode().equals(e.getString("taskstatus")))
                .collect(Collectors.toList());
        if (mainTasks.isEmpty()) {
            // A role with no counted tasks never passes, whatever its outflow rule.
            return false;
        }
        String processed = FlowRuTaskStatusEnum.PROCESSED.getCode();
        // Any outflow value other than "30", null included, falls through to the all-tasks rule.
        if (OUTFLOW_ANY.equals(role.getString("flowdefrole.outflow"))) {
            return mainTasks.stream().anyMatch(e -> processed.equals(e.getString("taskstatus")));
        }
        return mainTasks.stream().allMatch(e -> processed.equals(e.getString("taskstatus")));
    }

    /**
     * 按序号取下一个节点
     * @param ruProcId 流程实例ID
     * @param index 当前节点序号
     * @return 下一个节点，没有时为null
     */
    protected DynamicObject getNextNode(Long ruProcId, int index) {
        // Loads every node of the instance on each call.
        DynamicObject[] nodes = new FlowRuNodeEntityService().loadDynamicObjectArray(
                new QFilter("flowruproc", "=", ruProcId).toArray());
        // Picks the smallest index above the current one among nodes that are neither skipped nor
        // expired; null marks the end of the flow.
        return Arrays.stream(nodes)
                .filter(e -> e.getInt("index") > index)
                .filter(e -> !FlowRuNodeStatusEnum.SKIPPED.getCode().equals(e.getString("nodestatus"))
                        && !FlowRuNodeStatusEnum.EXPIRED.getCode().equals(e.getString("nodestatus")))
                .min(Comparator.comparingInt(e -> e.getInt("index"))).orElse(null);
    }

    /**
     * 启动节点：与首节点同样经 FlowRuProcBatchStartDomainService 启动并保存，收集没有办理人的任务
     * @param ruProc 流程实例
     * @param node 节点
     * @param noHandlerTasks 收集没有责任人的任务
     * @return 待处理的任务
     */
    protected List<DynamicObject> activateNode(DynamicObject ruProc, DynamicObject node, List<DynamicObject> noHandlerTasks) {
        // roles and tasks receive the records startNodes updates, and newTasks receives the ones
        // it generates.
        List<DynamicObject> roles = new ArrayList<>(10);
        List<DynamicObject> tasks = new ArrayList<>(10);
        List<DynamicObject> newTasks = new ArrayList<>(10);
        // The detail map, the result map and the process and node lists are throwaways. The node
        // is saved here, and the process is saved by dealSubmitTask.
        new FlowRuProcBatchStartDomainService().startNodes(Collections.singletonList(ruProc),
                Collections.singletonMap(ruProc.getLong("id"), node), new HashMap<>(1), new HashMap<>(1),
                new ArrayList<>(1), new ArrayList<>(1), roles, tasks, newTasks);
        // Updated and new tasks are saved together in one call.
        tasks.addAll(newTasks);
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        new FlowRuNodeEntityService().save(new DynamicObject[]{node});
        new FlowRuRoleEntityService().save(roles.toArray(new DynamicObject[0]));
        flowRuTaskEntityService.save(tasks.toArray(new DynamicObject[0]));
        // The tasks are reloaded after the save, so the newly generated handler-0 tasks are picked
        // up with their stored records.
        roles.stream().filter(e -> FlowRuRoleStatusEnum.PENDING.getCode().equals(e.getString("rolestatus")))
                .flatMap(e -> Arrays.stream(flowRuTaskEntityService.queryAllTaskByRoleId(e.getLong("id"))))
                .filter(e -> 0L == e.getLong("handler.id")).forEach(noHandlerTasks::add);
        // Only WAITING tasks are returned, which leaves out manual-start tasks and any task
        // without a handler.
        return tasks.stream().filter(e -> FlowRuTaskStatusEnum.WAITING.getCode().equals(e.getString("taskstatus")))
                .collect(Collectors.toList());
    }

    /**
     * 新节点的合并启动消息
     * @param startTaskMap 流程类型 -> 任务ID
     */
    protected void sendStartMessage(Map<String, List<Long>> startTaskMap) {
        // Builds one message request per workflow type that has at least one task id.
        List<SendMessageDTO> dtos = new ArrayList<>(startTaskMap.size());
        for (Map.Entry<String, List<Long>> entry : startTaskMap.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                dtos.add(new SendMessageDTO(entry.getValue(), getStartMsgEnum(entry.getKey())));
            }
        }
        if (!dtos.isEmpty()) {
            // Nothing is sent when no new node produced a waiting task.
            new FlowHandlerBatchDomainService().sendMessageMerge(dtos);
        }
    }

    /**
     * 流程类型对应的启动消息
     * @param workflowType 流程类型
     * @return 单条/合并消息
     */
    protected FlowMsgMergeEnumBO getStartMsgEnum(String workflowType) {
        // A null type is mapped to the empty string, so it falls into the default evaluation
        // messages.
        switch (null == workflowType ? "" : workflowType) {
            case "1":
                return new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_FORMULATE_SIN, FlowRuMsgMergeEnum.START_FORMULATE_MUL);
            case "3":
                return new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_INTERVIEW_SIN, FlowRuMsgMergeEnum.START_INTERVIEW_MUL);
            case "4":
                //只有单条的消息
                return new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_CALIBRATION_SIN, FlowRuMsgMergeEnum.START_CALIBRATION_SIN);
            // Type "2" and any unknown type use the evaluation messages.
            default:
                return new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_EVALUATE_SIN, FlowRuMsgMergeEnum.START_EVALUATE_MUL);
        }
    }

    /**
     * 流程结束后通知 epa 完成制定、评估、面谈或校准
     * @param ruProc 流程实例
     */
    protected void finishEvalObject(DynamicObject ruProc) {
        // The instance's evaluation object is the target of the epa call.
        Long objId = ruProc.getLong("actevalobj");
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        // Types "1" and "3" pass a one-element list and "2" passes the bare id; type "4" goes to
        // the calibration service instead.
        switch (ruProc.getString("workflowtype")) {
            case "1":
                iepaActevalobjService.finishIndicator(Collections.singletonList(objId));
                break;
            case "2":
                iepaActevalobjService.completeEvaluate(objId);
                break;
            case "3":
                iepaActevalobjService.finishIntview(Collections.singletonList(objId));
                break;
            case "4":
                IEPACalibrationService.getInstance().finishCalibGroup(Collections.singletonList(objId));
                break;
            // Any other workflow type finishes the process without notifying epa.
            default:
                break;
        }
    }

    /**
     * Returns whatever the event args carry after the proxy has run, whether that is a plugin or
     * the default implementation given to the proxy.
     */
    protected boolean calcRuNodeResult() {
        CalcRuNodeResultEventArgs args = new CalcRuNodeResultEventArgs();
        workflowCommonProxy().callReplaceIfPresent(plugin -> {
            plugin.onCalcRuNodeResult(args);
            return null;
        });
        return args.isCalcRuNodeResult();
    }

    /**
     * A false result stops dealSubmitTask from starting the next node or finishing the process.
     */
    protected boolean runProcessToNext() {
        RunProcessToNextEventArgs args = new RunProcessToNextEventArgs();
        workflowCommonProxy().callReplaceIfPresent(plugin -> {
            plugin.onRunProcessToNext(args);
            return null;
        });
        return args.isRunNext();
    }

    /**
     * A false result leaves the process unfinished even though no node follows.
     */
    protected boolean calcRuProcResult() {
        CalcRuProcResultEventArgs args = new CalcRuProcResultEventArgs();
        workflowCommonProxy().callReplaceIfPresent(plugin -> {
            plugin.onCalcRuProcResult(args);
            return null;
        });
        return args.isCalcRuProcResult();
    }

    /**
     * The proxy is built on every call, and the event args carry no node data.
     */
    protected void nodeEndDeal() {
        NodeEndEventArgs args = new NodeEndEventArgs();
        HRPluginProxy<WorkflowNodeEndExtPlugin> proxy = HRPlugInProxyFactory.create(new WorkflowNodeEndExtPluginImpl(),
                WorkflowNodeEndExtPlugin.class, NODE_END_EXT, (PluginFilter) null);
        proxy.callReplaceIfPresent(plugin -> {
            plugin.onNodeEndDeal(args);
            return null;
        });
    }

    /**
     * Package-private and static; each call creates a new proxy over a new default implementation.
     */
    static HRPluginProxy<WorkflowCommonExtPlugin> workflowCommonProxy() {
        return HRPlugInProxyFactory.create(new WorkflowCommonExtPluginImpl(), WorkflowCommonExtPlugin.class,
                WORKFLOW_COMMON_EXT, (PluginFilter) null);
    }
}
