/*
 * Status of one evaluation object in a queued batch start (entry field entrytaskstatus).
 */
package kd.opmc.pbs.business.domain.flowscan.enums;

/**
 * 批量任务分录状态
 */
public enum EntryTaskStatusEnum {
    UNEXECUTE("10"),   //未执行
    COMPLETED("20"),   //已完成
    FAILED("30");      //失败

    private final String value;

    EntryTaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
