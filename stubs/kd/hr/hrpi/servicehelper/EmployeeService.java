/* Stand-in of the hrpi app's employee service (IHRPIEmployeeService), for building and running the module here: answers from hrpi_employee, hrpi_person, hrpi_empuserrel, hrpi_empposorgrel, hrpi_empentrel and hrpi_empjobrel rows. */
package kd.hr.hrpi.servicehelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;

public class EmployeeService {

    static final String EMPLOYEE_FIELDS = "id,empnumber,name,person";
    static final String PERSON_FIELDS = "id,number,name";

    public Map<String, Object> getEmployee(Long id) {
        DynamicObject row = Rows.byId("hrpi_employee", id);
        return row == null ? null : Rows.toMap(row, EMPLOYEE_FIELDS);
    }

    public List<Map<String, Object>> listEmployees(List<Long> ids) {
        return Rows.toMaps(Rows.byIds("hrpi_employee", ids), EMPLOYEE_FIELDS);
    }

    public Map<String, Object> getEmpentrel(Long id) {
        DynamicObject row = Rows.byId("hrpi_empentrel", id);
        return row == null ? null : Rows.toMap(row, "id,employee,startdate,enddate");
    }

    public Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject row = Rows.byId("hrpi_person", personId);
        return row == null ? null : Rows.toMap(row, PERSON_FIELDS);
    }

    /** The person's base information with the ids of its employees. */
    public Map<String, Object> getPersonInfo(Long personId) {
        Map<String, Object> info = getPersonBaseInfo(personId);
        if (info != null) {
            List<Long> employeeIds = new ArrayList<>();
            for (DynamicObject employee : Rows.byRef("hrpi_employee", "person", Collections.singletonList(personId))) {
                employeeIds.add(Rows.id(employee));
            }
            info.put("employees", employeeIds);
        }
        return info;
    }

    /**
     * Service age of the person (by number) in the admin org (by number) at filterDate: whole
     * years since the start of its earliest entry relation.
     */
    public Map<String, Object> listPersonServiceAgeWithIds(Map<String, Object> params) {
        Date at = parseDate(params.get("filterDate"));
        Map<String, Object> result = new HashMap<>();
        result.put("personNumber", params.get("personNumber"));
        DynamicObject[] persons = Rows.load("hrpi_person", new QFilter("number", "=", params.get("personNumber")));
        Set<Long> employeeIds = new HashSet<>();
        for (DynamicObject employee : Rows.byRef("hrpi_employee", "person", Arrays.asList(ids(persons)))) {
            employeeIds.add(Rows.id(employee));
        }
        Object orgNumber = params.get("adminOrgNumber");
        if (orgNumber != null) {
            DynamicObject[] orgs = Rows.load("haos_adminorg", new QFilter("number", "=", orgNumber));
            Set<Long> inOrg = new HashSet<>();
            for (DynamicObject rel : Rows.byRef("hrpi_empposorgrel", "adminorg", Arrays.asList(ids(orgs)))) {
                inOrg.add(Rows.ref(rel, "employee"));
            }
            employeeIds.retainAll(inOrg);
        }
        Date first = null;
        for (DynamicObject entry : Rows.byRef("hrpi_empentrel", "employee", employeeIds)) {
            Date start = entry.getDate("startdate");
            if (start != null && !start.after(at) && (first == null || start.before(first))) {
                first = start;
            }
        }
        result.put("serviceage", first == null ? null : wholeYears(first, at));
        return result;
    }

    /** Job relations of the employees, keyed by employee id. */
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds) {
        return listEmpJobRel(employeeIds, null);
    }

    public Map<String, Object> listEmpJobRel(List<Long> employeeIds, QFilter filter) {
        QFilter byEmployee = new QFilter("employee", "in", employeeIds);
        DynamicObject[] rels = filter == null ? Rows.load("hrpi_empjobrel", byEmployee)
                : Rows.load("hrpi_empjobrel", byEmployee, filter);
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject rel : rels) {
            String key = String.valueOf(Rows.ref(rel, "employee"));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) result.computeIfAbsent(key, k -> new ArrayList<>());
            list.add(Rows.toMap(rel, "id,employee,job,startdate,enddate"));
        }
        return result;
    }

    /** Current holders of the org's positions, grouped by their position type. */
    public Map<String, List<Map<String, Object>>> getActivePersonByOrg(Long orgId) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empposorgrel", "adminorg", Collections.singletonList(orgId))) {
            if (Rows.validAt(rel, null)) {
                Map<String, Object> person = new HashMap<>();
                person.put("employee.id", Rows.ref(rel, "employee"));
                person.put("empposorgrel.id", Rows.id(rel));
                person.put("position.id", Rows.ref(rel, "position"));
                result.computeIfAbsent(rel.getString("postype"), k -> new ArrayList<>()).add(person);
            }
        }
        return result;
    }

    /** Users of the current holders of each position; posType, when given, limits the relations. */
    public Map<Long, Set<Long>> getAllUsersOfPosition(String posType, List<Long> positionIds) {
        Map<Long, Set<Long>> positionEmployees = new HashMap<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empposorgrel", "position", positionIds)) {
            if (Rows.validAt(rel, null) && (posType == null || posType.equals(rel.getString("postype")))) {
                positionEmployees.computeIfAbsent(Rows.ref(rel, "position"), k -> new HashSet<>()).add(Rows.ref(rel, "employee"));
            }
        }
        Map<Long, Long> users = userByEmployee(allOf(positionEmployees.values()));
        Map<Long, Set<Long>> result = new HashMap<>();
        for (Long positionId : positionIds) {
            Set<Long> userIds = new HashSet<>();
            for (Long employeeId : positionEmployees.getOrDefault(positionId, Collections.emptySet())) {
                if (users.get(employeeId) != null) {
                    userIds.add(users.get(employeeId));
                }
            }
            result.put(positionId, userIds);
        }
        return result;
    }

    /** Employee id (as a string) to the list of its user ids, for the employees of the users. */
    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empuserrel", "user", userIds)) {
            @SuppressWarnings("unchecked")
            List<Long> list = (List<Long>) result.computeIfAbsent(String.valueOf(Rows.ref(rel, "employee")), k -> new ArrayList<Long>());
            list.add(Rows.ref(rel, "user"));
        }
        return result;
    }

    /** Employee-user relation rows (fields employee and user, or the ones asked for). */
    public List<DynamicObject> queryUsersByEmployeeIds(List<Long> employeeIds, String fields) {
        String select = fields == null || fields.isEmpty() ? "employee,user" : fields;
        return new ArrayList<>(Arrays.asList(new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("hrpi_empuserrel")
                .queryOriginalArray(select, new QFilter[]{new QFilter("employee", "in", employeeIds)})));
    }

    /** Data: user id to {"employee": employee id}. */
    public HrApiResponse queryEmployeeByUserIds(List<Long> userIds, Object selectFields, Object option) {
        Map<Long, Map<String, Object>> data = new HashMap<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empuserrel", "user", userIds)) {
            Map<String, Object> employee = new HashMap<>();
            employee.put("employee", Rows.ref(rel, "employee"));
            data.put(Rows.ref(rel, "user"), employee);
        }
        return HrApiResponse.success(data);
    }

    static Map<Long, Long> userByEmployee(Set<Long> employeeIds) {
        Map<Long, Long> users = new HashMap<>();
        for (DynamicObject rel : Rows.byRef("hrpi_empuserrel", "employee", employeeIds)) {
            users.put(Rows.ref(rel, "employee"), Rows.ref(rel, "user"));
        }
        return users;
    }

    private static Set<Long> allOf(Iterable<Set<Long>> sets) {
        Set<Long> all = new HashSet<>();
        for (Set<Long> set : sets) {
            all.addAll(set);
        }
        return all;
    }

    private static Long[] ids(DynamicObject[] rows) {
        Long[] ids = new Long[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = Rows.id(rows[i]);
        }
        return ids;
    }

    static Date parseDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value == null) {
            return new Date();
        }
        String text = value.toString().replace('/', '-');
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date: " + value, e);
        }
    }

    private static int wholeYears(Date from, Date to) {
        java.util.Calendar a = java.util.Calendar.getInstance();
        a.setTime(from);
        java.util.Calendar b = java.util.Calendar.getInstance();
        b.setTime(to);
        int years = b.get(java.util.Calendar.YEAR) - a.get(java.util.Calendar.YEAR);
        if (b.get(java.util.Calendar.DAY_OF_YEAR) < a.get(java.util.Calendar.DAY_OF_YEAR)) {
            years--;
        }
        return years;
    }
}
