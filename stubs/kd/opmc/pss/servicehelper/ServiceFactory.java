/* Stand-in of the pss app's service factory, for building and running the module here: the services LocalServiceInvokeHelper reaches by name. */
package kd.opmc.pss.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IPSSTodoMsgService", new TodoMsgService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
