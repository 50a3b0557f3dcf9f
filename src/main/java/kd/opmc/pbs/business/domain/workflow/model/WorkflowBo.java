/*
 * A workflow (pbs_workflow) with its node definitions and their roles.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 工作流对象
 */
public class WorkflowBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The pbs_workflow record. Its entryentity rows name the process definitions whose nodes make
     * up the node list below.
     */
    private DynamicObject workflowDyn;

    /**
     * The nodes of all the workflow's process definitions. Definitions follow the order of their
     * entry rows, and the nodes of one definition are sorted by seq.
     */
    private List<FlowDefNodeBo> flowdefNodeBoList;

    public DynamicObject getWorkflowDyn() {
        return workflowDyn;
    }

    public void setWorkflowDyn(DynamicObject workflowDyn) {
        this.workflowDyn = workflowDyn;
    }

    public List<FlowDefNodeBo> getFlowdefNodeBoList() {
        return flowdefNodeBoList;
    }

    public void setFlowdefNodeBoList(List<FlowDefNodeBo> flowdefNodeBoList) {
        this.flowdefNodeBoList = flowdefNodeBoList;
    }
}
