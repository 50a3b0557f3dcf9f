/*
 * Implements IEPAPerfWorkflowService by forwarding getPerfWorkflowsByVid by name to
 * LocalServiceInvokeHelper with opmc, epa and the interface name. The result is cast to
 * DynamicObject[], which lets a null through.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.external.epa.IEPAPerfWorkflowService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

public class EPAPerfWorkflowServiceImpl implements IEPAPerfWorkflowService {
    @Override
    public DynamicObject[] getPerfWorkflowsByVid(List<Long> vId) {
        return (DynamicObject[])LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAPerfWorkflowService",
                "getPerfWorkflowsByVid", vId);
    }
}
