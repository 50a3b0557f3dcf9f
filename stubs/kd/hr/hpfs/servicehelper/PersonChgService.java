/* Stand-in of the hpfs app's person-change service (IHPFSPersonChgService), for building and running the module here: answers from hpfs_chgrecord rows and their entryentity rows. */
package kd.hr.hpfs.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class PersonChgService {

    static final String RECORD_FIELDS = "id,number,employee,chgtype,effectdate";

    public Map<String, Object> getChgInfoByRecordId(Long recordId) {
        DynamicObject record = Rows.byId("hpfs_chgrecord", recordId);
        return record == null ? null : Rows.toMap(record, RECORD_FIELDS);
    }

    /** The record with "details": its changed fields, each {field, oldvalue, newvalue}. */
    public Map<String, Object> getChgInfoDetailByRecordId(Long recordId) {
        DynamicObject record = Rows.byId("hpfs_chgrecord", recordId);
        if (record == null) {
            return null;
        }
        Map<String, Object> info = Rows.toMap(record, RECORD_FIELDS);
        List<Map<String, Object>> details = new ArrayList<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            details.add(Rows.toMap(entry, "field,oldvalue,newvalue"));
        }
        info.put("details", details);
        return info;
    }
}
