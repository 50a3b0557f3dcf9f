/* Stand-in of the hrcs app's service factory, for building and running the module here: the services HRMServiceHelper reaches by name. */
package kd.hr.hrcs.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IHRCSStrategyService", new StrategyService());
        SERVICES.put("IHRCSMsgService", new MsgService());
        SERVICES.put("IHRCSDataPermissionService", new DataPermissionService());
        SERVICES.put("IHRCSTipService", new TipService());
    }

    public static Object getService(String name) {
        return SERVICES.get(name);
    }
}
