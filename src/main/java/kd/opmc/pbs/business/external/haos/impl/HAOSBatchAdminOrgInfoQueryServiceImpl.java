/*
 * Fetches sub-organizations through HRMServiceHelper, using the haos
 * IHAOSBatchAdminOrgInfoQueryService method querySubOrgToList.
 */
package kd.opmc.pbs.business.external.haos.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.haos.IHAOSBatchAdminOrgInfoQueryService;

public class HAOSBatchAdminOrgInfoQueryServiceImpl implements IHAOSBatchAdminOrgInfoQueryService {
    @Override
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> idList, Date ref) {
        // The remote call receives three arguments: the id list, the caller's date, and null. The
        // result is cast to a list of maps without checks.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "querySubOrgToList", new Object[]{idList, ref, null});
    }
}
