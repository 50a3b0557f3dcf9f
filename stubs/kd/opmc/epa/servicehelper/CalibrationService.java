/* Stand-in of the epa app's calibration service (IEPACalibrationService), for building and running the module here: keeps epa_calibgroup rows and the calibrated results of their epa_actevaobj rows. */
package kd.opmc.epa.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class CalibrationService {

    /** Writes the calibration process instance ids to the groups. */
    public boolean updateCalibrationFlowInstance(Map<Long, Long> groupInstances) {
        ActevalobjService.writeInstances("epa_calibgroup", groupInstances, "calibflowins");
        return true;
    }

    /** Marks the groups finished (status "1"). */
    public void finishCalibGroup(List<Long> groupIds) {
        ActevalobjService.setField("epa_calibgroup", groupIds, "status", "1");
    }

    /** The groups' objects take their calibrated score and level as their result. */
    public void synCalibTaskScoreAndLevel(List<Long> groupIds) {
        DynamicObject[] objs = Rows.byRef(ActevalobjService.OBJ, "calibgroup", groupIds);
        for (DynamicObject obj : objs) {
            obj.set("score", obj.get("calibscore"));
            obj.set("level", obj.get("caliblevel"));
        }
        Rows.save(ActevalobjService.OBJ, objs);
    }
}
