/*
 * Status codes of a process instance (pbs_flowruproc.procstatus). They follow the node codes for the
 * same states; DEPRECATED marks an abandoned instance. PENDING means suspended.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程实例状态
 */
public enum FlowRuProcStatusEnum {
    PENDING("10"),       //已挂起
    STOP("15"),          //暂停
    RUNNING("20"),       //处理中
    NOTACTIVE("30"),     //未启动
    FINISHED("40"),      //已完成
    DEPRECATED("50");    //已废弃

    private final String code;

    FlowRuProcStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
