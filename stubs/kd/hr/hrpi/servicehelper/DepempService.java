/* Stand-in of the hrpi app's employment-record service (IHRPIDepempService), for building and running the module here: answers from hrpi_depemp, hrpi_empposorgrel and haos_adminorg rows. */
package kd.hr.hrpi.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;

public class DepempService {

    static final String DEPEMP_FIELDS = "id,number,employee,startdate,enddate";
    static final String REL_FIELDS = "id,employee,depemp,adminorg,position,postype,isprimary,startdate,enddate";

    public Map<String, Object> getDepemp(Long depempId) {
        DynamicObject row = Rows.byId("hrpi_depemp", depempId);
        return row == null ? null : Rows.toMap(row, DEPEMP_FIELDS);
    }

    /** The employee's employment records, number to id. */
    public Map<String, Long> getDepempIds(Long employeeId) {
        Map<String, Long> result = new HashMap<>();
        for (DynamicObject row : Rows.byRef("hrpi_depemp", "employee", Collections.singletonList(employeeId))) {
            result.put(row.getString("number"), Rows.id(row));
        }
        return result;
    }

    public Map<String, Object> getEmpOrgrel(Long relId) {
        DynamicObject row = Rows.byId("hrpi_empposorgrel", relId);
        return row == null ? null : Rows.toMap(row, REL_FIELDS);
    }

    public Map<String, Object> getDataEmpOrgrel(Long relId) {
        return getEmpOrgrel(relId);
    }

    public List<DynamicObject> listDataEmpOrgrelDys(List<Long> relIds) {
        return new ArrayList<>(Arrays.asList(Rows.byIds("hrpi_empposorgrel", relIds)));
    }

    /**
     * For each request {number, date}: the assignments of the employment record with that number
     * valid at that date, under the key "number".
     */
    public Map<String, Object> listDepEmpInfo(List<Map<String, Object>> requests) {
        Map<String, Object> result = new HashMap<>();
        for (Map<String, Object> request : requests) {
            Object number = request.get("number");
            Date date = EmployeeService.parseDate(request.get("date"));
            List<Map<String, Object>> rels = new ArrayList<>();
            for (DynamicObject depemp : Rows.load("hrpi_depemp", new QFilter("number", "=", number))) {
                for (DynamicObject rel : Rows.byRef("hrpi_empposorgrel", "depemp", Collections.singletonList(Rows.id(depemp)))) {
                    if (Rows.validAt(rel, date)) {
                        rels.add(Rows.toMap(rel, REL_FIELDS));
                    }
                }
            }
            result.put(String.valueOf(number), rels);
        }
        return result;
    }

    /**
     * Assignments of the records in custfilter.depempNumbers (all when absent) in the orgs of
     * custfilter.adminOrgNumbers (all when absent), grouped by org number; with a page
     * (page.pageIndex from 1, page.pageSize), only that page of the assignments.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> listEmpOrgRelGroup(Map<String, Object> params) {
        Map<String, Object> custFilter = (Map<String, Object>) params.getOrDefault("custfilter", new HashMap<>());
        List<Object> depempNumbers = (List<Object>) custFilter.get("depempNumbers");
        List<Object> orgNumbers = (List<Object>) custFilter.get("adminOrgNumbers");
        List<QFilter> filters = new ArrayList<>();
        if (depempNumbers != null) {
            List<Long> depempIds = new ArrayList<>();
            for (DynamicObject depemp : Rows.load("hrpi_depemp", new QFilter("number", "in", depempNumbers))) {
                depempIds.add(Rows.id(depemp));
            }
            filters.add(new QFilter("depemp", "in", depempIds));
        }
        Map<Long, DynamicObject> orgs = Rows.index(orgNumbers == null ? Rows.load("haos_adminorg")
                : Rows.load("haos_adminorg", new QFilter("number", "in", orgNumbers)));
        filters.add(new QFilter("adminorg", "in", new ArrayList<>(orgs.keySet())));
        List<DynamicObject> rels = new ArrayList<>(Arrays.asList(Rows.load("hrpi_empposorgrel", filters.toArray(new QFilter[0]))));
        Map<String, Object> page = (Map<String, Object>) params.get("page");
        if (page != null) {
            int size = ((Number) page.get("pageSize")).intValue();
            int from = Math.min(rels.size(), (((Number) page.get("pageIndex")).intValue() - 1) * size);
            rels = rels.subList(from, Math.min(rels.size(), from + size));
        }
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject rel : rels) {
            String orgNumber = orgs.get(Rows.ref(rel, "adminorg")).getString("number");
            ((List<Map<String, Object>>) result.computeIfAbsent(orgNumber, k -> new ArrayList<Map<String, Object>>()))
                    .add(Rows.toMap(rel, REL_FIELDS));
        }
        return result;
    }
}
