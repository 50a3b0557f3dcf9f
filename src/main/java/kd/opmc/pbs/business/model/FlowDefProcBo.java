/*
 * Holds one process of a flow definition: sequence, multilingual and current-language name, matrix
 * and major flags, workflow type and its FlowNodeBo nodes. Setting the multilingual name also
 * refreshes flowName from LocaleString.getLocaleValue. The two names stay in step unless
 * setFlowName is called directly afterwards. Both names start as a single space rather than null.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FlowDefProcBo implements Serializable {

    private static final long serialVersionUID = 1L;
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
    private String workflowType;

    /**
     * 流程节点列表
     */
    private List<FlowNodeBo> nodes;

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
        // A null argument sets flowName to a single space, the same as its initial value;
        // otherwise the text for the current language is copied now and does not follow later
        // language changes.
        this.setFlowName(flowNameMultiLang == null ? " ":flowNameMultiLang.getLocaleValue());
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        // Writes only the plain name, leaving flowNameMultiLang untouched, so the two can diverge.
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

    public List<FlowNodeBo> getNodes() {
        return nodes;
    }

    public void setNodes(List<FlowNodeBo> nodes) {
        this.nodes = nodes;
    }

    /**
     * Unlike FlowDefProcItemBo, this type has no default and stays null until set.
     */
    public String getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(String workflowType) {
        this.workflowType = workflowType;
    }
}
