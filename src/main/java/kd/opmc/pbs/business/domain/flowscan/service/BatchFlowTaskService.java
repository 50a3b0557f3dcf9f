/*
 * Turns batch workflow tasks into workflow instances. Each task record holds entry rows, one per
 * evaluated object, and each row carries serialized workflow parameters. The service
 * pre-instantiates or starts workflow instances from those rows, writes the instance ids back to
 * the evaluated objects and sends merged start messages. Work arrives two ways: dealBatchFlowTask
 * handles explicit task ids inside a transaction, while batchFlowTaskScanExe is a timer-driven
 * sweep that takes over tasks left too long in unprocessed, processing or pushed status. Both
 * paths guard tasks with the data lock of FlowRuProcBatchDomainService, move each task from
 * processing to processed, and reset failed tasks to unprocessed so a later sweep retries them
 * through the shared processFlowTask core.
 */
package kd.opmc.pbs.business.domain.flowscan.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginFilter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.impl.mq.StartProcessConsumer;
import kd.opmc.pbs.business.domain.flowscan.entity.BatchFlowTaskResultBo;
import kd.opmc.pbs.business.domain.flowscan.entity.ReWriteEvalObjInfo;
import kd.opmc.pbs.business.domain.flowscan.entity.ReWriteEvalObjRequest;
import kd.opmc.pbs.business.domain.flowscan.entityservice.BatchStartEvalEntityService;
import kd.opmc.pbs.business.domain.flowscan.enums.EntryTaskStatusEnum;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskStatusEnum;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.outService.impl.WorkflowCommonExtPluginImpl;
import kd.opmc.pbs.business.domain.workflow.service.FlowHandlerBatchDomainService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.IEPACalibrationService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.common.utils.CommonResultBo;
import kd.opmc.pbs.common.utils.OpmcCacheUtils;
import kd.opmc.pbs.common.utils.OpmcLogUtils;
import kd.sdk.opmc.pbs.business.extpoint.WorkflowCommonExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.UpdateCustomDataAfterStartProcessEventArgs;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

/**
 * Holds no instance state beyond the static logger and limits; every method builds its own
 * collaborators per call, so instances can be created freely.
 */
public class BatchFlowTaskService {

    private static final Log LOG = LogFactory.getLog(BatchStartEvalEntityService.class);

    /**
     * Minutes a task may stay in processing or pushed status, measured from its starttime, before
     * the sweep takes it over; the handleLimitTime map entry overrides it.
     */
    private static final int DEFAULT_HANDLE_LIMIT_TIME = 10;
    /**
     * Minutes a task may stay unprocessed, measured from its createtime, before the sweep takes it
     * over; the unHandleLimitTime map entry overrides it.
     */
    private static final int DEFAULT_UNHANDLE_LIMIT_TIME = 20;

    /**
     * 流程实例批量写入任务表
     * @param flowRuProcBoList
     * @return
     */
    public BatchFlowTaskResultBo batchFlowTaskWrite(List<FlowRuProcBo> flowRuProcBoList,String tasktype) {
        // A null or empty list is rejected before any storage is touched, returning a result with
        // operation type "0" and the localized empty-request message; otherwise
        // BatchStartEvalEntityService builds and stores the task rows for the given type.
        if(CollectionUtils.isEmpty(flowRuProcBoList)){
            return buildResultInfo("0", ResManager.loadKDString("请求数据不能为空。",
                    "BatchFlowTaskService_0", "opmc-pbs-business"));
        }
        BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
        return batchStartEvalEntityService.generateBatchFlowTaskData(flowRuProcBoList,tasktype);
    }

    /**
     * Builds a result holding only an operation type and a detail text; no other fields are set.
     */
    private BatchFlowTaskResultBo buildResultInfo(String operationType, String resultDetail) {
        BatchFlowTaskResultBo batchFlowTaskResultBo = new BatchFlowTaskResultBo();
        batchFlowTaskResultBo.setOperationType(operationType);
        batchFlowTaskResultBo.setResultDetial(resultDetail);
        return batchFlowTaskResultBo;
    }

    /**
     * 查询未处理的批量流程
     * @param top
     * @return
     */
    public DynamicObject[] queryUnProcessFlowTask(int top) {
        BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
        return batchStartEvalEntityService.queryUnProcessFlowTask(top);
    }

    /**
     * 按照任务类型，获取批次号
     * @param taskTypeEnum
     * @return
     */
    public String requireBatchNoByBatchTask(TaskTypeEnum taskTypeEnum) {
        BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
        return batchStartEvalEntityService.requireBatchNoByBatchTask(taskTypeEnum);
    }

