/*
 * Consumes submit-task queue messages that carry taskIds and a businessType. When businessType
 * equals the TASK_UPDATE task type value, it loads the tasks and updates their to-do message
 * status directly. Otherwise it takes a data lock keyed by "SUBMIT" plus the comma-joined ids and
 * runs the cyclic submit processing. The finally block sets that lock back to "0" only when this
 * call took it, and the message is acknowledged only when no exception escapes.
 */
package kd.opmc.pbs.business.application.impl.mq;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;
import kd.opmc.pbs.business.domain.workflow.utils.TodoMsgUtils;

public class SubmitTaskConsumer extends HRMessageConsumer {
    private static final Log LOGGER = LogFactory.getLog(SubmitTaskConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean isMessageExpired, MessageAcker acker) {
        Map<String, Object> messageMap = (Map) body;
        String msg = (String) messageMap.get("body");
        String traceId = (String) messageMap.get("traceId");
        LOGGER.info("SubmitTaskConsumer.onMessage messageId:{0}, sourceTraceId:{1}, msg:{2}", new Object[]{messageId, traceId, msg});

        // The prefix keeps these lock keys apart from other keys built from the same ids; ids 7
        // and 9 give the key "SUBMIT7,9".
        String lockPrefix = "SUBMIT";

        /**
         * 异步发消息处理流程，添加处理逻辑锁，防止多条消息同时处理任务，造成任务重复执行。
         * 先判断是否有锁，再手动添加锁和去掉锁，防止形成死锁。
         */
        FlowRuProcBatchDomainService flowRuProcBatchDomainServicetemp = new FlowRuProcBatchDomainService();

        // The finally block releases the lock only when this call set it.
        String taskIds = "";
        boolean isLocked = false;
        try {
            Map<String, Object> taskMap = (Map<String, Object>) SerializationUtils.fromJsonString(msg,Map.class);
            List<?> rawTaskIdList = (List<?>) taskMap.get("taskIds");
            // JSON反序列化后的id可能是Integer或Long，统一转为Long
            List<Long> taskIdList = rawTaskIdList.stream().map(id -> ((Number) id).longValue()).collect(Collectors.toList());

            FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();

            // 根据businessType 来判断，走哪个方法
            String taskType = "";
            // A missing businessType leaves taskType as the empty string, while String.valueOf
            // turns a numeric value such as 30 into "30" for the comparison.
            if(null != taskMap.get("businessType")){
                taskType = String.valueOf(taskMap.get("businessType"));
            }
            if(taskType.equals(TaskTypeEnum.TASK_UPDATE.getValue())){  // 更新待办状态不走流程，走单独接口
                // Loads the task records for all ids and passes them as a list to the to-do status
                // update; no lock is taken on this path.
                DynamicObject[] tasks = flowRuTaskEntityService.loadTasksByIds(taskIdList);
                TodoMsgUtils.updateTodoMsgStatus(Arrays.asList(tasks));

            } else {  // 消息走流程

                FlowRuProcDomainService flowRuProcDomainService = new FlowRuProcDomainService();

                if(!CollectionUtils.isEmpty(taskIdList)) {
                    // 多个id以“,”号拼接当作唯一Key值
                    taskIds =  taskIdList.stream().map(e -> e.toString()).collect(Collectors.joining(","));
                }
                // If the lock is refused, processing is skipped and the method goes on to finally
                // and then the acknowledgement.
                Boolean isGetDataLock = flowRuProcBatchDomainServicetemp.getDataLock(lockPrefix + taskIds);

                if (isGetDataLock){
                    // 处理逻辑锁，置为1
                    flowRuProcBatchDomainServicetemp.setDataLock((lockPrefix + taskIds), "1");
                    isLocked = true;

                    flowRuProcDomainService.cyclicDealSubmitTask(taskIdList);
                }
            }

        } catch (Exception e) {
            LOGGER.error("【OPMC】-SubmitTaskConsumer onMessage error,message:", e);
            // Rethrowing after logging skips the acknowledgement below for this message.
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()), new Object[0]);
        } finally {
            // 处理逻辑锁，置为0（只释放本次获得的锁）
            if (isLocked) {
                flowRuProcBatchDomainServicetemp.setDataLock((lockPrefix + taskIds), "0");
            }
        }
        acker.ack(messageId);
    }

}
