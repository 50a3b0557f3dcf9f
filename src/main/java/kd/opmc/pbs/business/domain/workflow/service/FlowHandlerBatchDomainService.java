/*
 * Sends the merged workflow messages. sendMessageMerge takes each SendMessageDTO's tasks (by task
 * id, or all open tasks of a batch number), keeps those still WAITING or PROCESSING and groups
 * them by handler and node definition. Each group becomes one message to its handler: the single
 * template when the group touches one evaluation object, the multiple template when it touches
 * several. Its link carries the batch id of pbs_batchtaskmap rows saved for the group. Handlers
 * whose account is disabled get no message. The hooks of WorkflowCommonExtPlugin give the DTOs
 * (onInitializeCustomerParams), whether a group is merged or each task has its own message
 * (onMergeTask) and the parameters each message goes out with (onModifyToMsgParams). The
 * cooperators of the main tasks are then dealt with by
 * FlowCooperateDomainService.dealCooperateTasks with the same DTOs.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.msg.service.MergeMsgSendService;
import kd.opmc.pbs.business.domain.workflow.entityservice.BatchTaskmapEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.sdk.opmc.pbs.business.extpoint.args.InitializeCustomerParamsEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.MergeTaskEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.ModifyToMsgParamsEventArgs;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

/**
 * 流程任务批量消息服务
 */
public class FlowHandlerBatchDomainService {

    /**
     * This log records a group whose message failed. The tasks of that group are marked as not
     * sent.
     */
    private static final Log LOG = LogFactory.getLog(FlowHandlerBatchDomainService.class);

    /**
     * 单个任务的处理表单
     */
    private static final String TASK_FORM_ID = "pbs_flowrutask";

    /**
     * 批量任务列表表单（按batchTaskId打开）
     */
    private static final String BATCH_TASK_FORM_ID = "pbs_batchtask";

    /**
     * 合并发送消息
     *
     * @param msgDtoList 消息参数
     * @return key：任务ID value：是否已发送
     */
    public Map<Long, Boolean> sendMessageMerge(List<SendMessageDTO> msgDtoList) {
        // Task ids given directly in a DTO start as false and turn true once their group's message
        // is sent. Tasks found through a batch number get a key only when a send is attempted for
        // them.
        Map<Long, Boolean> ret = new HashMap<>(16);
        InitializeCustomerParamsEventArgs initArgs = new InitializeCustomerParamsEventArgs();
        initArgs.setInputDtoList(msgDtoList);
        // From here on, the list used is the one the plugin leaves as output. If that list is
        // empty, nothing is queried and dealCooperateTasks is not called.
        FlowRuProcDomainService.workflowCommonProxy().callReplaceIfPresent(plugin -> {
            plugin.onInitializeCustomerParams(initArgs);
            return null;
        });
        msgDtoList = initArgs.getOutputDtoList();
        if (CollectionUtils.isEmpty(msgDtoList)) {
            return ret;
        }
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for (SendMessageDTO dto : msgDtoList) {
            DynamicObject[] tasks;
            if (CollectionUtils.isNotEmpty(dto.getTasks())) {
                dto.getTasks().forEach(taskId -> ret.put(taskId, false));
                tasks = flowRuTaskEntityService.queryMergerMsgTasksByIds(dto.getTasks());
            } else if (HRStringUtils.isNotEmpty(dto.getBatchNo())) {
                tasks = flowRuTaskEntityService.queryTasksByBatchNo(dto.getBatchNo());
                // The batch's tasks become the DTO's, so their cooperators are dealt with below.
                dto.setTasks(Arrays.stream(tasks).map(t -> t.getLong("id")).collect(Collectors.toList()));
            } else {
                // A DTO that has neither task ids nor a batch number sends nothing, but it is
                // still passed to dealCooperateTasks.
                continue;
            }
            // When there are no tasks or no message enum, no message is sent. The DTO's
            // cooperators are still dealt with below.
            if (tasks.length > 0 && dto.getMsgEnumBO() != null) {
                sendMergedMessages(tasks, dto, ret);
            }
        }
        // This runs once, after all DTOs have been handled, whether or not any message went out.
        new FlowCooperateDomainService().dealCooperateTasks(msgDtoList);
        return ret;
    }