    /**
     * 启动定时器时候的调用接口，补偿处理批量启动流程
     * @param requestContext
     */
    public void batchFlowTaskScanExe(RequestContext requestContext, Map<String, Object> map) {
        // 需要补偿的数据列表(不做分页处理)
        List<DynamicObject> needAutoCompensationTaskList = new ArrayList<>(10);

        // 1、查询【批量处理任务表】中 可补偿处理的数据
        QFilter cusFilter = new QFilter("taskstatus", "in",
                Arrays.asList(TaskStatusEnum.UNPROCESS.getValue(), TaskStatusEnum.PROCESSING.getValue(),
                        TaskStatusEnum.PUSHED.getValue()));
        // The filter loads every task in any of the three live statuses at once, with no paging,
        // and the age check below then narrows them down.
        BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
        DynamicObject[] taskDyArry = batchStartEvalEntityService.queryUnProcessFlowTaskByCusFilter(cusFilter);
        // 1.1、外部传入参数解析 默认处理超时10分钟、未开始处理20分钟
        int handleLimitTime = getIntFromMap(map, "handleLimitTime", DEFAULT_HANDLE_LIMIT_TIME);
        int unHandleLimitTime = getIntFromMap(map, "unHandleLimitTime", DEFAULT_UNHANDLE_LIMIT_TIME);
        // 执行时间
        Date now = new Date();
        // Ages are whole minutes by integer division and the comparison is strict. An unprocessed
        // task created 25 minutes ago exceeds the 20-minute limit and is taken, while one created
        // 20 min 59 s ago yields 20 and is left alone. Processing and pushed tasks are aged from
        // starttime, which setTaskDyStatus stamps when a task enters processing.
        for (DynamicObject batchTask : taskDyArry) {
            String taskStatus = batchTask.getString("taskstatus");
            // 创建时间（间隔）
            long diffTime = now.getTime() - batchTask.getDate("createtime").getTime();
            // 开始时间（间隔），未开始处理过的按创建时间
            long diffTime2 = null == batchTask.getDate("starttime") ? diffTime : now.getTime() - batchTask.getDate("starttime").getTime();
            // 未处理状态超过未开始处理时限，或处理中/已推送状态超过处理时限
            if ((HRStringUtils.equals(taskStatus, TaskStatusEnum.UNPROCESS.getValue())
                    && ((diffTime / 1000 / 60) > unHandleLimitTime)) || (
                    (HRStringUtils.equals(taskStatus, TaskStatusEnum.PROCESSING.getValue())
                            || HRStringUtils.equals(taskStatus, TaskStatusEnum.PUSHED.getValue()))
                            && (diffTime2 / 1000 / 60) > handleLimitTime)) {
                needAutoCompensationTaskList.add(batchTask);
            }
        }
        List<DynamicObject> canAutoCompensationTaskList = new ArrayList<>(needAutoCompensationTaskList.size());
        FlowRuProcBatchDomainService flowRuProcBatchDomainService = new FlowRuProcBatchDomainService();
        // 2、执行处理数据 加锁处理
        for (DynamicObject autoTaskDyn : needAutoCompensationTaskList) {
            // The task id is the lock key. getDataLock is asked for each candidate, and only tasks
            // for which it returns true are flagged "1" and passed on to processing.
            String dataKey = String.valueOf(autoTaskDyn.getLong("id"));
            // 单笔流程锁
            Boolean isGetDataLock = flowRuProcBatchDomainService.getDataLock(dataKey);
            if (isGetDataLock) {
                flowRuProcBatchDomainService.setDataLock(dataKey, "1");
                canAutoCompensationTaskList.add(autoTaskDyn);
            }
        }
        // Order matters. Status goes to processing and is saved before work starts, then every
        // task is saved as processed, and only afterwards are failed ones saved back as
        // unprocessed so the next sweep, which ages unprocessed tasks from createtime, picks them
        // up again. No transaction is opened here, so each save stands on its own.
        try {
            if (canAutoCompensationTaskList.size() > 0) {
                setTaskDyStatus(requestContext, canAutoCompensationTaskList.toArray(new DynamicObject[0]),
                        TaskStatusEnum.PROCESSING);
                List<DynamicObject> failedTaskList = processFlowTask(canAutoCompensationTaskList.toArray(new DynamicObject[0]));
                setTaskDyStatus(requestContext, canAutoCompensationTaskList.toArray(new DynamicObject[0]),
                        TaskStatusEnum.PROCESSED);
                if (!CollectionUtils.isEmpty(failedTaskList)) {
                    // 流程创建失败则初始化为待处理状态
                    setTaskDyStatus(requestContext, failedTaskList.toArray(new DynamicObject[0]),
                            TaskStatusEnum.UNPROCESS);
                }
            }
        } finally {
            // Writes "0" under each task id locked above once the processing has finished or failed.
            for (DynamicObject autoTaskDyn : canAutoCompensationTaskList) {
                String dataKey = String.valueOf(autoTaskDyn.getLong("id"));
                // 释放单笔流程锁
                flowRuProcBatchDomainService.setDataLock(dataKey, "0");
            }
        }
    }

    /**
     * Any value type is accepted by trimming its toString form before parsing, so Integer 15 and
     * the string " 15 " both give 15. A null map, a missing key or blank text returns the default
     * without logging.
     */
    private int getIntFromMap(Map<String, Object> map, String key, int defaultValue) {
        if (null == map) {
            return defaultValue;
        }
        Object value = map.get(key);
        if (null == value) {
            return defaultValue;
        }
        String strValue = value.toString().trim();
        if (HRStringUtils.isEmpty(strValue)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            BatchFlowTaskService.LOG.warn("batchFlowTaskScanExe : parse param[{}] value[{}] failed, use default[{}].",
                    key, strValue, defaultValue);
        }
        return defaultValue;
    }


