/* Stand-in of the hrcs app's performance-scheme service, for building and running the module here: answers from hrcs_perfstrategy rows (perforg, status, publishtime). */
package kd.hr.hrcs.servicehelper;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class StrategyService {

    /** The latest published (status "C") scheme of the performance org; null when none. */
    public Map<String, Object> getPerfOrg(Long perfOrgId) {
        DynamicObject latest = null;
        for (DynamicObject scheme : Rows.byRef("hrcs_perfstrategy", "perforg", Collections.singletonList(perfOrgId))) {
            if ("C".equals(scheme.getString("status"))
                    && (latest == null || scheme.getDate("publishtime").after(latest.getDate("publishtime")))) {
                latest = scheme;
            }
        }
        return latest == null ? null : Rows.toMap(latest, "id,number,name,perforg,status,publishtime");
    }

    /** The performance org of the scheme; null when there is no such scheme. */
    public Long getPerfOrgId(Long strategyId) {
        return Rows.ref(Rows.byId("hrcs_perfstrategy", strategyId), "perforg");
    }
}