    private void sendMergedMessages(DynamicObject[] tasks, SendMessageDTO dto, Map<Long, Boolean> ret) {
        // The processes of all the tasks are loaded in one query. A repeated process id keeps the
        // last record.
        List<Long> procIds = Arrays.stream(tasks).map(t -> t.getLong("flowruproc.id")).distinct().collect(Collectors.toList());
        Map<Long, DynamicObject> procMap = Arrays.stream(new FlowRuProcEntityService().loadRuProcByIds(procIds))
                .collect(Collectors.toMap(p -> p.getLong("id"), p -> p, (v1, v2) -> v2));
        Map<Long, Long> taskActevalobjMap = new HashMap<>(16);
        for (DynamicObject task : tasks) {
            // Each task is mapped to the evaluation object of its process. This map drives the
            // batch rows, the template choice and the file names.
            taskActevalobjMap.put(task.getLong("id"), procMap.get(task.getLong("flowruproc.id")).getLong("actevalobj"));
        }
        // The args start without input. A plugin decides through isMergeMsg whether tasks are
        // grouped.
        MergeTaskEventArgs mergeArgs = new MergeTaskEventArgs();
        FlowRuProcDomainService.workflowCommonProxy().callReplaceIfPresent(plugin -> {
            plugin.onMergeTask(mergeArgs);
            return null;
        });
        // 按处理人、节点定义分组，每组一条消息；不合并时每个任务一条
        Map<String, List<DynamicObject>> groups = Arrays.stream(tasks).collect(Collectors.groupingBy(t -> mergeArgs.isMergeMsg()
                ? t.getLong("handler.id") + "_" + t.getLong("flowrunode.flownodedef.id") : String.valueOf(t.getLong("id")),
                LinkedHashMap::new, Collectors.toList()));
        // One batch id is generated for each group, in the same order as the groups are walked
        // later.
        long[] batchIds = ORM.create().genLongIds("pbs_batchtaskmap", groups.size());
        List<DynamicObject> batchTaskMaps = new ArrayList<>(tasks.length);
        FlowRuSecondDomainService flowRuSecondDomainService = new FlowRuSecondDomainService();
        int i = 0;
        for (List<DynamicObject> group : groups.values()) {
            List<Long> taskIds = group.stream().map(t -> t.getLong("id")).collect(Collectors.toList());
            // Batch rows are saved for every group, including groups whose handler is later found
            // disabled.
            batchTaskMaps.addAll(flowRuSecondDomainService.generateBatchTaskDetails(batchIds[i++], taskIds, taskActevalobjMap));
        }
        new BatchTaskmapEntityService().save(batchTaskMaps.toArray(new DynamicObject[0]));

        // The workflow type is taken from the first task and used for every evaluation object.
        // Type "3" selects the interview query for file names.
        String workflowType = tasks[0].getString("flowruproc.workflowtype");
        List<Long> evalObjIds = taskActevalobjMap.values().stream().distinct().collect(Collectors.toList());
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        Map<Long, String> perffileNames = "3".equals(workflowType)
                ? iepaActevalobjService.queryInterViewObjPerffileNamesByObjIds(evalObjIds)
                : iepaActevalobjService.queryActEvalObjPerffileNamesByObjIds(evalObjIds);
        List<Long> handlerIds = Arrays.stream(tasks).map(t -> t.getLong("handler.id")).distinct().collect(Collectors.toList());
        // A handler with no entry in this map is treated the same as a disabled one.
        Map<Long, Boolean> userEnableMap = batchQueryUserIsEnable(handlerIds);
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        FlowMsgMergeEnumBO msgEnumBO = dto.getMsgEnumBO();
        i = 0;
        for (List<DynamicObject> group : groups.values()) {
            long batchId = batchIds[i++];
            List<Long> taskIds = group.stream().map(t -> t.getLong("id")).collect(Collectors.toList());
            long handlerId = group.get(0).getLong("handler.id");
            // A skipped group leaves its tasks as they were: false for ids given directly, and no
            // key for tasks found by batch number.
            if (!Boolean.TRUE.equals(userEnableMap.get(handlerId))) {
                continue;
            }
            // The mask and the file name use the first task's object, even when the group touches
            // several objects.
            long actevalobjId = taskActevalobjMap.get(taskIds.get(0));
            long objCount = taskIds.stream().map(taskActevalobjMap::get).distinct().count();
            // Example: three tasks on objects 5, 5 and 8 give a count of 2, so the multiple
            // template is used if one is set, and the single template otherwise.
            FlowRuMsgMergeEnum msgEnum = objCount > 1 && msgEnumBO.getMultiple() != null ? msgEnumBO.getMultiple() : msgEnumBO.getSingle();
            try {
                Map<String, String> urlParams = new HashMap<>(8);
                // The node definition of the first task, the group size and the template decide
                // which form the link opens.
                urlParams.put("formId", getMessageFormId(msgEnum, group,
                        flowRuNodeEntityService.queryDefNodeByTaskId(taskIds.get(0))));
                urlParams.put("batchTaskId", String.valueOf(batchId));
                urlParams.put("mask", String.valueOf(actevalobjId));
                if (HRStringUtils.isNotEmpty(dto.getReason())) {
                    urlParams.put("reason", dto.getReason());
                }
                // When no name map was returned, the actevalobj parameter is present but null.
                urlParams.put("actevalobj", perffileNames == null ? null : perffileNames.get(actevalobjId));
                ModifyToMsgParamsEventArgs msgParamsArgs = new ModifyToMsgParamsEventArgs();
                // The plugin gets a copy of the parameters. The message is sent with whatever it
                // leaves as output.
                msgParamsArgs.setInputMsgParam(new HashMap<>(urlParams));
                FlowRuProcDomainService.workflowCommonProxy().callReplaceIfPresent(plugin -> {
                    plugin.onModifyToMsgParams(msgParamsArgs);
                    return null;
                });
                Map<String, String> msgParams = new HashMap<>(8);
                // Output values are turned into strings, and null values stay null.
                msgParamsArgs.getOutputMsgParam().forEach((key, value) -> msgParams.put(key, Objects.toString(value, null)));
                DynamicObject ruProc = procMap.get(group.get(0).getLong("flowruproc.id"));
                // The message goes to the group's single handler and carries the process of the
                // group's first task.
                new MergeMsgSendService().sendMessageWithUrl(msgEnum.getTemplateId(), Collections.singletonList(handlerId),
                        ruProc, msgParams, msgEnum.getTag());
                taskIds.forEach(taskId -> ret.put(taskId, true));
            } catch (Exception e) {
                LOG.error("【OPMC】-sendMessageMerge failed,taskIds:" + taskIds, e);
                taskIds.forEach(taskId -> ret.put(taskId, false));
            }
        }
    }

