/* Stand-in of the hspm app's revise-record service (IReviseRecordService), for building and running the module here: answers from hspm_reviserecord rows and their entryentity rows. */
package kd.hr.hspm.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class ReviseRecordService {

    /**
     * For each given revise record of the entity: record id (as a string) to the fields whose
     * value the revision changed, each {field, oldvalue, newvalue}.
     */
    public Map<String, Object> queryAndCompareReviseLog(String entityNumber, List<Long> recordIds) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject record : Rows.byIds("hspm_reviserecord", recordIds)) {
            if (!entityNumber.equals(record.getString("entitynumber"))) {
                continue;
            }
            List<Map<String, Object>> changes = new ArrayList<>();
            for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
                if (!Objects.equals(entry.get("oldvalue"), entry.get("newvalue"))) {
                    changes.add(Rows.toMap(entry, "field,oldvalue,newvalue"));
                }
            }
            result.put(String.valueOf(Rows.id(record)), changes);
        }
        return result;
    }
}
