/*
 * Single (not merged) messages of the workflow run: each constant holds the id of its message
 * template and the tag its messages carry. PENDING tells the process creator that the process
 * was suspended.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程运行消息
 */
public enum FlowRuMsgEnum {
    PENDING(1733610000000000031L, "pbs_proc_pending");   //流程挂起

    private final Long templateId;

    private final String tag;

    FlowRuMsgEnum(Long templateId, String tag) {
        this.templateId = templateId;
        this.tag = tag;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getTag() {
        return tag;
    }
}
