/*
 * Starting by message (job J2): StartProcessPublisher sends the queued header ids, the queue hands
 * them to StartProcessConsumer, which starts the instances through BatchFlowTaskService; a
 * message whose ids another consumer holds is denied and leaves that consumer's lock alone.
 */
package kd.opmc.pbs.business.application.impl.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.MessageCenter;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.business.domain.workflow.service.StartData;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

/**
 * Seeds one start header for a single evaluation object whose workflow names boss as appointor,
 * then drives the queue. Each test starts from an emptied in-memory store and delivery log, so
 * delivery index 0 is the message the test itself sent.
 */
class StartProcessPublisherTest {

    private long boss;
    private List<Long> headerIds;

    @BeforeEach
    void setUp() {
        MemoryDataStore.reset();
        HRProducerServiceHelper.getDeliveries().clear();
        // The epa send-message switch is set to 1 here, so the handler notification that is
        // checked later can go out.
        StartData.save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", "1");
        boss = StartData.user("boss", true);
        long evalObj = StartData.evalObj(StartData.employee("emp", StartData.user("emp", true)));
        long flow = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR);
        // batchFlowTaskWrite queues the start as an EVAL_START task and returns the header ids,
        // and those ids are what the tests publish.
        headerIds = new BatchFlowTaskService().batchFlowTaskWrite(StartData.bos(flow, "2", "10", evalObj),
                TaskTypeEnum.EVAL_START.getValue()).getBatchTaskIdList();
    }

    @Test
    void publishedBatchIsStartedByTheConsumerAndTheHandlerIsTold() {
        StartProcessPublisher.publish(headerIds, TaskTypeEnum.EVAL_START.getValue());

        assertEquals("ack", HRProducerServiceHelper.getDeliveries().get(0).getAnswer());
        DynamicObject header = StartData.load("pbs_batchstartevaobj", headerIds.get(0));
        // The header moves from status 20, which the denied case shows it keeps, to 40, and its
        // first entry row now links the started process instance.
        assertEquals("40", header.getString("taskstatus"));
        long procId = header.getDynamicObjectCollection("entryentity").get(0).getLong("ruprocid");
        assertEquals("20", StartData.load("pbs_flowruproc", procId).getString("procstatus"));
        assertEquals(Collections.singletonList(boss), MessageCenter.sent().get(0).getUserIds());
    }

    @Test
    void smallIdsReadAsIntegersAreTaken() {
        // The id 101 is written in JSON with no type, so it can be read back as an Integer instead
        // of a Long; the consumer must still accept it and ack.
        HRProducerServiceHelper.publish("opmc", "opmc_pbs_startprocess_queue", "{\"batchStartIds\":[101]}");
        assertEquals("ack", HRProducerServiceHelper.getDeliveries().get(0).getAnswer());
    }

    @Test
    void messageWhoseIdsAreLockedIsDeniedAndTheLockStays() {
        FlowRuProcBatchDomainService locks = new FlowRuProcBatchDomainService();
        String key = String.valueOf(headerIds.get(0));
        // Marks the first header's key as held before publishing, so the consumer finds those ids
        // already taken.
        locks.setMQMessageLock(key, "1");

        StartProcessPublisher.publish(headerIds, TaskTypeEnum.EVAL_START.getValue());
        assertEquals("deny", HRProducerServiceHelper.getDeliveries().get(0).getAnswer());
        assertEquals("20", StartData.load("pbs_batchstartevaobj", headerIds.get(0)).getString("taskstatus"));
        // The false reading stands for the lock set above still being in place, which shows the
        // denied consumer did not release another holder's key.
        assertFalse(locks.getMQMessageLock(key));
        // Releases the key set above once the checks have passed.
        locks.removeMQMessageLock(key);
    }
}
