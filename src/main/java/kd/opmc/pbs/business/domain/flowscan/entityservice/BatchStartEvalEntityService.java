/*
 * Manages batch task records of pbs_batchstartevaobj, where each header holds one entry per flow
 * instance to start. generateBatchFlowTaskData saves a new header in UNPROCESS status with
 * UNEXECUTE entries. Processors read headers through the query methods, and updateBatchTaskStatus
 * moves headers between states. getActevaobjUnCompletedTask both reports evaluation objects that
 * still have pending work and requeues headers that seem stuck, so a call to it can write to the
 * database.
 */
package kd.opmc.pbs.business.domain.flowscan.entityservice;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.business.domain.flowscan.entity.BatchFlowTaskResultBo;
import kd.opmc.pbs.business.domain.flowscan.enums.EntryTaskStatusEnum;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskStatusEnum;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;

/**
 * Description 发起评估批处理任务实体服务
 */
public class BatchStartEvalEntityService extends BaseOpmcEntityService {
    private static final Log LOG = LogFactory.getLog(BatchStartEvalEntityService.class);
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_batchstartevaobj");

    /**
     * 生成流程Task批次，并获取批次id
     *
     * @Param flowRuProcBoList 流程实例列表
     * @return BatchFlowTaskResultBo 批处理结果
     **/
    public BatchFlowTaskResultBo generateBatchFlowTaskData(List<FlowRuProcBo> flowRuProcBoList, String tasktype) {
        // Always 1: every instance in the list goes into a single header, so the message reports
        // one batch. For example, 25 instances give "启动数据总条数：25，分成处理批次：1。" and an id list holding
        // one id.
        int batchSize = 1;
        StringBuilder msgSb = new StringBuilder();
        List<Long> batchTaskIdList = new ArrayList<>(10);
        // An empty input list saves nothing and leaves the id list empty.
        batchTaskIdList.addAll(this.saveBatchFlowTaskData(flowRuProcBoList, tasktype));

        //返回消息构建
        msgSb.append(MessageFormat.format(ResManager.loadKDString("启动数据总条数：{0}，分成处理批次：{1}。",
                "BatchStartEvalEntityService_0", "opmc-pbs-business", new Object[]{}),
                flowRuProcBoList.size(), batchSize));
        //返回成功条数，和批次号
        return buildResultInfo("1", msgSb.toString(), batchTaskIdList);
    }

    /**
     * 构建返回消息
     *
     * @param operationType, resultDetail
     * @return BatchFlowTaskResultBo 批处理结果
     **/
    private BatchFlowTaskResultBo buildResultInfo(String operationType, String resultDetail, List<Long> batchTaskIdList) {
        BatchFlowTaskResultBo batchFlowTaskResultBo = new BatchFlowTaskResultBo();
        batchFlowTaskResultBo.setOperationType(operationType);
        batchFlowTaskResultBo.setResultDetial(resultDetail);
        batchFlowTaskResultBo.setBatchTaskIdList(batchTaskIdList);
        return batchFlowTaskResultBo;
    }

