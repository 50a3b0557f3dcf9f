/*
 * Support operations on run tasks. updateTaskStatus stamps a new status on the given task objects
 * in memory; the caller saves them.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;

/**
 * 流程-运行辅助服务类
 */
public class FlowRunSupDomainService {

    /**
     * 更新任务状态（不保存）
     * @param tasks 任务
     * @param taskStatus 任务状态
     */
    public void updateTaskStatus(DynamicObject[] tasks, String taskStatus) {
        WorkflowUtils.updateTaskStatus(tasks, taskStatus);
    }
}
