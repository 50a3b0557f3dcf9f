/*
 * Maps two maintenance modes to the string codes "1" and "2", which getValue exposes.
 */
package kd.opmc.pbs.business.domain.param.enums;

/**
 * 绩效归档维护功能
 */
public enum PerffileMaintainParamEnum {
    BY_ORGANIZATION("1"), // 按组织维护
    BY_EMPLOYMENT_HISTORY("2"); // 按任职维护

    private final String value;

    PerffileMaintainParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
