/*
 * Looks up single pbs_indecatorlibfieldreg records by primary key through a shared static helper,
 * selecting only "id" when no field list is given.
 */
package kd.opmc.pbs.business.domain.indicatorlib.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class IndicatorLibFieldRegEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_indecatorlibfieldreg");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObject queryOneById(String selectField, Long pk) {
        if (HRStringUtils.isEmpty(selectField)) {
            selectField = "id";
        }
        return HELPER.queryOne(selectField, pk);
    }
}