    /**
     * 保存批处理任务数据
     *
     * @param flowRuProcBoList , tasktype 流程实例列表，任务类型
     * @return List<Long> 批处理id集合
     **/
    private List<Long> saveBatchFlowTaskData(List<FlowRuProcBo> flowRuProcBoList, String tasktype) {
        // 实例对象为空避免创建空对象
        if (flowRuProcBoList.isEmpty()) return new ArrayList<>(10);

        // Creator, modifier and both timestamps share one user id and one instant, so a new
        // header's createtime marks when it joined the queue.
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        DynamicObject batchFlowTaskData = generateEmptyDynamicObject();
        batchFlowTaskData.set("creator", userId);
        batchFlowTaskData.set("createtime", date);
        batchFlowTaskData.set("modifier", userId);
        batchFlowTaskData.set("modifytime", date);
        batchFlowTaskData.set("taskstatus", TaskStatusEnum.UNPROCESS.getValue());
        // Task type is set before a batch number is drawn, so the code rule is evaluated against
        // an object that already carries it.
        batchFlowTaskData.set("tasktype", tasktype);
        // Only the first instance's batch number decides: if it has one, the whole batch reuses
        // it, otherwise a new number comes from the code rule.
        if (HRStringUtils.isEmpty(flowRuProcBoList.get(0).getBatchNo())) {
            String batchno = this.requireBatchNo(batchFlowTaskData);
            batchFlowTaskData.set("batchno", batchno);
        } else {
            batchFlowTaskData.set("batchno", flowRuProcBoList.get(0).getBatchNo());
        }
        DynamicObjectCollection dyColl = this.generateEmptyEntryCollection(batchFlowTaskData, "entryentity");
        for (FlowRuProcBo flowRuProcBo : flowRuProcBoList) {
            DynamicObject entryDy = this.generateEmptyEntryDynamicObject("entryentity");
            // The batch number is written back into the caller's instance objects before
            // serialization, so both the stored JSON and the caller's list carry the number saved
            // on the header.
            flowRuProcBo.setBatchNo(batchFlowTaskData.getString("batchno"));
            entryDy.set("actevaobj", flowRuProcBo.getActEvalObjId());
            // The whole instance is stored as JSON in ruprocparam; a processor rebuilds its start
            // parameters from this column.
            entryDy.set("ruprocparam", SerializationUtils.toJsonString(flowRuProcBo));
            entryDy.set("entrytaskstatus", EntryTaskStatusEnum.UNEXECUTE.getValue());
            entryDy.set("excutecount", 0);
            dyColl.add(entryDy);
        }
        //保存批处理
        Object pk = this.saveOne(batchFlowTaskData);

        // 批处理实例id 装箱返回
        List<Long> batchStartIdList = new ArrayList<>(1);
        // saveOne's result is treated as the saved object, and its generated id becomes the only
        // element of the returned list.
        batchStartIdList.add(((DynamicObject) pk).getLong("id"));

        LOG.debug(" OPMC_PBS_ERROR : saveBatchFlowTaskData flowRuProcBoList [{}] tasktype [{}] ", flowRuProcBoList, tasktype);

        return batchStartIdList;
    }

    /**
     * 需要批次号
     *
     * @param batchFlowTaskData
     * @return String
     */
    private String requireBatchNo(DynamicObject batchFlowTaskData) {
        // 批次号
        CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(batchFlowTaskData
                .getDataEntityType().getName(), batchFlowTaskData, null);
        return CodeRuleServiceHelper.getNumber(codeRule, batchFlowTaskData);
    }

    /**
     * 需要批次号
     *
     * @param taskTypeEnum
     * @return String
     */
    public String requireBatchNoByBatchTask(TaskTypeEnum taskTypeEnum) {
        // Builds an unsaved header holding only the task type, just to draw the next code-rule
        // number; nothing is persisted.
        DynamicObject batchFlowTaskData = generateEmptyDynamicObject();
        batchFlowTaskData.set("tasktype", taskTypeEnum.getValue());
        // 批次号
        CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(batchFlowTaskData
                .getDataEntityType().getName(), batchFlowTaskData, null);
        return CodeRuleServiceHelper.getNumber(codeRule, batchFlowTaskData);
    }


    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 获取未执行任务
     *
     * @param top
     * @return DynamicObject[]
     **/
    public DynamicObject[] queryUnProcessFlowTask(int top) {
        // Returns at most top UNPROCESS headers with their entries, ordered by createtime, so
        // requeued headers whose createtime was reset go to the back.
        return HELPER.query("id,batchno,tasktype,taskstatus,creator,createtime,modifier,modifytime,starttime,endtime,entryentity.actevaobj,entryentity.ruprocparam,entryentity.ruprocid,entryentity.entrytaskstatus,entryentity.taskmsg,entryentity.excutecount",
                new QFilter[]{new QFilter("taskstatus", "=", TaskStatusEnum.UNPROCESS.getValue())},
                "createtime", top);
    }


    /**
     * 获取未执行任务
     *
     * @param cusFilter 自定义过滤条件
     * @return DynamicObject[]
     **/
    public DynamicObject[] queryUnProcessFlowTaskByCusFilter(QFilter cusFilter) {
        // Same fields as queryUnProcessFlowTask, but the caller's filter replaces the status
        // filter, with no ordering and no limit.
        return HELPER.query("id,batchno,tasktype,taskstatus,creator,createtime,modifier,modifytime,starttime,endtime,entryentity.actevaobj,entryentity.ruprocparam,entryentity.ruprocid,entryentity.entrytaskstatus,entryentity.taskmsg,entryentity.excutecount",
                new QFilter[]{cusFilter});
    }

