/*
 * Operations on the cooperators of a task: add, adjust, delete.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 协办人操作类型
 */
public enum FlowCooperatorEnum {
    ADD_COOPERATOR("add"),        //新增协办人
    ADJUST_COOPERATOR("adjust"),  //调整协办人
    DEL_COOPERATOR("delete");     //删除协办人

    private final String code;

    FlowCooperatorEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
