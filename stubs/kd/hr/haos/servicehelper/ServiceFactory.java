/* Stand-in of the haos app's service factory, for building and running the module here: the services HRMServiceHelper reaches by name. */
package kd.hr.haos.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IHAOSBatchAdminOrgInfoQueryService", new AdminOrgQueryService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
