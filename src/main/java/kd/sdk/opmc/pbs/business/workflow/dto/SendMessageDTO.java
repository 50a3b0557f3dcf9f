/*
 * A merged message to send: either for the given task ids or for all tasks of a batch number,
 * with the single and multiple templates to use, a reason, and whether the tasks are co-tasks.
 */
package kd.sdk.opmc.pbs.business.workflow.dto;

import java.io.Serializable;
import java.util.List;

import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

public class SendMessageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> tasks;

    private String batchNo;

    private FlowMsgMergeEnumBO msgEnumBO;

    private String reason;

    private boolean coTaskSendMsg;

    public SendMessageDTO(List<Long> tasks, FlowMsgMergeEnumBO msgEnumBO) {
        this.tasks = tasks;
        this.msgEnumBO = msgEnumBO;
    }

    public SendMessageDTO(String batchNo, FlowMsgMergeEnumBO msgEnumBO) {
        this.batchNo = batchNo;
        this.msgEnumBO = msgEnumBO;
    }

    public List<Long> getTasks() {
        return tasks;
    }

    public void setTasks(List<Long> tasks) {
        this.tasks = tasks;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public FlowMsgMergeEnumBO getMsgEnumBO() {
        return msgEnumBO;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isCoTaskSendMsg() {
        return coTaskSendMsg;
    }

    public void setCoTaskSendMsg(boolean coTaskSendMsg) {
        this.coTaskSendMsg = coTaskSendMsg;
    }
}
