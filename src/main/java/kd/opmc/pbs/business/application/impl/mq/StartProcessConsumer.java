/*
 * Consumes start-process queue messages: it parses the JSON body, reads the list under
 * batchStartIds, joins the ids into one key and runs the batch flow tasks only when
 * FlowRuProcBatchDomainService grants the message lock for that key. The lock is checked, set to
 * "1" before the work starts, and removed in finally whatever the outcome if it was set here.
 * Success acknowledges the message, a refused lock denies it, and an exception is rethrown without
 * any acknowledgement.
 */
package kd.opmc.pbs.business.application.impl.mq;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.common.utils.OpmcLogUtils;

public class StartProcessConsumer extends HRMessageConsumer {
    private static final Log LOGGER = LogFactory.getLog(StartProcessConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean isMessageExpired, MessageAcker acker) {
        // The body arrives as a map whose body entry holds the JSON text and whose traceId entry
        // carries the sender's trace id, used here only for logging.
        Map<String, Object> messageMap = (Map) body;
        String msg = (String) messageMap.get("body");
        String traceId = (String) messageMap.get("traceId");
        LOGGER.info("SubmitTaskConsumer.onMessage messageId:{0}, sourceTraceId:{1}, msg:{2}", new Object[]{messageId, traceId, msg});

        // The finally block releases the lock only when this call set it.
        String batchStartIds = "";
        boolean isLockSet = false;
        /**
         * 异步发消息处理流程，添加处理逻辑锁，防止多条消息同时处理任务，造成任务重复执行。
         * 先判断是否有锁，再手动添加锁和去掉锁，防止形成死锁。
         */
        FlowRuProcBatchDomainService flowRuProcBatchDomainServicetemp = new FlowRuProcBatchDomainService();
        try {
            Map<String,List<Long>> taskMap = (Map<String, List<Long>>) SerializationUtils.fromJsonString(msg,Map.class);
            // JSON反序列化后的id可能是Integer或Long，统一转为Long
            List<Long> batchStartIdList = null == taskMap.get("batchStartIds") ? null : ((List<?>) taskMap.get("batchStartIds"))
                    .stream().map(id -> ((Number) id).longValue()).collect(Collectors.toList());
            // A null or empty id list is acknowledged and dropped; no lock was set.
            if(CollectionUtils.isEmpty(batchStartIdList)){
                acker.ack(messageId);
                return;
            }
            // 多个id以“,”号拼接当作唯一Key值
            batchStartIds = batchStartIdList.stream().map(e -> e.toString()).collect(Collectors.joining(","));
            LOGGER.debug("[OPMC]-Enter StartProcessConsumer.onMessage messageId:{},batchStartIds is {}" ,messageId,batchStartIds);
            // For ids 101 and 205 the key is "101,205", so two messages carrying the same ids in
            // the same order contend for one lock.
            Boolean isGetMsgLock = flowRuProcBatchDomainServicetemp.getMQMessageLock(batchStartIds);

            if (isGetMsgLock){
                LOGGER.debug("[OPMC]-getMQMessageLock true, messageId:{},batchStartIds is {}" ,messageId,batchStartIds);
                // 处理逻辑锁，置为1
                flowRuProcBatchDomainServicetemp.setMQMessageLock(batchStartIds, "1");
                isLockSet = true;

                BatchFlowTaskService batchFlowTaskService = new BatchFlowTaskService();
                batchFlowTaskService.dealBatchFlowTask(batchStartIdList);
            } else {
                // Another consumer holds the lock for these ids, so the message is denied rather
                // than acknowledged.
                acker.deny(messageId);
                return;
            }
        } catch (Exception e) {
            OpmcLogUtils.error("[OPMC]-StartProcessConsumer.onMessage",e);
            // The wrapper keeps the cause, and because the method leaves by throwing, the ack at
            // the end is never reached.
            throw new KDException(e, new ErrorCode(StartProcessConsumer.class.getName(), e.getMessage()), new Object[0]);
        } finally {
            // 移除处理逻辑锁，只移除本次加上的锁
            if (isLockSet) {
                flowRuProcBatchDomainServicetemp.removeMQMessageLock(batchStartIds);
            }
        }
        // Reached only after the batch tasks ran without error and the lock was removed.
        acker.ack(messageId);
    }
}
