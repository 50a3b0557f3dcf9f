/*
 * A node definition (pbs_flowdefnode) with its role definitions.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 流程节点定义对象
 */
public class FlowDefNodeBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The node definition record. getPbsWorkflowCollByIds takes it from a process definition's
     * nodeentry rows, and its id is the key used to find the node's role records.
     */
    private DynamicObject flowdefNodeDyn;

    /**
     * The role records of the node. getPbsWorkflowCollByIds fills this with the pbs_flowdefrole
     * records whose defnode equals the node id, and leaves it as an empty collection when there
     * are none, so callers need not check for null.
     */
    private DynamicObjectCollection flowdefRoleDynColl;

    public DynamicObject getFlowdefNodeDyn() {
        return flowdefNodeDyn;
    }

    public void setFlowdefNodeDyn(DynamicObject flowdefNodeDyn) {
        this.flowdefNodeDyn = flowdefNodeDyn;
    }

    public DynamicObjectCollection getFlowdefRoleDynColl() {
        return flowdefRoleDynColl;
    }

    public void setFlowdefRoleDynColl(DynamicObjectCollection flowdefRoleDynColl) {
        this.flowdefRoleDynColl = flowdefRoleDynColl;
    }
}
