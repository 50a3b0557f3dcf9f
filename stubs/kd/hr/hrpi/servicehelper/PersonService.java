/* Stand-in of the hrpi app's person service (IHRPIPersonService), for building and running the module here: user ids of employees or persons from hrpi_empuserrel and hrpi_employee rows. */
package kd.hr.hrpi.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class PersonService {

    /**
     * idMap: "employee" to employee ids and/or "person" to person ids. Result: the same keys, each
     * to a map of id to the list of its user ids.
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMap) {
        Map<String, Object> result = new HashMap<>();
        List<Long> employeeIds = idMap.get("employee");
        if (employeeIds != null) {
            Map<Long, List<Long>> users = new HashMap<>();
            for (Long employeeId : employeeIds) {
                users.put(employeeId, usersOf(java.util.Collections.singleton(employeeId)));
            }
            result.put("employee", users);
        }
        List<Long> personIds = idMap.get("person");
        if (personIds != null) {
            Map<Long, List<Long>> users = new HashMap<>();
            for (Long personId : personIds) {
                Set<Long> ofPerson = new HashSet<>();
                for (DynamicObject employee : Rows.byRef("hrpi_employee", "person", java.util.Collections.singleton(personId))) {
                    ofPerson.add(Rows.id(employee));
                }
                users.put(personId, usersOf(ofPerson));
            }
            result.put("person", users);
        }
        return result;
    }

    private static List<Long> usersOf(Set<Long> employeeIds) {
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empuserrel", "employee", employeeIds)) {
            userIds.add(Rows.ref(rel, "user"));
        }
        return userIds;
    }
}
