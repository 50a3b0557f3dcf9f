/*
 * Holds one stored process entry of a flow definition. It carries the entry ID, sequence, names,
 * matrix and major flags, workflow type, the entry ID of its stage's major process and its
 * FlowNodeItemBo nodes. Setting the multilingual name also refreshes flowName for the current
 * language. workflowtype starts as "2", and both names start as a single space.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FlowDefProcItemBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分录ID
     */
    private long id;

    /**
     * 流程顺序
     */
    private int flowSeq;

    /**
     * 流程名称(多语言)
     */
    private LocaleString flowNameMultiLang = new LocaleString(" ");

    /**
     * 流程名称（取当前语言环境对应的值）
     */
    private String flowName = " ";

    /**
     * 是否矩阵流程
     */
    private boolean matrixProc;

    /**
     * 是否主流程
     */
    private boolean majorProc;

    /**
     * 流程类型
     */
    private String workflowtype = "2";

    /**
     * 阶段主流程分录ID
     */

    private long majorProcId;

    /**
     * 流程节点明细
     */
    private List<FlowNodeItemBo> nodes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFlowSeq() {
        return flowSeq;
    }

    public void setFlowSeq(int flowSeq) {
        this.flowSeq = flowSeq;
    }

    public LocaleString getFlowNameMultiLang() {
        return flowNameMultiLang;
    }

    public void setFlowNameMultiLang(LocaleString flowNameMultiLang) {
        this.flowNameMultiLang = flowNameMultiLang;
        // Here a null argument yields an empty string, not the single space used as the field
        // default or by FlowDefProcBo, so code comparing names must allow for both.
        this.setFlowName(flowNameMultiLang == null ? "":flowNameMultiLang.getLocaleValue());
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        // Sets only the plain name; flowNameMultiLang keeps its old value.
        this.flowName = flowName;
    }

    public boolean isMatrixProc() {
        return matrixProc;
    }

    public void setMatrixProc(boolean matrixProc) {
        this.matrixProc = matrixProc;
    }

    public boolean isMajorProc() {
        return majorProc;
    }

    public void setMajorProc(boolean majorProc) {
        this.majorProc = majorProc;
    }

    public String getWorkflowtype() {
        return workflowtype;
    }

    /**
     * Replaces the default of "2"; passing null leaves the field null, with no fallback.
     */
    public void setWorkflowtype(String workflowtype) {
        this.workflowtype = workflowtype;
    }

    /**
     * Returns 0 until set, since the field is a primitive long.
     */
    public long getMajorProcId() {
        return majorProcId;
    }

    public void setMajorProcId(long majorProcId) {
        this.majorProcId = majorProcId;
    }

    public List<FlowNodeItemBo> getNodes() {
        return nodes;
    }

    public void setNodes(List<FlowNodeItemBo> nodes) {
        // The caller's list is stored itself, so node edits made through it later show here.
        this.nodes = nodes;
    }

}
