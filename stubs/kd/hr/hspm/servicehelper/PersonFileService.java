/* Stand-in of the hspm app's personnel-file service (IHSPMService), for building and running the module here: answers from hspm_ermanfile rows. */
package kd.hr.hspm.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class PersonFileService {

    /** Card fields of the files of the persons (by person id). */
    public List<Map<String, Object>> getCardFields(List<Long> personIds) {
        return Rows.toMaps(Rows.byRef("hspm_ermanfile", "person", personIds),
                "id,number,name,person,employee,depemp,adminorg,position");
    }

    /** Files of the employment records (hrpi_depemp ids). */
    public DynamicObject[] getErmanFileByDepempId(List<Long> depempIds) {
        return Rows.byRef("hspm_ermanfile", "depemp", depempIds);
    }
}
