/*
 * Implements IHSPMService by forwarding each lookup, under its own method name, to the hspm app's
 * IHSPMService through HRMServiceHelper.invokeHRService and casting the result unchecked.
 */
package kd.opmc.pbs.business.external.hspm.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hspm.IHSPMService;

public class HSPMServiceImpl implements IHSPMService {

    @Override
    public List<Map<String, Object>> getCardFields(List<Long> pids) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm", HSPMS_SERVICE,
                "getCardFields", new Object[]{pids});
    }

    @Override
    public DynamicObject[] getErmanFileByDepempId(List<Long> depempId) {
        return (DynamicObject[]) HRMServiceHelper.invokeHRService("hspm", HSPMS_SERVICE,
                "getErmanFileByDepempId", new Object[]{depempId});
    }
}
