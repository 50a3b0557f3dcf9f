/*
 * Implements IEPACalibrationService by passing opmc, epa, the interface name, the method name and
 * the arguments to LocalServiceInvokeHelper. The two void methods ignore its result.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.external.epa.IEPACalibrationService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

public class EPACalibrationServiceImpl implements IEPACalibrationService {
    @Override
    public boolean updateCalibrationFlowInstance(Map<Long, Long> calibrationGroupInsMap) {
        // The boolean cast unboxes the helper's result, so a null there throws
        // NullPointerException instead of yielding false.
        return (boolean)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPACalibrationService",
                "updateCalibrationFlowInstance", calibrationGroupInsMap);
    }

    /**
     * The parameter name differs from the interface's calibGroupIds, which has no effect because
     * arguments are forwarded by position.
     */
    @Override
    public void finishCalibGroup(List<Long> calibGroup) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPACalibrationService",
                "finishCalibGroup", calibGroup);
    }

    @Override
    public void synCalibTaskScoreAndLevel(List<Long> calibGroupIds) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPACalibrationService",
                "synCalibTaskScoreAndLevel", calibGroupIds);
    }
}