    /**
     * 执行批量流程任务
     * @param taskDyArry
     * @return
     */
    protected List<DynamicObject> processFlowTask(DynamicObject[] taskDyArry) {
        // Makes two passes over the tasks. The first creates instances and writes back ids, and
        // the second sends merged messages, so no message goes out before every task in the array
        // has been written back. A task that throws in the first pass lands in the returned
        // failure list; a messaging error is only logged and never marks a task failed.
        List<DynamicObject> failedTaskList = new ArrayList<>(taskDyArry.length);
        long processStartTime = System.currentTimeMillis();
        // processcount is a running total across tasks, so each write-back log line reports the
        // entries seen so far, not those of the current task alone.
        int processcount = 0;
        for (DynamicObject dy : taskDyArry) {
            try {
                DynamicObjectCollection entryEntityColl = dy.getDynamicObjectCollection("entryentity");
                if (null != entryEntityColl) {
                    processcount = processcount + entryEntityColl.size();
                }
                String taskType = dy.getString("tasktype");
                String batchNo = dy.getString("batchno");
                // 1、执行流程实例创建
                if (HRStringUtils.isEmpty(taskType)) {
                    BatchFlowTaskService.LOG.info("batchFlowTaskScanExe : batchno[{}] - task's taskType is empty.",
                            batchNo);
                } else {
                    // 记录下流程实例创建情况 回写 指标实例表/考评实例/面谈任务表
                    ReWriteEvalObjRequest reWriteEvalObjRequest = new ReWriteEvalObjRequest();
                    processFlowTaskWithEntry(dy, reWriteEvalObjRequest, taskType, batchNo);
                    // Status and endtime are set on the in-memory object only; the caller's
                    // setTaskDyStatus call persists them.
                    dy.set("taskstatus", TaskStatusEnum.PROCESSED.getValue());
                    dy.set("endtime", new Date());
                    // 反写（指标实例表/考评实例/面谈任务表）
                    long startReWrite = System.currentTimeMillis();
                    // Write-back runs only after processFlowTaskWithEntry has filled the request
                    // with one success or failure record per entry. An exception thrown here also
                    // counts the whole task as failed.
                    reWriteStatus2Invoker(dy, reWriteEvalObjRequest);
                    long endReWrite = System.currentTimeMillis();
                    OpmcLogUtils.info("processFlowTask-reWriteStatus2Invoker",
                                        MessageFormat.format("reWriteStatus2Invoker process data count {0},takes time {1} ms", processcount,
                                                endReWrite - startReWrite));
                }
            } catch (Exception e) {
                LOG.error("【OPMC】-processFlowTask error,batchNo is {},message is {}", dy.getString("batchno"), e);
                failedTaskList.add(dy);
            }
        }
        //发送消息
        int msgTaskCount = 0;
        // This pass also covers tasks that failed in the first pass. Only the four start types
        // send a message, keyed by the task's batch number.
        for (DynamicObject dy : taskDyArry) {
            try {
                DynamicObjectCollection entryEntityColl = dy.getDynamicObjectCollection("entryentity");
                if (null != entryEntityColl) {
                    msgTaskCount = msgTaskCount + entryEntityColl.size();
                }
                String taskType = dy.getString("tasktype");
                String batchNo = dy.getString("batchno");

                // 11、消息合并发送
                if (HRStringUtils.equals(taskType, TaskTypeEnum.INDICATOR_START.getValue())
                        || HRStringUtils.equals(taskType, TaskTypeEnum.EVAL_START.getValue())
                        || HRStringUtils.equals(taskType, TaskTypeEnum.INTERVIEW_START.getValue())
                        || HRStringUtils.equals(taskType, TaskTypeEnum.CALIBRATION_START.getValue())) {
                    long startSendMsgTime = System.currentTimeMillis();
                    this.batchSendMsg2Handler(dy, batchNo);
                    long endSendMsgTime = System.currentTimeMillis();
                    OpmcLogUtils.info("processFlowTask-batchSendMsg2Handler",
                                        MessageFormat.format("batchSendMsg2Handler process data count {0},takes time {1} ms", msgTaskCount,
                                                endSendMsgTime - startSendMsgTime));
                }
            } catch (Exception e) {
                LOG.error("【OPMC】-processFlowTask-batchSendMsg2Handler error,batchNo is {},message is {}", dy.getString("batchno"), e);
            }
        }
        long processEndTime = System.currentTimeMillis();
        OpmcLogUtils.info("processFlowTask",
                            MessageFormat.format("process data count {0},total takes time {1} ms,failed count is {2}", processcount,
                                    processEndTime - processStartTime, failedTaskList.size()));
        return failedTaskList;
    }

