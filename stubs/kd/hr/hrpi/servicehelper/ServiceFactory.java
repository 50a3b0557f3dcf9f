/* Stand-in of the hrpi app's service factory, for building and running the module here: the services HRMServiceHelper reaches by name. */
package kd.hr.hrpi.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IHRPIEmployeeService", new EmployeeService());
        SERVICES.put("IHRPIDepempService", new DepempService());
        SERVICES.put("IHRPIEmpSupRelService", new EmpSupRelService());
        SERVICES.put("IHRPIWorkRoleService", new WorkRoleService());
        SERVICES.put("IHRPIAssignmentService", new AssignmentService());
        SERVICES.put("IHRPIPersonService", new PersonService());
        SERVICES.put("IHRPIPersonSyncService", new PersonSyncService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
