/*
 * Binds the inherited BaseOpmcEntityService operations to the pbs_nordisrule entity by returning
 * one shared HRBaseServiceHelper from getServiceHelper. getInstance returns the instance held by
 * ServiceFactory.
 */
package kd.opmc.pbs.business.domain.nordisrule.entityservice;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class NordisRuleEntityService extends BaseOpmcEntityService {
    private static final Log LOG = LogFactory.getLog(NordisRuleEntityService.class);
    /**
     * Created once when the class loads and shared by every instance.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_nordisrule");

    public static NordisRuleEntityService getInstance() {
        return ServiceFactory.getService(NordisRuleEntityService.class);
    }

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }
}
