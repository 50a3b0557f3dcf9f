/*
 * Kind of object whose entry a process instance follows (pbs_flowruproc.refobjtype): an area for
 * a matrix definition, a form otherwise.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 关联对象类型
 */
public enum RefObjTypeEnum {
    FORM("1"),   //表单
    AREA("2");   //领域

    private final String code;

    RefObjTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
