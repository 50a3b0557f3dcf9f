/*
 * Declares calibration-group operations; getInstance returns whatever ServiceFactory supplies for
 * this interface, and EPACalibrationServiceImpl forwards each call by method name through
 * LocalServiceInvokeHelper.
 */
package kd.opmc.pbs.business.external.epa;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.ServiceFactory;

public interface IEPACalibrationService {

    static IEPACalibrationService getInstance(){
        return ServiceFactory.getService(IEPACalibrationService.class);
    }

    boolean updateCalibrationFlowInstance(Map<Long, Long> calibrationGroupInsMap);

    void finishCalibGroup(List<Long> calibGroupIds);

    void synCalibTaskScoreAndLevel(List<Long> calibGroupIds);
}
