/* Stand-in of the hspm app's service factory, for building and running the module here: the services HRMServiceHelper reaches by name. */
package kd.hr.hspm.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IReviseRecordService", new ReviseRecordService());
        SERVICES.put("IHSPMService", new PersonFileService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
