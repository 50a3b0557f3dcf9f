/*
 * Outcome of one evaluation object in a processed batch: the process instance made for it (null
 * on failure) and whether it succeeded.
 */
package kd.opmc.pbs.business.domain.flowscan.entity;

import java.io.Serializable;

/**
 * 回写评估对象信息
 */
public class ReWriteEvalObjInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long evalObjId;

    private final Long ruProcId;

    private final boolean success;

    public ReWriteEvalObjInfo(Long evalObjId, Long ruProcId, boolean success) {
        this.evalObjId = evalObjId;
        this.ruProcId = ruProcId;
        this.success = success;
    }

    public Long getEvalObjId() {
        return evalObjId;
    }

    public Long getRuProcId() {
        return ruProcId;
    }
}