    /**
     * entry处理
     * @param batchTaskDyn
     * @param reWriteEvalObjRequest
     * @param taskType
     * @param batchNo
     */
    protected void processFlowTaskWithEntry(DynamicObject batchTaskDyn,
                                            ReWriteEvalObjRequest reWriteEvalObjRequest,
                                            String taskType, String batchNo) {
        // Handles all the work for one task: select which entries to send, create or start their
        // instances in one batch call, then record each entry's outcome on the entry and in
        // reWriteEvalObjRequest. The entry collection is iterated here without a null check.
        DynamicObjectCollection entryEntityColl = batchTaskDyn.getDynamicObjectCollection("entryentity");
        reWriteEvalObjRequest.setTaskType(taskType);
        reWriteEvalObjRequest.setBatchNo(batchNo);
        long processStartTime = System.currentTimeMillis();
        int failureCount = 0;
        int suspendCount = 0;
        // 处理预实例化 包含：指标实例化（初始化，考评开始）、考评实例化（指标化权完成，考评开始）、面谈实例化（考评关闭开始）
        List<FlowRuProcBo> preFlowRuProcBoList = new ArrayList<>(10);
        // 处理流程启动
        List<FlowRuProcBo> startFlowRuProcBoList = new ArrayList<>(10);

        // 获取所有被评估对象Id
        List<Long> allActEvaObjIdList = new ArrayList<>(10);
        // Every entry's object id is collected, completed ones included, to look up which
        // evaluated objects still exist and which instances they already point to.
        for (DynamicObject entryEntityDy : entryEntityColl) {
            allActEvaObjIdList.add(entryEntityDy.getLong("actevaobj"));
        }

        // 参评对象
        DynamicObject[] existActEvaObjDyns = null;
        // 查询指标化人员和考评人员是否存在
        List<Long> existActEvaObjIdList = new ArrayList<>(10);
        // 根据状态进行判断 预实例化可以补偿执行、流程触发需判断是否已经预实例化完成
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();

        // 预实例化时
        //指标化 ---指标化人ID|指标实例||考评 ---考评人ID|考评实例||面谈、校准、复盘---面谈人ID|面谈实例
        // 需要给ruproc赋值用的ruproc工作流实例id集合
        Set<Long> flowRuprocIdSet = new HashSet<>(16);
        // 指标化阶段被评估对象id与指标化流程实例ID映射
        Map<Long, Long> evaObjFomulateInsIdMap = new HashMap<>(16);
        // 考评阶段被评估对象id与考评流程实例ID映射
        Map<Long, Long> evaObjEvaluateInsIdMap = new HashMap<>(16);
        // 面谈
        Map<Long, Long> evaObjInterviewInsIdMap = new HashMap<>(16);
        // Calibration tasks skip the existence lookup entirely. existActEvaObjIdList stays empty
        // for them, and the acceptance check below lets them through on task type alone.
        if (!TaskTypeEnum.CALIBRATION_START.getValue().equals(taskType)) {
            // Interview types read interview objects and their interview instance. Every other
            // non-calibration type reads evaluated objects with both the formulate and the
            // evaluate instance, each keyed by object id.
            if (TaskTypeEnum.INT_PRE_INSTANTIATION.getValue().equals(taskType)
                    || TaskTypeEnum.INTERVIEW_START.getValue().equals(taskType)) {
                existActEvaObjDyns = iepaActevalobjService.getIntObjArrayById(allActEvaObjIdList);
                if (null != existActEvaObjDyns) {
                    for (DynamicObject actEvalObjDy : existActEvaObjDyns) {
                        flowRuprocIdSet.add(actEvalObjDy.getLong("interflowins.id"));
                        evaObjInterviewInsIdMap.put(actEvalObjDy.getLong("id"), actEvalObjDy.getLong("interflowins.id"));
                    }
                }
            } else {
                existActEvaObjDyns = iepaActevalobjService.getActevalobjArrayById(allActEvaObjIdList);
                if (null != existActEvaObjDyns) {
                    for (DynamicObject actEvalObjDy : existActEvaObjDyns) {
                        flowRuprocIdSet.add(actEvalObjDy.getLong("formulateflowins.id"));
                        flowRuprocIdSet.add(actEvalObjDy.getLong("evalflowins.id"));
                        evaObjFomulateInsIdMap.put(actEvalObjDy.getLong("id"), actEvalObjDy.getLong("formulateflowins.id"));
                        evaObjEvaluateInsIdMap.put(actEvalObjDy.getLong("id"), actEvalObjDy.getLong("evalflowins.id"));
                    }
                }
            }
            if (null != existActEvaObjDyns) {
                // Keeps the object ids actually returned; an entry whose object is missing from
                // this list is rejected below unless the task is calibration.
                existActEvaObjIdList = Arrays.stream(existActEvaObjDyns).map(o -> o.getLong("id")).collect(Collectors.toList());
            }
        }

        // 工作流各状态
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        Map<Long, String> procStatusMap = new HashMap<>(16);
        // One query fetches the status of every referenced instance; if an id appears twice, the
        // later row's status wins in the map.
        if (!CollectionUtils.isEmpty(flowRuprocIdSet)) {
            DynamicObject[] ruProcDyns = flowRuProcEntityService.queryRuProcByIds(new ArrayList<>(flowRuprocIdSet));
            procStatusMap = Arrays.stream(ruProcDyns).collect(Collectors.toMap(ruProc -> ruProc.getLong("id"), ruProc -> {
                return ruProc.getString("procstatus");
            }, (v1, v2) -> v2));
        }
        // Entry selection loop; entries already completed are skipped outright.
        for (DynamicObject entryEntityDy : entryEntityColl) {
            Long actEvaObjId = entryEntityDy.getLong("actevaobj");
            // 已经完成的不再处理
            if (entryEntityDy.getString("entrytaskstatus").equals(EntryTaskStatusEnum.COMPLETED.getValue())) {
                // 已经失败的3次以内再处理一次 防止发生一次异常后，相同任务仅仅进行一次的情况
                continue;
            }
            // 判断执行次数，超过3次不再处理
            if (new Integer(3).compareTo(entryEntityDy.getInt("excutecount")) < 0) {
                // This is reached only when excutecount exceeds 3. A count of exactly 3 still gets
                // another pass because 3.compareTo(3) is 0, and every pass adds one below.
                continue;
            }
            // For pre-instantiation, an entry goes ahead only when the instance it pre-creates has
            // no known status or is still NOTACTIVE: indicator pre-instantiation checks the
            // formulate instance, evaluate pre-instantiation the evaluate instance, and interview
            // pre-instantiation the interview instance.
            if (HRStringUtils.equals(taskType, TaskTypeEnum.INDICATOR_PRE_INSTANTIATION.getValue())) {
                // 3、根据流程状态 是否可以继续预实例化 ruproc
                String procStatus = procStatusMap.get(evaObjFomulateInsIdMap.get(actEvaObjId));
                if (null != procStatus && !procStatus.equals(FlowRuProcStatusEnum.NOTACTIVE.getCode())) {
                    continue;
                }
            } else if (HRStringUtils.equals(taskType, TaskTypeEnum.EVAL_PRE_INSTANTIATION.getValue())) {
                // 8、根据流程状态 是否可以继续预实例化 ruproc
                String procStatus = procStatusMap.get(evaObjEvaluateInsIdMap.get(actEvaObjId));
                if (null != procStatus && !procStatus.equals(FlowRuProcStatusEnum.NOTACTIVE.getCode())) {
                    continue;
                }
            } else if (HRStringUtils.equals(taskType, TaskTypeEnum.INT_PRE_INSTANTIATION.getValue())) {
                // 13、根据流程状态 是否可以继续预实例化 ruproc
                String procStatus = procStatusMap.get(evaObjInterviewInsIdMap.get(actEvaObjId));
                if (null != procStatus && !procStatus.equals(FlowRuProcStatusEnum.NOTACTIVE.getCode())) {
                    continue;
                }
            }
            // 4、流程参数反序列化，通过流程参数取FlowRuProcBo
            String ruProcParam = entryEntityDy.getString("ruprocparam");
            // The parameters are rebuilt from the stored JSON. An entry is accepted only when this
            // yields a non-null bo and its object exists, with calibration exempt from the
            // existence check.
            FlowRuProcBo flowRuProcBo = formJsonStr2FlowRuProBo(ruProcParam);
            if (!Objects.isNull(flowRuProcBo) && (existActEvaObjIdList.contains(actEvaObjId)
                    || TaskTypeEnum.CALIBRATION_START.getValue().equals(taskType))) {
                // 5、分流处理 预实例化 和 流程启动
                // 5.1 指标启动、考核启动、面谈启动、校准启动
                if (HRStringUtils.equals(taskType, TaskTypeEnum.INDICATOR_START.getValue())
                        || HRStringUtils.equals(taskType, TaskTypeEnum.EVAL_START.getValue())
                        || HRStringUtils.equals(taskType, TaskTypeEnum.INTERVIEW_START.getValue())
                        || HRStringUtils.equals(taskType, TaskTypeEnum.CALIBRATION_START.getValue())) {
                    startFlowRuProcBoList.add(flowRuProcBo);
                }
                // 5.2指标预启动、考核预启动、面谈预启动
                // 13、指标化、考核、面谈的预实例化
                else {
                    preFlowRuProcBoList.add(flowRuProcBo);
                }
            } else {
                // A rejected entry is marked failed with a fixed message and recorded for
                // write-back as a failure with no instance id. The message survives as a suffix
                // when the loop below updates the entry again.
                entryEntityDy.set("ruprocid", null);
                entryEntityDy.set("entrytaskstatus", EntryTaskStatusEnum.FAILED.getValue());
                entryEntityDy.set("taskmsg", " Flow's flowRuProcBo is null.");
                failureCount++;
                reWriteEvalObjRequest.setReWriteEvalObjInfoList(entryEntityDy.getLong("actevaobj"), null, false);
                LOG.error(
                        "【OPMC】-batchFlowTaskScanExe error: batchno[{}] - task's flowRuProcBo is null or actevaobj is not exist.",
                        batchNo);
            }
        }
        // 6、批量创建流程实例 formulate预实例化、evaluate预实例化、formulate流程启动、evaluate流程启动
        CommonResultBo resultBo = new CommonResultBo();
        FlowRuProcBatchDomainService flowRuProcBatchDomainService = new FlowRuProcBatchDomainService();
        // Only one batch call is made: pre-instantiation wins when its list is non-empty,
        // otherwise start. With both lists empty, resultBo stays a new CommonResultBo and its
        // result map still decides every entry below.
        if (!CollectionUtils.isEmpty(preFlowRuProcBoList)) {
            resultBo = flowRuProcBatchDomainService.preCreateProcessInstance(preFlowRuProcBoList, null);
        } else if (!CollectionUtils.isEmpty(startFlowRuProcBoList)) {
            resultBo = flowRuProcBatchDomainService.startBatchProcess(startFlowRuProcBoList);
        }
        // 组装 被评估对象 与 流程实例ID 之间的关系
        Map<Long, Long> actevaobjProcMap = resultBo.getResultMap();
        // Every entry not completed before is updated here, including those skipped or rejected
        // above, and excutecount goes up by one for each, so any pass over a task consumes one
        // attempt for all its open entries.
        for (DynamicObject entryEntityDy : entryEntityColl) {
            // 已经完成的保持原结果
            if (EntryTaskStatusEnum.COMPLETED.getValue().equals(entryEntityDy.getString("entrytaskstatus"))) {
                continue;
            }
            // 此处执行次数加一
            Long actEvaObjId = entryEntityDy.getLong("actevaobj");
            // 7、参评对象-指标启动流程id、参评对象-考核启动流程id
            if (null != actevaobjProcMap && null != actevaobjProcMap.get(actEvaObjId)) {
                Long ruProcId = actevaobjProcMap.get(actEvaObjId);
                // 7.1、批量处理任务表 entry记录-成功 指标化流程实例ID
                entryEntityDy.set("taskmsg", MessageFormat.format("actEvaObjId={0},deal data success.", actEvaObjId));
                entryEntityDy.set("entrytaskstatus", EntryTaskStatusEnum.COMPLETED.getValue());
                entryEntityDy.set("ruprocid", ruProcId);
                // 7.2 保存成功的ruproc 指标化流程实例ID、考评流程实例ID
                reWriteEvalObjRequest.setReWriteEvalObjInfoList(entryEntityDy.getLong("actevaobj"),
                        entryEntityDy.getLong("ruprocid"), true);
                BatchFlowTaskService.LOG.info(
                                                "batchFlowTaskScanExe : batchno[{}] -actEvaObjId={},traceId={},process data sucess.",
                        batchNo, actEvaObjId, RequestContext.get().getTraceId());
            } else {
                BatchFlowTaskService.LOG.error("batchFlowTaskScanExe error: batchno[{}] -actEvaObjId={},traceId={}.",
                    batchNo, actEvaObjId, RequestContext.get().getTraceId());
                failureCount++;
                entryEntityDy.set("ruprocid", null);
                // The failure text is put before the previous taskmsg, e.g. an entry rejected
                // above ends with "actEvaObjId=7,process data failure. Flow's flowRuProcBo is
                // null.".
                entryEntityDy.set("taskmsg", MessageFormat.format("actEvaObjId={0},process data failure.{1}",
                                                                    actEvaObjId, entryEntityDy.get("taskmsg")));
                entryEntityDy.set("entrytaskstatus", EntryTaskStatusEnum.FAILED.getValue());
                reWriteEvalObjRequest.setReWriteEvalObjInfoList(entryEntityDy.getLong("actevaobj"), null, false);
            }
            entryEntityDy.set("excutecount", entryEntityDy.getInt("excutecount") + 1);
        }
        // Passes total entries, failures, a suspend count that nothing in this method raises, and
        // total minus failures as the success count.
        reWriteEvalObjRequest.setCount(entryEntityColl.size(), failureCount, suspendCount,
                entryEntityColl.size() - failureCount);
        long processEndTime = System.currentTimeMillis();
        OpmcLogUtils.debug("processFlowTaskWithEntry", MessageFormat.format("process data count {0},taskType is {1},take time {2} ms",
                entryEntityColl.size(), taskType, processEndTime - processStartTime));
    }

