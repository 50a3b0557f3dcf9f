/* Stand-in of the haos app's admin-org query service (IHAOSBatchAdminOrgInfoQueryService), for building and running the module here: answers from haos_adminorg rows (parentorg, startdate, enddate). */
package kd.hr.haos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class AdminOrgQueryService {

    /**
     * All orgs under each given org (not the org itself, any depth) valid at the date, each as a
     * map of id, number, name, parentorg and "rootorg" (the given org it was found under).
     */
    public List<Map<String, Object>> querySubOrgToList(List<Long> orgIds, Date date, Object option) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Long rootId : orgIds) {
            List<Long> parents = Collections.singletonList(rootId);
            while (!parents.isEmpty()) {
                List<Long> children = new ArrayList<>();
                for (DynamicObject org : Rows.byRef("haos_adminorg", "parentorg", parents)) {
                    if (Rows.validAt(org, date)) {
                        Map<String, Object> sub = Rows.toMap(org, "id,number,name,parentorg");
                        sub.put("rootorg", rootId);
                        result.add(sub);
                        children.add(Rows.id(org));
                    }
                }
                parents = children;
            }
        }
        return result;
    }
}
