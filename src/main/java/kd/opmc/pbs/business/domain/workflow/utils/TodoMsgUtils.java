/*
 * Keeps the to-dos of the workflow tasks in line with the tasks. updateTodoMsgStatus turns each
 * task into one to-do row (task id, task status, handler when loaded, and whether it is still to
 * do: stored and WAITING or PROCESSING) and hands the rows to the TodoMsgSyncExtPlugin extension point, whose
 * default implementation saves them in the pss app. urgeMsgs lists the urge (reminder) templates.
 */
package kd.opmc.pbs.business.domain.workflow.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.opmc.pbs.business.domain.extpoint.impl.TodoMsgSyncExtPluginImpl;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.sdk.opmc.pbs.business.extpoint.TodoMsgSyncExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.SyncTodoMsgEventArgs;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;

/**
 * 待办消息工具类
 */
public class TodoMsgUtils {

    /**
     * 催办类消息
     */
    public static final Set<FlowRuMsgMergeEnum> urgeMsgs = Collections.unmodifiableSet(EnumSet.of(
            FlowRuMsgMergeEnum.URG_FORMULATE_SIN, FlowRuMsgMergeEnum.URG_FORMULATE_MUL,
            FlowRuMsgMergeEnum.URG_EVALUATE_SIN, FlowRuMsgMergeEnum.URG_EVALUATE_MUL,
            FlowRuMsgMergeEnum.URG_INTERVIEW_SIN, FlowRuMsgMergeEnum.URG_INTERVIEW_MUL,
            FlowRuMsgMergeEnum.URG_CALIBRATION_SIN));

    /**
     * 待办状态：待处理、处理中
     */
    private static final List<String> TODO_STATUS = Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(),
            FlowRuTaskStatusEnum.PROCESSING.getCode());

    /**
     * 按任务状态更新待办
     *
     * @param tasks 任务（至少含id、taskstatus）
     */
    public static void updateTodoMsgStatus(List<DynamicObject> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        // A task no longer stored (deleted) has nothing left to do.
        Set<Long> storedTaskIds = new FlowRuTaskEntityService().queryTasksStatusByIds(
                tasks.stream().map(t -> t.getLong("id")).collect(Collectors.toList())).keySet();
        List<Map<String, Object>> todoMsgList = new ArrayList<>(tasks.size());
        for (DynamicObject task : tasks) {
            Map<String, Object> todoMsg = new HashMap<>(8);
            String taskStatus = task.getString("taskstatus");
            todoMsg.put("taskid", task.getLong("id"));
            todoMsg.put("taskstatus", taskStatus);
            todoMsg.put("todo", storedTaskIds.contains(task.getLong("id")) && TODO_STATUS.contains(taskStatus));
            long handlerId = task.getLong("handler.id");
            if (handlerId != 0L) {
                todoMsg.put("handler", handlerId);
            }
            todoMsgList.add(todoMsg);
        }
        SyncTodoMsgEventArgs args = new SyncTodoMsgEventArgs();
        args.setTodoMsgList(todoMsgList);
        HRPluginProxy<TodoMsgSyncExtPlugin> proxy = new HRPluginProxy<>(new TodoMsgSyncExtPluginImpl(),
                TodoMsgSyncExtPlugin.class, "kd.sdk.opmc.pbs.business.extpoint.TodoMsgSyncExtPlugin#onSyncTodoMsg", (PluginFilter) null);
        proxy.callReplaceIfPresent(plugin -> {
            plugin.onSyncTodoMsg(args);
            return null;
        });
    }
}