    /**
     * 更新指定批次结果状态
     *
     * @Param batchTaskIdList 批次id集合,taskStatusEnum 状态值
     **/
    public void updateBatchTaskStatus(List<Long> batchTaskIdList, TaskStatusEnum taskStatusEnum) {
        // Only headers found for the ids are updated; unknown ids are ignored, and all updated
        // rows share one modify time.
        QFilter filter = new QFilter("id", "in", batchTaskIdList);
        DynamicObject[] batchTaskDyns = HELPER.query("id,taskstatus,modifytime", new QFilter[]{filter});

        Date curDate = new Date();
        for (DynamicObject batchTask : batchTaskDyns) {
            batchTask.set("taskstatus", taskStatusEnum.getValue());
            batchTask.set("modifytime", curDate);
        }
        this.save(batchTaskDyns);
    }

    /***
     * 通过评估对象id查找未完成的任务
     * @param evaObjIdList 评估对象ID
     * @param taskType 任务类型
     * */
    public List<Long> getActevaobjUnCompletedTask(List<Long> evaObjIdList, String taskType) {
        List<Long> unCompleActevaObjIdList = new ArrayList<>(10);
        // Selects headers of the given type that have an entry for one of these evaluation objects
        // whose entry status is not COMPLETED.
        QFilter filter = new QFilter("entryentity.actevaobj", "in", evaObjIdList);
        filter.and(new QFilter("entryentity.entrytaskstatus", "not in", EntryTaskStatusEnum.COMPLETED.getValue()));
        filter.and(new QFilter("tasktype", "=", taskType));
        DynamicObject[] batchStartDyns = HELPER.query("id,entryentity.actevaobj,entryentity.entrytaskstatus,entryentity.excutecount,starttime,endtime,taskstatus,createtime,creator,modifier,modifytime",
                new QFilter[]{filter});
        List<DynamicObject> needRestBatchTaskList = new ArrayList<>(10);
        Date now = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        for (DynamicObject batchStartDy : batchStartDyns) {
            //兜底：未处理超3分钟，或处理中/已推送超5分钟的任务重置为未处理
            String taskStatus = batchStartDy.getString("taskstatus");
            // Ages are computed before any reset, so a requeued header is still judged by its old
            // createtime in the entry check below.
            long diffTime = now.getTime() - batchStartDy.getDate("createtime").getTime();
            long diffTime2 = null == batchStartDy.getDate("starttime") ? diffTime : now.getTime() - batchStartDy.getDate("starttime").getTime();

            //更新流程实施创建时间,重新排队
            if (HRStringUtils.equals(taskStatus, TaskStatusEnum.UNPROCESS.getValue()) && ((diffTime / 1000 / 60) > 3)
                    || (HRStringUtils.equals(taskStatus, TaskStatusEnum.PROCESSING.getValue())
                    || HRStringUtils.equals(taskStatus, TaskStatusEnum.PUSHED.getValue())) && ((diffTime2 / 1000 / 60) > 5)) {
                batchStartDy.set("creator", userId);
                batchStartDy.set("createtime", now);
                batchStartDy.set("starttime", now);
                batchStartDy.set("modifier", userId);
                batchStartDy.set("modifytime", now);
                batchStartDy.set("taskstatus", TaskStatusEnum.UNPROCESS.getValue());
                needRestBatchTaskList.add(batchStartDy);
            }

            //获取未完成任务对象集合
            DynamicObjectCollection batchStartEntyColl = batchStartDy.getDynamicObjectCollection("entryentity");
            // Reports UNEXECUTE entries only while their header is under 3 whole minutes old (less
            // than 180 s). Older headers count as possibly stuck rather than in progress. An
            // evaluation object can appear more than once if several headers hold it.
            for (DynamicObject entry : batchStartEntyColl) {
                //发起流程创建时间在3分钟内的实例
                if (EntryTaskStatusEnum.UNEXECUTE.getValue().equals(entry.getString("entrytaskstatus"))
                        && ((diffTime / 1000 / 60) < 3)) {
                    unCompleActevaObjIdList.add(entry.getLong("actevaobj"));
                }
            }
        }

        //未完成的重置
        HELPER.save(needRestBatchTaskList.toArray(new DynamicObject[]{}));

        LOG.debug("【OPMC】-getActevaobjUnCompletedTask info,traceId={}", RequestContext.get().getTraceId());

        return unCompleActevaObjIdList;
    }

}
