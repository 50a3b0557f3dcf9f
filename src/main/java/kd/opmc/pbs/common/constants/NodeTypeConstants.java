/*
 * Primary keys of the preset pbs_nodetype rows (shipped in data/pbs_nodetype.json). The first four
 * values are the ones FlowNodeBo already holds; the others were chosen once for this module.
 */
package kd.opmc.pbs.common.constants;

/**
 * 流程节点类型常量
 */
public class NodeTypeConstants {

    /** 评分 */
    public static final Long EVALUATE_SCORE = 1732060830863766528L;
    /** 指标制定 */
    public static final Long INDICATOR_FORMULATE = 1732063251983807488L;
    /** 指标审核 */
    public static final Long INDICATOR_AUDIT = 1732770972878042112L;
    /** 指标确认 */
    public static final Long INDICATOR_CONFIRM = 1736911115461485568L;
    /** 批量评分并汇总 */
    public static final Long BATCH_EVALUSUMSCORE = 1732062049573321728L;
    /** 批量调整汇总分 */
    public static final Long BATCH_ADJUSTSUMSCORE = 1732062537848873984L;
    /** 面谈填写 */
    public static final Long INTERVIEW_WRITE = 1736911655788503040L;
    /** 面谈审核 */
    public static final Long INTERVIEW_AUDIT = 1736911826651865088L;
}