    /**
     * 字符串转bo
     * @param ruProcParam
     * @return
     */
    protected FlowRuProcBo formJsonStr2FlowRuProBo(String ruProcParam) {
        // 流程参数
        Map<String, Object> map = SerializationUtils.fromJsonString(ruProcParam, Map.class);
        // 流程参数反序列化 重新构造员工
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_employee");
        // The employee is rebuilt as an empty hrpi_employee object carrying only id, name and
        // empnumber from the nested JSON map; with no employee key it stays empty.
        DynamicObject employee = hrBaseServiceHelper.generateEmptyDynamicObject();
        if (null != (map.get("employee"))) {
            employee.set("id", ((Map) map.get("employee")).get("id"));
            employee.set("name", ((Map) map.get("employee")).get("name"));
            employee.set("empnumber", ((Map) map.get("employee")).get("empnumber"));
        }
        // 重新构建flowRuProcBo
        FlowRuProcBo flowRuProcBo = FlowRuProcBo.builder().flowId(dataType2Long(map.get("flowId")))
                .employee(employee).perfOrgId(dataType2Long(map.get("perfOrgId")))
                .adminOrgId(dataType2Long(map.get("adminOrgId")))
                .assessYear((Integer) map.get("assessYear")).assessPeriod((String) map.get("assessPeriod"))
                .actEvalObjId(dataType2Long(map.get("actEvalObjId")))
                .activityId(dataType2Long(map.get("activityId"))).settingMode((String) map.get("settingMode"))
                .workflowType((String) map.get("workflowType")).batchNo((String) map.get("batchNo")).build();
        // Id fields go through dataType2Long, so ids stored as text come back null. assessYear,
        // assessPeriod, settingMode, workflowType and batchNo are cast directly, so a JSON value
        // of another type there throws ClassCastException.
        return flowRuProcBo;
    }

