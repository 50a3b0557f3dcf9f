/* Stand-in of the hrpi app's assignment service (IHRPIAssignmentService), for building and running the module here: card fields of hrpi_empposorgrel rows. */
package kd.hr.hrpi.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class AssignmentService {

    /** Assignment id to its employee, org and position (ids and names) and dates. */
    public Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject rel : Rows.byIds("hrpi_empposorgrel", assignmentIds)) {
            Map<String, Object> card = Rows.toMap(rel, "id,employee,adminorg,position,startdate,enddate");
            card.put("employee.name", name("hrpi_employee", Rows.ref(rel, "employee")));
            card.put("adminorg.name", name("haos_adminorg", Rows.ref(rel, "adminorg")));
            card.put("position.name", name("hrpi_position", Rows.ref(rel, "position")));
            result.put(Rows.id(rel), card);
        }
        return result;
    }

    private static String name(String entity, Long id) {
        DynamicObject row = Rows.byId(entity, id);
        return row == null ? null : row.getString("name");
    }
}
