/*
 * Points the inherited BaseOpmcEntityService operations at the pbs_batchdataconfig entity through
 * one static HRBaseServiceHelper returned by getServiceHelper. getInstance fetches the
 * ServiceFactory instance.
 */
package kd.opmc.pbs.business.domain.param.entityservice;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class BatchDataConfigEntityService extends BaseOpmcEntityService {
    private static final Log LOG = LogFactory.getLog(BatchDataConfigEntityService.class);
    /**
     * Shared by every instance, so all of them work on the same entity.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_batchdataconfig");

    public static BatchDataConfigEntityService getInstance() {
        return ServiceFactory.getService(BatchDataConfigEntityService.class);
    }

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }
}
