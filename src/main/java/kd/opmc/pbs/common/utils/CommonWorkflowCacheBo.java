/*
 * Cache entry of one workflow version: the pbs_workflow record, its pbs_flowdefproc definition and
 * the role definitions (pbs_flowdefrole) by id.
 */
package kd.opmc.pbs.common.utils;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 工作流缓存对象
 */
public class CommonWorkflowCacheBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObject workflow;

    private DynamicObject flowDef;

    private Map<Long, DynamicObject> flowRoleDefMap;

    public DynamicObject getWorkflow() {
        return workflow;
    }

    public void setWorkflow(DynamicObject workflow) {
        this.workflow = workflow;
    }

    public DynamicObject getFlowDef() {
        return flowDef;
    }

    public void setFlowDef(DynamicObject flowDef) {
        this.flowDef = flowDef;
    }

    public Map<Long, DynamicObject> getFlowRoleDefMap() {
        return flowRoleDefMap;
    }

    public void setFlowRoleDefMap(Map<Long, DynamicObject> flowRoleDefMap) {
        this.flowRoleDefMap = flowRoleDefMap;
    }
}
