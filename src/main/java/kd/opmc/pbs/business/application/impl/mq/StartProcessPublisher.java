/*
 * Publishes a batch-start message to opmc_pbs_startprocess_queue, which StartProcessConsumer
 * reads. It first marks the batch start records PUSHED, then sends JSON holding the ids, a
 * business type, the task type and a push time. If anything in that sequence throws, the records
 * are set back to UNPROCESS and the error is rethrown as a KDException.
 */
package kd.opmc.pbs.business.application.impl.mq;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.flowscan.entityservice.BatchStartEvalEntityService;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskStatusEnum;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 消息生产者-评估发起
 */
public class StartProcessPublisher {
    private static final Log LOGGER = LogFactory.getLog(StartProcessPublisher.class);

    /**
     * A null or empty id list returns at once, so no status changes and no message is sent.
     */
    public static void publish(List<Long> batchStartIdList, String taskType) {
        if (CollectionUtils.isEmpty(batchStartIdList)) {
            return;
        }
        LOGGER.info("【OPMC】-begin startprocess publish");
        BatchStartEvalEntityService batchStartEvalEntityService = new BatchStartEvalEntityService();
        try {
            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put("batchStartIds", batchStartIdList);
            // 根据任务类型区分业务类型
            if (HRStringUtils.equals(taskType,TaskTypeEnum.INDICATOR_START.getValue())
                    || HRStringUtils.equals(taskType,TaskTypeEnum.EVAL_START.getValue())
                    || HRStringUtils.equals(taskType,TaskTypeEnum.CALIBRATION_START.getValue())){
                // Indicator, evaluation and calibration start task types get "20", and every other
                // task type gets "10".
                paramJsonObject.put("businessType", "20");
            }else{
                paramJsonObject.put("businessType", "10");
            }
            paramJsonObject.put("taskType", taskType);
            // Milliseconds since the epoch at the moment the message is built.
            paramJsonObject.put("pushTime",System.currentTimeMillis());

            // 批量更新发起表状态为 已推送
            batchStartEvalEntityService.updateBatchTaskStatus(batchStartIdList, TaskStatusEnum.PUSHED);

            // The send comes after the status update, so a failed send lands in the catch block,
            // which reverts the status.
            HRProducerServiceHelper.publish("opmc", "opmc_pbs_startprocess_queue",
                    HRJSONUtils.toString(paramJsonObject));
        } catch (Exception e) {
            // 推送失败，将状态更新为未执行
            batchStartEvalEntityService.updateBatchTaskStatus(batchStartIdList, TaskStatusEnum.UNPROCESS);

            // The catch also covers a failure of the PUSHED update itself, in which case the
            // UNPROCESS update is attempted as well.
            LOGGER.error("【OPMC】-StartProcessPublisher publish error,traceId:{0},message : {1}",
                    RequestContext.get().getTraceId(), e);
            throw new KDException(e, new ErrorCode(StartProcessPublisher.class.getName(), e.getMessage()), new Object[0]);
        } finally {
            LOGGER.info("StartProcessPublisher.close");
        }
        LOGGER.info("【OPMC】-end startprocess publish");
    }
}
