/*
 * One finding of the workflow data check: the workflow it concerns and the message shown.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;

/**
 * 流程校验结果
 */
public class CheckFlowBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long workflowId;

    private String message;

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
