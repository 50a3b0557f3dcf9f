/*
 * Implements IEPAAssessActivityService by forwarding each method by name, with the strings opmc,
 * epa and IEPAAssessActivityService, to LocalServiceInvokeHelper and casting the Object it
 * returns.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.external.epa.IEPAAssessActivityService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

public class EPAAssessActivityServiceImpl implements IEPAAssessActivityService {
    @Override
    public Map<Long, String> queryActivityNameByIds(List<Long> idlist) {
        return (Map<Long, String>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAAssessActivityService",
                "queryActivityNameByIds", idlist);
    }

    @Override
    public Long queryActivitySchemeCreator(Long activityId) {
        // The Long cast lets a null result through unchanged, so a null from the helper is
        // returned as null rather than throwing.
        return (Long)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAAssessActivityService",
                "queryActivitySchemeCreator", activityId);
    }
}
