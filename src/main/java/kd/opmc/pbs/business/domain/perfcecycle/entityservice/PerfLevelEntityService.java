/*
 * Binds BaseOpmcEntityService to the hbss_perflevel entity through a static HRBaseServiceHelper.
 */
package kd.opmc.pbs.business.domain.perfcecycle.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class PerfLevelEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_perflevel");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * Overrides queryOne so that a record is loaded by primary key directly from that helper.
     */
    @Override
    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }
}
