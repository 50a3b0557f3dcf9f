/*
 * Implements IHRCSDataPermissionService by forwarding both rule queries, with their arguments in
 * declared order, to the hrcs app's IHRCSDataPermissionService through
 * HRMServiceHelper.invokeHRMPService and casting the result unchecked.
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IHRCSDataPermissionService;

public class HRCSDataPermissionServiceImpl implements IHRCSDataPermissionService {

    /**
     * Service name sent to the hrcs app on every call; both rule queries share it.
     */
    private static final String HRCS_DATA_PERMISSION_SERVICE = "IHRCSDataPermissionService";

    @Override
    public Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters, Map<String, Object> paramMap) {
        // The remote side gets the arguments as one Object array, so their order must follow the
        // remote matchDataRule's parameters, and userId is boxed to Long on the way. The cast does
        // not check the map's key or value types.
        return (Map<Object, Boolean>) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_DATA_PERMISSION_SERVICE,
                "matchDataRule", new Object[]{userId, appId, entityNumber, permItemId, filters, paramMap});
    }

    @Override
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> paramMap) {
        // Same call as matchDataRule but without the filters; if the remote returns null, the cast
        // passes it through to the caller.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_DATA_PERMISSION_SERVICE,
                "getDataRule", new Object[]{userId, appId, entityNumber, permItemId, paramMap});
    }
}
