/*
 * Binds the inherited BaseOpmcEntityService operations to the hbss_scoresystem entity by returning
 * one shared static HRBaseServiceHelper from getServiceHelper.
 */
package kd.opmc.pbs.business.domain.perfcecycle.entityservice;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 等级体系
 */
public class ScoreSystemEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_scoresystem");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }
}
