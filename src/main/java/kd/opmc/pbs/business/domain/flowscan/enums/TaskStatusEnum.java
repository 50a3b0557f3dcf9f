/*
 * Status of a queued batch-start header (pbs_batchstartevaobj.taskstatus).
 */
package kd.opmc.pbs.business.domain.flowscan.enums;

/**
 * 批量任务状态
 */
public enum TaskStatusEnum {
    UNPROCESS("10"),    //未处理
    PUSHED("20"),       //已推送
    PROCESSING("30"),   //处理中
    PROCESSED("40");    //已处理

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
