/*
 * Stored process information (entity pbs_evalobjprocinfo): one row per process instance (ruproc,
 * the process id) holding the node and handler chain text in evalobjprocessinfo_tag.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 评估对象流程信息实体操作类
 * 单据类型：pbs_evalobjprocinfo
 */
public class EvalObjProcInfoEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_evalobjprocinfo");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据流程实例id查询流程信息
     */
    public DynamicObject[] queryByProcIds(List<Long> procIds) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("ruproc", QCP.in, procIds)});
    }

    /**
     * 根据流程实例id删除流程信息
     *
     * @return 删除的行数
     */
    public int deleteByProcIdList(List<Long> procIds) {
        return deleteByFilter(new QFilter[]{new QFilter("ruproc", QCP.in, procIds)});
    }
}
