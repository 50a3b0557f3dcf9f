/*
 * Holds ids, a sort number, a year, a period and localized texts for one row, as a serializable
 * bean with no logic. Each field has a plain getter and setter, and nothing is checked or derived.
 */
package kd.opmc.pbs.business.domain.param.bo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Uses Java serialization with a fixed serialVersionUID. Because eval is typed as the
 * ILocaleString interface, the object only serializes if the implementation stored there is itself
 * serializable.
 */
public class ActEvaObjSumareaInsBo implements Serializable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * 考核对象多语言
     */
    private String ole;
    /**
     * 考核对象排序号
     */
    private BigDecimal ose;
    /**
     * 考核分组多语言
     */
    private ILocaleString eval;
    /**
     * 考核对象FK
     */
    private Long actevalobj;
    /**
     * 流程运行节点实例FK
     */
    private Long flowrunode;
    /**
     * 流程运行节点执行人实例FK
     */
    private Long flowrurole;
    /**
     * 考核年度
     */
    private int assessyear;
    /**
     * 考核期间N/半年/年/项目
     */
    private String assessperiod;
    /**
     * 考核活动FK
     */
    private Long activity;
    /**
     * 考核组织FK
     */
    private Long perforg;
    /**
     * 流程管理实例FK
     */
    private Long flowruproc;
    /**
     * 流程实例FK
     */
    private Long flowrutask;

    public String getOle() {
        return ole;
    }

    public void setOle(String ole) {
        this.ole = ole;
    }

    /**
     * The sort number is a BigDecimal, so callers comparing values should use compareTo rather
     * than equals, which also compares scale.
     */
    public BigDecimal getOse() {
        return ose;
    }

    public void setOse(BigDecimal ose) {
        this.ose = ose;
    }

    /**
     * Returns the stored reference itself, so changes made through it affect this object.
     */
    public ILocaleString getEval() {
        return eval;
    }

    public void setEval(ILocaleString eval) {
        this.eval = eval;
    }

    public Long getActevalobj() {
        return actevalobj;
    }

    public void setActevalobj(Long actevalobj) {
        this.actevalobj = actevalobj;
    }

    public Long getFlowrunode() {
        return flowrunode;
    }

    public void setFlowrunode(Long flowrunode) {
        this.flowrunode = flowrunode;
    }

    public Long getFlowrurole() {
        return flowrurole;
    }

    public void setFlowrurole(Long flowrurole) {
        this.flowrurole = flowrurole;
    }

    /**
     * Because the year is a primitive int, it reads 0 when never set, whereas the Long id getters
     * return null.
     */
    public int getAssessyear() {
        return assessyear;
    }

    public void setAssessyear(int assessyear) {
        this.assessyear = assessyear;
    }

    /**
     * The period is free text, and nothing here validates it against a set of allowed values.
     */
    public String getAssessperiod() {
        return assessperiod;
    }

    public void setAssessperiod(String assessperiod) {
        this.assessperiod = assessperiod;
    }

    public Long getActivity() {
        return activity;
    }

    public void setActivity(Long activity) {
        this.activity = activity;
    }

    public Long getPerforg() {
        return perforg;
    }

    public void setPerforg(Long perforg) {
        this.perforg = perforg;
    }

    public Long getFlowruproc() {
        return flowruproc;
    }

    public void setFlowruproc(Long flowruproc) {
        this.flowruproc = flowruproc;
    }

    public Long getFlowrutask() {
        return flowrutask;
    }

    public void setFlowrutask(Long flowrutask) {
        this.flowrutask = flowrutask;
    }
}
