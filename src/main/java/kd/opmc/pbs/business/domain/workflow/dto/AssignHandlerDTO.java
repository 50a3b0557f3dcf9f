/*
 * One handler change of a run role: the role, the task concerned, the handler, and the kind of
 * change (0 add a task, 1 change the handler, 2 expire the task).
 */
package kd.opmc.pbs.business.domain.workflow.dto;

import java.io.Serializable;

/**
 * 指定处理人参数
 */
public class AssignHandlerDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long roleId;

    private Long taskId;

    private Long handlerId;

    private Short handType;

    public Long getRoleId() {
        return roleId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Long getHandlerId() {
        return handlerId;
    }

    public Short getHandType() {
        return handType;
    }
}
