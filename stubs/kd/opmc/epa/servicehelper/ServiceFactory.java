/* Stand-in of the epa app's service factory, for building and running the module here: the services LocalServiceInvokeHelper reaches by name. */
package kd.opmc.epa.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IEPAActevalobjService", new ActevalobjService());
        SERVICES.put("IEPAAssessActivityService", new AssessActivityService());
        SERVICES.put("IEPACalibrationService", new CalibrationService());
        SERVICES.put("IEPAEvalResultCalcService", new EvalResultCalcService());
        SERVICES.put("IEPAPerfWorkflowService", new PerfWorkflowService());
        SERVICES.put("IEPAActEvalRecordService", new ActEvalRecordService());
        SERVICES.put("IEPABatchGenEvalRecordService", new BatchGenEvalRecordService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
