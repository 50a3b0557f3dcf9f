/*
 * Publishes messages to opmc_pbs_submittask_queue, which SubmitTaskConsumer reads. publish sends
 * task ids with the fixed business type "30", while publishToDoMsgToMq lets the caller choose the
 * business type. The consumer compares that type with the TASK_UPDATE value to choose between
 * updating to-do status and running submit processing. Both methods return silently on a null or
 * empty list and rethrow send failures as KDException after logging the request trace id.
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

import org.apache.commons.collections.CollectionUtils;

/**
 * 消息生产者-审核发起
 */
public class SubmitTaskPublisher {
    private static final Log LOGGER = LogFactory.getLog(SubmitTaskPublisher.class);

    public static void publish(List<Long> taskIdList) {
        if (CollectionUtils.isEmpty(taskIdList)) {
            return;
        }
        LOGGER.info("【OPMC】-begin submittask publish");
        try {
            JSONObject paramJsonObject = new JSONObject();
            // The ids go out as a JSON array, and the consumer converts each element back to Long
            // because they may be read back as Integer.
            paramJsonObject.put("taskIds", taskIdList);
            paramJsonObject.put("businessType", "30");

            HRProducerServiceHelper.publish("opmc", "opmc_pbs_submittask_queue",
                    HRJSONUtils.toString(paramJsonObject));
        } catch (Exception e) {
            LOGGER.error("【OPMC】-SubmitTaskPublisher publish error,traceId:{0},message : {1}",
                    RequestContext.get().getTraceId(), e);
            throw new KDException(e, new ErrorCode(SubmitTaskPublisher.class.getName(), e.getMessage()), new Object[0]);
        }
        LOGGER.info("【OPMC】-end submittask publish");
    }

    /**
     * 发送更新待办的消息
     * @param taskIdList 任务id列表
     * @param businessType 业务类型
     */
    public static void publishToDoMsgToMq(List<Long> taskIdList,String businessType) {
        if (CollectionUtils.isEmpty(taskIdList)) {
            return;
        }
        LOGGER.info("【OPMC】-begin publishToDoMsgToMq publish");
        try {
            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put("taskIds", taskIdList);
            // The value is passed through unchanged, and the consumer reads it with
            // String.valueOf, so only an exact match with the TASK_UPDATE value selects the to-do
            // update path.
            paramJsonObject.put("businessType", businessType);

            HRProducerServiceHelper.publish("opmc", "opmc_pbs_submittask_queue",
                    HRJSONUtils.toString(paramJsonObject));
        } catch (Exception e) {
            LOGGER.error("【OPMC】-SubmitTaskPublisher publishToDoMsgToMq error,traceId:{0},message : {1}",
                    RequestContext.get().getTraceId(), e);
            throw new KDException(e, new ErrorCode(SubmitTaskPublisher.class.getName(), e.getMessage()), new Object[0]);
        }
        LOGGER.info("【OPMC】-end publishToDoMsgToMq publish");
    }
}
