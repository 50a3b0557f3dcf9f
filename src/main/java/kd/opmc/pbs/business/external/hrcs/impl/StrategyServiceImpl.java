/*
 * Implements IStrategyService by forwarding both lookups, under their own method names, to the
 * hrcs app's IHRCSStrategyService through HRMServiceHelper.invokeHRMPService.
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;

public class StrategyServiceImpl implements IStrategyService {

    private static final String HRCS_STRATEGY_SERVICE = "IHRCSStrategyService";

    @Override
    public Map<String, Object> getPerfOrg(Long id) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_STRATEGY_SERVICE,
                "getPerfOrg", new Object[]{id});
    }

    @Override
    public Long getPerfOrgId(Long strategyId) {
        return (Long) HRMServiceHelper.invokeHRMPService("hrcs", HRCS_STRATEGY_SERVICE,
                "getPerfOrgId", new Object[]{strategyId});
    }
}
