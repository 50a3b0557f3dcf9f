/*
 * Reads and removes the indicator rows of running tasks in the pbs_flowrutaskindentry entity,
 * keyed by the task id in rutask and by the indicator id. Both delete methods build the same
 * task-and-indicator filter and report whether any row was removed.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 在途任务指标实体服务
 */
public class FlowRuTaskIndEntryService extends BaseOpmcEntityService {
    /**
     * 帮助类实例
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowrutaskindentry");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 以在途任务id批量查询在途任务指标
     * @param taskIds 在途任务id列表
     * @return 在途任务指标列表
     */
    public DynamicObject[] queryRuTaskIndEntrysByTaskIds(List<Long> taskIds) {
        // Reads the entry id, the task id, the task's role id, the indicator and areareg for every
        // row of the given tasks, with no other condition.
        String selectFields = "entryid, rutask.id,rutask.flowrurole.id, indicator,areareg";
        QFilter qFilter = new QFilter("rutask", QCP.in, taskIds);
        return query(selectFields, new QFilter[]{qFilter});
    }

    /**
     * 根据在途任务id和指标id列表删除在途任务指标
     * @param taskId 在途任务id
     * @param indicators 指标id列表
     * @return 是否删除在途任务指标成功
     */
    public boolean deleteRuTaskIndEntryByTaskAndIndicator(Long taskId, List<Long> indicators) {
        QFilter qFilter = new QFilter("rutask", QCP.equals, taskId).and("indicator", QCP.in, indicators);
        // Returns true only when at least one row was deleted; rows of this task whose indicator
        // is not in the list are kept.
        return deleteByFilter(new QFilter[]{qFilter}) > 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 删除在途统筹指标任务指标数据
     *
     * @param taskId
     *            统筹指标任务Id
     * @param indicators
     *            指标id
     * @return 是否删除成功
     */
    public boolean deleteCrossCoopTaskIndicator(Long taskId, List<Long> indicators) {
        // Uses exactly the same filter and result rule as deleteRuTaskIndEntryByTaskAndIndicator.
        QFilter qFilter = new QFilter("rutask", QCP.equals, taskId).and("indicator", QCP.in, indicators);
        return deleteByFilter(new QFilter[]{qFilter}) > 0? Boolean.TRUE : Boolean.FALSE;
    }
}