    /**
     * 数据类型强转
     * @param obj
     * @return
     */
    protected Long dataType2Long(Object obj) {
        // JSON numbers may deserialize as Integer or Long depending on size, and both become Long,
        // e.g. Integer 42 gives 42L. Null, Double and String values all return null.
        if (Objects.isNull(obj)) {
            return null;
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).longValue();
        }
        if (obj instanceof Long) {
            return (Long) obj;
        }
        return null;
    }

    /**
     * 消息批量发送处理
     */
    protected void batchSendMsg2Handler(DynamicObject dy, String batchNo) {
        // Repeats the start-type check, so a direct call with any other type sends nothing.
        String taskType = dy.getString("tasktype");
        // 中断节点消息合并发送
        if (!(HRStringUtils.equals(taskType, TaskTypeEnum.INDICATOR_START.getValue())
                || HRStringUtils.equals(taskType, TaskTypeEnum.EVAL_START.getValue())
                || HRStringUtils.equals(taskType, TaskTypeEnum.INTERVIEW_START.getValue())
                || HRStringUtils.equals(taskType, TaskTypeEnum.CALIBRATION_START.getValue()))) {
            return;
        }
        // Each pair names the single-item and the multi-item message template. Evaluate is the
        // default and is replaced by indicator, interview or calibration according to the type;
        // calibration uses its single template in both slots.
        FlowMsgMergeEnumBO flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_EVALUATE_SIN,
                FlowRuMsgMergeEnum.START_EVALUATE_MUL);
        if (HRStringUtils.equals(taskType, TaskTypeEnum.INDICATOR_START.getValue())) {
            flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_FORMULATE_SIN,
                    FlowRuMsgMergeEnum.START_FORMULATE_MUL);
        }
        if (HRStringUtils.equals(taskType, TaskTypeEnum.INTERVIEW_START.getValue())) {
            flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_INTERVIEW_SIN,
                    FlowRuMsgMergeEnum.START_INTERVIEW_MUL);
        }
        if (HRStringUtils.equals(taskType, TaskTypeEnum.CALIBRATION_START.getValue())) {
            flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_CALIBRATION_SIN,
                    //只有单条的消息
                    FlowRuMsgMergeEnum.START_CALIBRATION_SIN);
        }
        //当前批次号
        SendMessageDTO sendMessageDto = new SendMessageDTO(batchNo, flowMsgMergeEnumBO);
        // One DTO carrying the whole batch number goes out in a single merged call, rather than
        // one message per entry.
        FlowHandlerBatchDomainService flowHandlerBatchDomainService = new FlowHandlerBatchDomainService();
        //合并发送消息的方法
        flowHandlerBatchDomainService.sendMessageMerge(Collections.singletonList(sendMessageDto));
    }

    /**
     * Splits the write-back records into per-phase maps of object id to instance id according to
     * task type; for any given type exactly one map fills. Failed records carry a null instance id
     * and enter the map as such.
     */
    protected void reWriteStatus2Invoker(DynamicObject dy, ReWriteEvalObjRequest reWriteEvalObjRequest) {
        String taskType = dy.getString("tasktype");
        List<ReWriteEvalObjInfo> reWriteEvalObjInfoList = reWriteEvalObjRequest.getReWriteEvalObjInfoList();
        Map<Long, Long> updateFormulateInsMap = new HashMap<>(16);
        Map<Long, Long> updateEvalInsMap = new HashMap<>(16);
        Map<Long, Long> updateIntInsMap = new HashMap<>(16);
        Map<Long, Long> updateCalibrationInsMap = new HashMap<>(16);

        for (ReWriteEvalObjInfo reWriteEvalObjInfo : reWriteEvalObjInfoList) {
            if (taskType.equals(TaskTypeEnum.INDICATOR_PRE_INSTANTIATION.getValue())
                    || taskType.equals(TaskTypeEnum.INDICATOR_START.getValue())) {
                updateFormulateInsMap.put(reWriteEvalObjInfo.getEvalObjId(), reWriteEvalObjInfo.getRuProcId());
            }
            if (taskType.equals(TaskTypeEnum.EVAL_PRE_INSTANTIATION.getValue())
                    || taskType.equals(TaskTypeEnum.EVAL_START.getValue())) {
                updateEvalInsMap.put(reWriteEvalObjInfo.getEvalObjId(), reWriteEvalObjInfo.getRuProcId());
            }
            if (taskType.equals(TaskTypeEnum.INT_PRE_INSTANTIATION.getValue())
                    || taskType.equals(TaskTypeEnum.INTERVIEW_START.getValue())) {
                updateIntInsMap.put(reWriteEvalObjInfo.getEvalObjId(), reWriteEvalObjInfo.getRuProcId());
            }
            if (taskType.equals(TaskTypeEnum.CALIBRATION_START.getValue())){
                updateCalibrationInsMap.put(reWriteEvalObjInfo.getEvalObjId(), reWriteEvalObjInfo.getRuProcId());
            }
        }
        // 回写流程实例ID
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        // Interview pre-instantiation and start update interview objects and calibration start
        // updates the calibration service. Every other type updates evaluated objects, passing the
        // formulate and evaluate maps together.
        if (taskType.equals(TaskTypeEnum.INT_PRE_INSTANTIATION.getValue())
                || taskType.equals(TaskTypeEnum.INTERVIEW_START.getValue())){
            LOG.info("【OPMC】-reWriteStatus2Invoker,begin updateIntObjFlowInstance,updateIntInsMap is {}",updateIntInsMap);
            iepaActevalobjService.updateIntObjFlowInstance(updateIntInsMap);
        }else if (taskType.equals(TaskTypeEnum.CALIBRATION_START.getValue())){
            LOG.info("【OPMC】-reWriteStatus2Invoker,begin updateCalibrationFlowInstance,updateCalibrationInsMap is {}",updateCalibrationInsMap);
            IEPACalibrationService.getInstance().updateCalibrationFlowInstance(updateCalibrationInsMap);
        }else {
            LOG.info("【OPMC】-reWriteStatus2Invoker,begin updateActEvaObjFlowInstance,updateFormulateInsMap is {},updateEvalInsMap is {}",updateFormulateInsMap,updateEvalInsMap);
            iepaActevalobjService.updateActEvaObjFlowInstance(updateFormulateInsMap, updateEvalInsMap);
        }
        // 考评流程实例化后的后续处理扩展
        if (TaskTypeEnum.EVAL_START.getValue().equals(taskType)) {
            WorkflowCommonExtPlugin workflowCommonExtPlugin = new WorkflowCommonExtPluginImpl();
            HRPluginProxy<WorkflowCommonExtPlugin> workflowPluginProxy =
                    HRPlugInProxyFactory.create(workflowCommonExtPlugin, WorkflowCommonExtPlugin.class,
                            "kd.sdk.opmc.pbs.business.extpoint.WorkflowCommonExtPlugin", (PluginFilter) null);
            UpdateCustomDataAfterStartProcessEventArgs args = new UpdateCustomDataAfterStartProcessEventArgs();
            args.setEvaObjProcMap(updateEvalInsMap);
            workflowPluginProxy
                    .callReplaceIfPresent(plugin -> {
                        plugin.onUpdateCustomDataAfterStartProcess(args);
                        return null;
                    });
        }
    }

    /**
     * 处理完成后，设置任务状态
     * @param requestContext
     * @param taskDyArry
     */
    protected void setTaskDyStatus(RequestContext requestContext, DynamicObject[] taskDyArry,
        TaskStatusEnum taskStatusEnum) {
        // Stamps every task with the new status, the current user as modifier and one shared
        // timestamp, then saves all of them in one call. starttime is set only on entering
        // processing, which is what the sweep ages processing tasks by; endtime is set only on
        // processed.
        long userId = requestContext.getCurrUserId();
        Date date = new Date();
        for (DynamicObject dy : taskDyArry) {
            dy.set("taskstatus", taskStatusEnum.getValue());
            dy.set("modifier", userId);
            dy.set("modifytime", date);
            if (taskStatusEnum == TaskStatusEnum.PROCESSING) {
                dy.set("starttime", date);
            }
            if (taskStatusEnum == TaskStatusEnum.PROCESSED) {
                dy.set("endtime", date);
            }

        }
        BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
        batchStartEvalEntityService.save(taskDyArry);
    }


    /**
     * 按任务ID批量处理流程任务
     * @param batchStartIdList
     */
    public void dealBatchFlowTask(List<Long> batchStartIdList) {
        // A null or empty id list does nothing and takes no lock.
        if (CollectionUtils.isEmpty(batchStartIdList)) {
            return;
        }
        FlowRuProcBatchDomainService flowRuProcBatchDomainService = new FlowRuProcBatchDomainService();
        // The lock key is the ids joined by commas in list order, e.g. [101, 102] gives "101,102".
        // The same ids in another order, or a single id as used by the sweep, therefore form a
        // different key.
        String batchStartIds = "";
        if (!CollectionUtils.isEmpty(batchStartIdList)) {
            batchStartIds = batchStartIdList.stream().map(Object::toString).collect(Collectors.joining(","));
        }
        Boolean isGetDataLock = flowRuProcBatchDomainService.getDataLock(batchStartIds);
        if (isGetDataLock) {
            flowRuProcBatchDomainService.setDataLock(batchStartIds, "1");
            LOG.info("【OPMC】-dealBatchFlowTask,batchStartIdList is {}", batchStartIdList.toString());
            RequestContext requestContext = RequestContext.get();
            // Only pushed or unprocessed tasks among the given ids are loaded; ids already
            // processing or processed are ignored.
            QFilter cusFilter = new QFilter("taskstatus", "in",
                    Arrays.asList(TaskStatusEnum.PUSHED.getValue(), TaskStatusEnum.UNPROCESS.getValue()));
            cusFilter.and(new QFilter("id", "in", batchStartIdList));
            BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
            DynamicObject[] taskDyArry = batchStartEvalEntityService.queryUnProcessFlowTaskByCusFilter(cusFilter);
            if (taskDyArry == null || taskDyArry.length <= 0) {
                BatchFlowTaskService.LOG.info("dealBatchFlowTask : Haven't Task to execute.");
                flowRuProcBatchDomainService.setDataLock(batchStartIds, "0");
                return;
            }
            // 开启事务
            try (TXHandle txHandle = TX.required()) {
                try {
                    // 处理中
                    setTaskDyStatus(requestContext, taskDyArry, TaskStatusEnum.PROCESSING);
                    List<DynamicObject> failedTaskList = processFlowTask(taskDyArry);
                    // As in the sweep, all tasks are first saved as processed and failed ones are
                    // then saved back as unprocessed, all within this transaction.
                    setTaskDyStatus(requestContext, taskDyArry, TaskStatusEnum.PROCESSED);
                    if (!CollectionUtils.isEmpty(failedTaskList)) {
                        // 流程创建失败则初始化为待处理状态
                        setTaskDyStatus(requestContext, failedTaskList.toArray(new DynamicObject[0]), TaskStatusEnum.UNPROCESS);
                    }
                } catch (Exception e) {
                    LOG.error("【OPMC】-dealBatchFlowTask,error", e);
                    txHandle.markRollback(); // 标记回滚事务，强制回滚
                    throw new KDException(e, new ErrorCode(StartProcessConsumer.class.getName(), e.getMessage()));
                }
            } finally {
                // Runs after the transaction has closed, whether it committed or rolled back. The
                // cache is updated from the in-memory entry statuses, and the lock key is released
                // in both cases, also when the cache update fails.
                try {
                    updateCache(taskDyArry);
                } finally {
                    flowRuProcBatchDomainService.setDataLock(batchStartIds, "0");
                }
            }
        } else {
            OpmcLogUtils.info("dealBatchFlowTask", "cannot get data lock,batchStartIdList is : " + batchStartIdList.toString());
        }
    }

    /**
     * 更新已经处理成功的被评估对象ID到缓存中
     * @param taskDyArry
     */
    protected void updateCache(DynamicObject[] taskDyArry) {
        // Removes completed object ids from a distributed list kept per task type and activity;
        // only indicator start tasks touch it.
        for (DynamicObject dy : taskDyArry) {
            String taskType = dy.getString("tasktype");
            if (!HRStringUtils.equals(taskType, TaskTypeEnum.INDICATOR_START.getValue())) {
                continue;
            }
            // Each task reads its own activity and completed ids.
            List<String> successedEvaObjIdList = new ArrayList<>(10);
            String activityId = null;
            DynamicObjectCollection entryEntityColl = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryEntityDy : entryEntityColl) {
                if (null == activityId) {
                    // 流程参数反序列化，通过流程参数取FlowRuProcBo
                    String ruProcParam = entryEntityDy.getString("ruprocparam");
                    FlowRuProcBo flowRuProcBo = formJsonStr2FlowRuProBo(ruProcParam);
                    // Read from the first entry's parameters only; getActivityId must be non-null
                    // here or toString throws.
                    activityId = flowRuProcBo.getActivityId().toString();
                }
                if (entryEntityDy.getString("entrytaskstatus").equals(EntryTaskStatusEnum.COMPLETED.getValue())) {
                    successedEvaObjIdList.add(String.valueOf(entryEntityDy.getLong("actevaobj")));
                }
            }
            // The key is "STARTFLOW" plus task type plus activity id. A distributed lock on the
            // same key serializes the read-modify-write of the list.
            String cacheKey = "STARTFLOW" + taskType + activityId;
            DLock lock = DLock.create(cacheKey);
            try {
                lock.lock();
                DistributeSessionlessCache commonRegionCache =
                        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("OpmcRegion"));
                String[] existsIds = commonRegionCache.getList(cacheKey);
                // Example: cached ["1","2","3"] with completed ["2"] leaves ["1","3"]. The key is
                // removed and re-added with that remainder and timeout argument 1200, or left
                // absent when nothing remains.
                // 缓存已过期或不存在时按空队列处理
                List<String> existsIdTmpList = null == existsIds ? new ArrayList<>(10) : new ArrayList<>(Arrays.asList(existsIds));
                Set<String> existsIdSet = new HashSet<>(existsIdTmpList);
                existsIdSet.removeAll(successedEvaObjIdList);
                commonRegionCache.remove(cacheKey);
                String[] cacheValue = existsIdSet.stream().map(Object::toString).toArray(String[]::new);
                if (null != cacheValue && cacheValue.length > 0) {
                    commonRegionCache.addList(cacheKey, cacheValue, 1200);
                }
            } catch (Exception e) {
                // Any cache failure is logged and rethrown as KDException; the lock is released in
                // finally either way.
                OpmcLogUtils.error("BatchFlowTaskService#updateCache", e);
                throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
            } finally {
                lock.unlock();
            }
        }
    }
}
