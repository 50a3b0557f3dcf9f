/*
 * Loads records of entity pbs_flowdefproc_new, the process definition without entry rows, through
 * one static helper. It matches a list of ids with a single in query.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 流程定义实体服务类（无分录版本）
 * 单据类型：pbs_flowdefproc_new
 */
public class FlowDefProcWithoutEntryEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowdefproc_new");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据流程定义id集合查询流程定义实体
     *
     * @param ids 流程定义id集合
     * @return 流程定义实体动态对象数组
     */
    public DynamicObject[] getFlowDefProcWithoutEntry(List<Long> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        // A single in filter on id, so all the ids are fetched in one query.
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

}
