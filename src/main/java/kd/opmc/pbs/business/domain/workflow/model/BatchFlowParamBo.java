/*
 * Parameters of a batch workflow step: the process instances concerned, which may hold several
 * copies of one process, each with its current-role entries.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 批量流程参数
 */
public class BatchFlowParamBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObjectCollection ruProcColl;

    public DynamicObjectCollection getRuProcColl() {
        return ruProcColl;
    }
}
