/*
 * Pairs a platform DynamicObject for the run process with the list of CalibrationRuNodeBo entries
 * that go with it, as a serializable bean. The setter keeps the list reference it is given, so
 * later changes to that list show through the getter.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 *
 *
 * 描述：业务对象
 *
 */
public class CalibrationWFRunBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObject flowruproc;
    private List<CalibrationRuNodeBo> calibrationRuNodeBoList;

    public DynamicObject getFlowruproc() {
        return flowruproc;
    }

    public void setFlowruproc(DynamicObject flowruproc) {
        this.flowruproc = flowruproc;
    }

    public List<CalibrationRuNodeBo> getCalibrationRuNodeBoList() {
        return calibrationRuNodeBoList;
    }

    public void setCalibrationRuNodeBoList(List<CalibrationRuNodeBo> calibrationRuNodeBoList) {
        this.calibrationRuNodeBoList = calibrationRuNodeBoList;
    }
}