    /**
     * 消息跳转表单：只涉及一个任务的消息打开该任务；多个任务、多条消息模板或批量处理节点打开批量任务列表
     *
     * @param msgEnum 消息模板
     * @param tasks 消息涉及的任务
     * @param defNode 首个任务的节点定义
     * @return 表单ID
     */
    public String getMessageFormId(FlowRuMsgMergeEnum msgEnum, List<DynamicObject> tasks, DynamicObject defNode) {
        // A node counts as a batch node when its nodetype id is either batch evaluation sum score
        // or batch adjust sum score.
        boolean batchNode = defNode != null && (NodeTypeConstants.BATCH_EVALUSUMSCORE.equals(defNode.getLong("nodetype.id"))
                || NodeTypeConstants.BATCH_ADJUSTSUMSCORE.equals(defNode.getLong("nodetype.id")));
        // Example: one task on an ordinary node with a template whose name does not end in "_MUL"
        // opens the task form. Two tasks, or such a template name, open the batch task list.
        if (batchNode || tasks.size() > 1 || msgEnum.name().endsWith("_MUL")) {
            return BATCH_TASK_FORM_ID;
        }
        return TASK_FORM_ID;
    }

    /**
     * 批量查询用户是否可用
     */
    public Map<Long, Boolean> batchQueryUserIsEnable(List<Long> userIds) {
        // Each user id is mapped to whether the user is enabled. sendMergedMessages sends only to
        // handlers mapped to true.
        return new FlowBatchHandlerDomainService().batchQueryUserIsEnable(userIds);
    }
}
