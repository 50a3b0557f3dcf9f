/*
 * Outcome of assigning a handler to a run role: the role, handler and task, whether it was done,
 * and why not.
 */
package kd.opmc.pbs.business.domain.workflow.vo;

import java.io.Serializable;

/**
 * 指定处理人结果
 */
public class AssignHandlerVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed ids such as this one, handlerId and taskId stay null until set, so callers must check
     * for null before unboxing them.
     */
    private Long roleId;

    private Long handlerId;

    private Long taskId;

    /**
     * Defaults to false, so a result that is never marked with setSuccess(true) reads as a
     * failure.
     */
    private boolean success;

    /**
     * Null unless set, and nothing here ties it to success, so a result may carry both a message
     * and success, or neither.
     */
    private String errorMessage;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(Long handlerId) {
        this.handlerId = handlerId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
