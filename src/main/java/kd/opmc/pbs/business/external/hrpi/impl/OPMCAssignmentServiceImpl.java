/*
 * Fetches card fields for assignment ids from IHRPIAssignmentService in hrpi, with the result
 * keyed by assignment id.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.opmc.pbs.business.external.hrpi.IOPMCAssignmentService;

/**
 * @description: OPMC任职服务
 *
 */
public class OPMCAssignmentServiceImpl implements IOPMCAssignmentService {

    /** HRPI任职service */
    private static final String ASSIGNMENT_SERVICE = "IHRPIAssignmentService";

    @Override
    public Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIds) {
        // When HRCollUtil reports the list empty, a new mutable map is returned and the service is
        // not called.
        if (HRCollUtil.isEmpty(assignmentIds)) {
            return Maps.newHashMap();
        }
        return ((Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
            ASSIGNMENT_SERVICE, "queryCardFields", new Object[] {assignmentIds}));
    }

}
