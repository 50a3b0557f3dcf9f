/*
 * Enumerates task types, each holding a fixed string code returned by getValue. The start and
 * pre-instantiation steps use codes "1" to "7", and the task information update uses the separate
 * code "100".
 */
package kd.opmc.pbs.business.domain.flowscan.enums;

public enum TaskTypeEnum {
    /**
     * 运行启动
     */
    INDICATOR_START("1"),
    /**
     * 评估方案启动
     */
    EVAL_START("2"),
    /**
     * 指标预实例化
     */
    INDICATOR_PRE_INSTANTIATION("3"),
    /**
     * 评估关系预实例化
     */
    EVAL_PRE_INSTANTIATION("4"),
    /**
     * 面谈单预实例化
     */
    INT_PRE_INSTANTIATION("5"),
    /**
     * 面谈启动
     */
    INTERVIEW_START("6"),
    /**
     *
     * 校准启动
     */
    CALIBRATION_START("7"),
    /**
     * 任务信息更新
     */
    TASK_UPDATE("100"),
    ;

    private final String value;

    public String getValue() {
        return value;
    }

    TaskTypeEnum(String value) {
        this.value = value;
    }
}
