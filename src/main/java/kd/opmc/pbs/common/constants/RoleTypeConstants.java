/*
 * Primary keys of the preset pbs_perfresultroletype rows (shipped in data/pbs_perfresultroletype.json).
 * The same ids serve as the handler type of a node definition. Boxed, since callers use equals and
 * map keys.
 */
package kd.opmc.pbs.common.constants;

/**
 * 角色类型常量
 */
public class RoleTypeConstants {

    /** 员工本人 */
    public static final Long EMP_SELF = 1733521473429542912L;
    /** 指定人员 */
    public static final Long APPOINTOR = 1733521628413268992L;
    /** 直接上级 */
    public static final Long DIRECT_SUPERIOR = 1733521748701713408L;
    /** 间接上级 */
    public static final Long INDIRECT_SUPERIOR = 1733521862350576640L;
    /** 评估方案创建人 */
    public static final Long ASSESSMENT_PLAN_CREATOR = 1733521980642532352L;
    /** 评估活动创建人 */
    public static final Long ASSESSMENT_ACTIVITY_CREATOR = 1733522093637081088L;
    /** 评估活动责任人 */
    public static final Long ASSESSMENT_RESPONSIBLE_PERSON = 1733522206640017408L;
    /** 部门负责人 */
    public static final Long EMP_DEPHEADER = 1733522322142761984L;
    /** 指定岗位 */
    public static final Long APPOINT_POSITION = 1733522438618584064L;
    /** 指定行政组织负责人 */
    public static final Long APPOINT_DEPHEADER = 1733522551722185728L;
}
