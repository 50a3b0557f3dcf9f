/*
 * Sends an entity number and revise record ids to IReviseRecordService in the hspm application and
 * casts the result to a map. Unlike its neighbours, it dispatches via
 * HRMServiceHelper.invokeHRService rather than invokeHRMPService.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IHRPIReviseRecordService;

public class IHRPIReviseRecordServiceImpl implements IHRPIReviseRecordService {
    @Override
    public Map<String, Object> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordIdList) {
        return(Map<String, Object>)HRMServiceHelper.invokeHRService(
                "hspm", IREVISE_RECORD_SERVICE,
                "queryAndCompareReviseLog", new Object[]{entityNumber,reviseRecordIdList});
    }
}
