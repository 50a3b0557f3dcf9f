/* Stand-in of the hrpi app's reporting-line service (IHRPIEmpSupRelService), for building and running the module here: answers from hrpi_empsuprel and hrpi_empposorgrel rows. */
package kd.hr.hrpi.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class EmpSupRelService {

    /**
     * Direct superiors of each assignment (hrpi_empposorgrel id) valid at the date (today when
     * null): maps with the superior's "empposorgrel.id" and "employee.id".
     */
    public Map<Long, List<Map<String, Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> relIds, Date date) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        DynamicObject[] supRels = Rows.byRef("hrpi_empsuprel", "empposorgrel", relIds);
        List<Long> superiorRelIds = new ArrayList<>();
        for (DynamicObject supRel : supRels) {
            superiorRelIds.add(Rows.ref(supRel, "supempposorgrel"));
        }
        Map<Long, DynamicObject> superiorRels = Rows.index(Rows.byIds("hrpi_empposorgrel", superiorRelIds));
        for (DynamicObject supRel : supRels) {
            DynamicObject superiorRel = superiorRels.get(Rows.ref(supRel, "supempposorgrel"));
            if (superiorRel != null && Rows.validAt(supRel, date) && Rows.validAt(superiorRel, date)) {
                Map<String, Object> superior = new HashMap<>();
                superior.put("empposorgrel.id", Rows.id(superiorRel));
                superior.put("employee.id", Rows.ref(superiorRel, "employee"));
                superior.put("adminorg.id", Rows.ref(superiorRel, "adminorg"));
                superior.put("position.id", Rows.ref(superiorRel, "position"));
                result.computeIfAbsent(Rows.ref(supRel, "empposorgrel"), k -> new ArrayList<>()).add(superior);
            }
        }
        return result;
    }

    /** Direct superiors of each employee, over all of its assignments valid at the date. */
    public Map<Long, List<Map<String, Object>>> queryDirectSuperior(List<Long> employeeIds, Date date) {
        Map<Long, Long> employeeOfRel = new HashMap<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empposorgrel", "employee", employeeIds)) {
            if (Rows.validAt(rel, date)) {
                employeeOfRel.put(Rows.id(rel), Rows.ref(rel, "employee"));
            }
        }
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        queryDirectSuperiorByEmpPosOrgRelId(new ArrayList<>(employeeOfRel.keySet()), date).forEach((relId, superiors) ->
                result.computeIfAbsent(employeeOfRel.get(relId), k -> new ArrayList<>()).addAll(superiors));
        return result;
    }

    /**
     * Main persons in charge of the orgs at the date: assignments in the org marked ischarge, as
     * maps with "adminorg" and "employee.id".
     */
    public List<Map<String, Object>> queryMainChargeInfoByOrg(List<Long> orgIds, Date date) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empposorgrel", "adminorg", orgIds)) {
            if (rel.getBoolean("ischarge") && Rows.validAt(rel, date)) {
                Map<String, Object> charge = new HashMap<>();
                charge.put("adminorg", Rows.ref(rel, "adminorg"));
                charge.put("employee.id", Rows.ref(rel, "employee"));
                charge.put("empposorgrel.id", Rows.id(rel));
                result.add(charge);
            }
        }
        return result;
    }
}
