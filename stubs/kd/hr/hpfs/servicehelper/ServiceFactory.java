/* Stand-in of the hpfs app's service factory, for building and running the module here: the services HRMServiceHelper reaches by name. */
package kd.hr.hpfs.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IHPFSPersonChgService", new PersonChgService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
