/* Stand-in of the hrpi app's work-role service (IHRPIWorkRoleService), for building and running the module here: direct superiors from the reporting-line rows, as of today. */
package kd.hr.hrpi.servicehelper;

import java.util.List;
import java.util.Map;

public class WorkRoleService {

    private final EmpSupRelService supRelService = new EmpSupRelService();

    /** Direct superiors of each assignment (hrpi_empposorgrel id). */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> relIds) {
        return supRelService.queryDirectSuperiorByEmpPosOrgRelId(relIds, null);
    }

    /** Direct superiors of each employee. */
    public Map<Long, List<Map<String, Object>>> getDirectSuperior(List<Long> employeeIds) {
        return supRelService.queryDirectSuperior(employeeIds, null);
    }
}
