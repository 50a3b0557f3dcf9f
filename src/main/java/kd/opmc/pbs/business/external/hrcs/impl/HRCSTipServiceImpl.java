/*
 * Implements IHRCSTipService by forwarding each tip lookup, under the name getTips, to the hrcs
 * app's IHRCSTipService through HRMServiceHelper.invokeHRMPService and casting the result
 * unchecked.
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IHRCSTipService;

public class HRCSTipServiceImpl implements IHRCSTipService {

    /**
     * All three overloads send the same method name, getTips, so only the length and contents of
     * the argument array tell the calls apart.
     */
    private static final String HRCS_TIP_SERVICE = "IHRCSTipService";

    @Override
    public List<String> getTips(String formId, String key) {
        // The cast checks only that a List came back; its elements are not checked as Strings
        // until they are read.
        return (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_TIP_SERVICE,
                "getTips", new Object[]{formId, key});
    }

    @Override
    public List<String> getTips(String formId, String key, DynamicObject dataModel) {
        // Sends a three-element array even when dataModel is null, so this call never collapses
        // into the two-argument form.
        return (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_TIP_SERVICE,
                "getTips", new Object[]{formId, key, dataModel});
    }

    @Override
    public Map<String, Map<String, Set<String>>> getTips(Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataModelMap) {
        // Both maps are passed as they are, and the nested result is cast in one step, so a wrong
        // inner type surfaces only when a caller reads it.
        return (Map<String, Map<String, Set<String>>>) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_TIP_SERVICE,
                "getTips", new Object[]{controlMap, dataModelMap});
    }
}
