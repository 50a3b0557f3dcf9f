/*
 * Declares a batch lookup of all sub-organizations for a list of org ids at a given date.
 */
package kd.opmc.pbs.business.external.haos;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IHAOSBatchAdminOrgInfoQueryService {

    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> ids, Date date);
}
