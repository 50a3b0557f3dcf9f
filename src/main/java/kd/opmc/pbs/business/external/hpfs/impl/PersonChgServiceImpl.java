/*
 * Delegates both change-record lookups through HRMServiceHelper.invokeHRService to the hpfs
 * IHPFSPersonChgService, under the same method names as the interface.
 */
package kd.opmc.pbs.business.external.hpfs.impl;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hpfs.IPersonChgService;

public class PersonChgServiceImpl implements IPersonChgService {

    @Override
    public Map<String, Object> getChgInfoByRecordId(Long id) {
        // The id is wrapped as the single argument, and the result is cast to a map unchecked. The
        // detail method below follows the same pattern.
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[]{id});
    }

    @Override
    public Map<String, Object> getChgInfoDetailByRecordId(Long id) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{id});
    }
}
