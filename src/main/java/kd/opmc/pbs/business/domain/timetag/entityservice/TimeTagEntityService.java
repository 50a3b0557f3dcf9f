/*
 * Binds the inherited BaseOpmcEntityService operations to the time tag entity pbs_timetag
 * through one shared HRBaseServiceHelper.
 */
package kd.opmc.pbs.business.domain.timetag.entityservice;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 时间标签实体服务类
 * 单据类型：pbs_timetag
 */
public class TimeTagEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_timetag");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }
}
