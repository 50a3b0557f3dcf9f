/*
 * Reads and writes pbs_batchtaskmap records, each linking a batch task to one runtime task
 * (rutask) and one assessment object (actevaobj). Every query returns the same field list and
 * differs only in its filter. generateBatchTask builds unsaved records for a batch, and two delete
 * methods remove rows by assessment object or task.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;

/**
 * 流程批量任务映射
 */
public class BatchTaskmapEntityService extends BaseOpmcEntityService {

    /**
     * 实体DAO
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_batchtaskmap");
    /**
     * 访问属性
     */
    private static final String SELECTPROPERTIES =
            "id,rutask.id,rutask.taskstatus,rutask.updatestatustime,actevaobj.id,batchtask";

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        // Returns the single static helper bound to pbs_batchtaskmap, shared by every instance of
        // this service.
        return HELPER;
    }

    /**
     * 按主键查询单据
     *
     * @param pk 主键
     * @return 批量任务映射
     */
    public DynamicObject queryBatchTaskByPk(Long pk) {
        return this.queryOne(SELECTPROPERTIES, pk);
    }

    /**
     * 按主键结合查询单据
     *
     * @param pkIds 主键集合
     * @return 批量任务映射集合 DynamicObject[]
     */
    public DynamicObject[] queryBatchTaskByPkIds(List<Long> pkIds) {
        QFilter qFilter = new QFilter("id", QCP.in, pkIds);
        return this.query(SELECTPROPERTIES, new QFilter[]{qFilter});
    }

    /**
     * 按条件查询单据
     *
     * @param qFilter 查询条件
     * @return 批量任务映射集合 DynamicObject[]
     */
    public DynamicObject[] queryBatchTaskByFilter(QFilter qFilter) {
        return this.query(SELECTPROPERTIES, new QFilter[]{qFilter});
    }

    /**
     * 按关联任务查询单据
     *
     * @param taskIds 任务主键集合
     * @return 批量任务映射集合 DynamicObject[]
     */
    public DynamicObject[] queryBatchTaskByTaskIds(List<Long> taskIds) {
        QFilter qFilter = new QFilter("rutask", QCP.in, taskIds);
        return this.query(SELECTPROPERTIES, new QFilter[]{qFilter});
    }

    /**
     * 按流程运行任务查询对应有效状态的任务
     *
     * @param batchTaskIds 批量任务主键集合
     * @param cusFilter 附加查询条件,可为空
     * @return 批量任务映射集合 DynamicObject[]
     */
    public DynamicObject[] queryEffectTaskByBatchTaskIds(List<Long> batchTaskIds,QFilter cusFilter) {
        QFilter qFilter = new QFilter("batchtask", QCP.in, batchTaskIds);
        // Drops rows whose runtime task status equals the EXPIRED code. A non-null cusFilter is
        // ANDed on, so a row must pass every condition.
        qFilter.and(new QFilter("rutask.taskstatus", QCP.not_in,
                Collections.singletonList(FlowRuTaskStatusEnum.EXPIRED.getCode())));
        if (null != cusFilter) {
            qFilter.and(cusFilter);
        }
        return this.query(SELECTPROPERTIES, new QFilter[]{qFilter});
    }


    /**
     * 按流程运行任务查询所有任务
     *
     * @param batchTaskIds 批量任务主键集合
     * @return 批量任务映射集合 DynamicObject[]
     */
    public DynamicObject[] queryTaskByBatchTaskIds(List<Long> batchTaskIds) {
        // Unlike queryEffectTaskByBatchTaskIds, this keeps rows whose task is expired.
        QFilter qFilter = new QFilter("batchtask", QCP.in, batchTaskIds);
        return this.query(SELECTPROPERTIES, new QFilter[]{qFilter});
    }

    /**
     * 生成批量任务映射数据
     *
     * @param batchTaskId 批量任务主键
     * @param taskIdList  流程运行任务主键结合
     * @param taskEvaObjMap  流程运行任务主键与考核对象映射
     * @return 批量任务映射对象list
     */
    public List<DynamicObject> generateBatchTask(Long batchTaskId, List<Long> taskIdList,
                                                 Map<Long, Long> taskEvaObjMap) {
        // One timestamp and one user id are taken before the loop, so every record in the batch
        // gets identical audit values.
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        // The 10 is only an initial capacity; the list grows to one entry per task id.
        List<DynamicObject> batchTaskList = new ArrayList<>(10);
        // One record per task id, in list order; duplicate ids give duplicate records. A task
        // missing from taskEvaObjMap gets a null actevaobj, and nothing here saves the records.
        for (Long taskId : taskIdList) {
            DynamicObject batchTask = this.generateEmptyDynamicObject();
            batchTask.set("creator", userId);
            batchTask.set("createtime", date);
            batchTask.set("modifier", userId);
            batchTask.set("modifytime", date);
            batchTask.set("rutask", taskId);
            batchTask.set("actevaobj", taskEvaObjMap.get(taskId));
            batchTask.set("batchtask", batchTaskId);
            batchTaskList.add(batchTask);
        }
        return batchTaskList;
    }

    /**
     * 按考核对象删除批量任务映射
     *
     * @param actevalobjs 考核对象集合
     * @return 是否删除成功
     */
    public boolean deleteByActevalObjs(List<Long> actevalobjs) {
        QFilter qFilter = new QFilter("actevaobj", QCP.in, actevalobjs);
        // Returns true only when at least one row was deleted. No matching rows gives false, not
        // an error.
        return this.deleteByFilter(new QFilter[]{qFilter}) > 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 按任务ID删除批量任务映射
     *
     * @param taskIdList 任务ID集合
     * @return 是否删除成功
     */
    public boolean deleteByTaskIds(List<Long> taskIdList) {
        // Filters on rutask.id, while queryBatchTaskByTaskIds filters on rutask.
        QFilter qFilter = new QFilter("rutask.id", QCP.in, taskIdList);
        return this.deleteByFilter(new QFilter[]{qFilter}) > 0 ? Boolean.TRUE : Boolean.FALSE;
    }
}
