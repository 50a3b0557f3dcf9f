/*
 * Operation types of a workflow instance request. RESET makes pre-creation build new instances
 * instead of reusing the existing ones.
 */
package kd.opmc.pbs.common.enums;

/**
 * 流程操作类型
 */
public enum FLowOpEnum {
    RESET("reset");

    private final String value;

    FLowOpEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
