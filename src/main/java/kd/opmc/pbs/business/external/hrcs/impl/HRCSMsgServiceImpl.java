/*
 * Implements IHRCSMsgService by handing the parameter map to the hrcs app's IHRCSMsgService
 * through HRMServiceHelper.invokeHRMPService; the result is ignored.
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IHRCSMsgService;

public class HRCSMsgServiceImpl implements IHRCSMsgService {

    @Override
    public void updateConsumeMsgInfo(Map<String, Object> queryParam) {
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService", "updateConsumeMsgInfo", new Object[]{queryParam});
    }
}
