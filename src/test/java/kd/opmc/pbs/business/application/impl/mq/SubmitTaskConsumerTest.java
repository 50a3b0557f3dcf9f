/*
 * The submit queue: the to-do update message (business type "100") and the data lock of a submit.
 */
package kd.opmc.pbs.business.application.impl.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

/**
 * Each test starts from an emptied in-memory store holding one task in status 20, whose handler is
 * an enabled user.
 */
class SubmitTaskConsumerTest {

    private DynamicObject task;

    @BeforeEach
    void setUp() {
        MemoryDataStore.reset();
        task = StartData.save("pbs_flowrutask", "handler", StartData.user("u1", true), "taskstatus", "20");
    }

    /**
     * Reads the first to-do row linked to the task through taskid; indexing at 0 throws if the
     * consumer wrote no row.
     */
    private DynamicObject todo() {
        return HRBaseServiceHelper.create("pss_todomsg")
                .loadDynamicObjectArray(new QFilter("taskid", "=", task.getLong("id")).toArray())[0];
    }

    @Test
    void toDoUpdateMessageSyncsTheToDoWithTheTask() {
        // The to-do must end up open and must point at the same handler id as the task.
        SubmitTaskPublisher.publishToDoMsgToMq(Collections.singletonList(task.getLong("id")), "100");
        assertEquals(true, todo().getBoolean("todo"));
        assertEquals(task.getLong("handler.id"), todo().getLong("handler"));
    }

    @Test
    void refusedSubmitLeavesTheHoldersLockAndTheTask() {
        FlowRuProcBatchDomainService locks = new FlowRuProcBatchDomainService();
        // This uses the key form the submit path locks on, so holding it here makes the publish
        // find the task already taken.
        String key = "SUBMIT" + task.getLong("id");
        locks.setDataLock(key, "1");
        try {
            SubmitTaskPublisher.publish(Collections.singletonList(task.getLong("id")));
            assertFalse(locks.getDataLock(key));
            assertEquals("20", HRBaseServiceHelper.create("pbs_flowrutask").loadSingle(task.getLong("id")).getString("taskstatus"));
        } finally {
            // Released in finally, so a failed assertion does not leave the task locked for later
            // tests.
            locks.setDataLock(key, "0");
        }
    }
}
