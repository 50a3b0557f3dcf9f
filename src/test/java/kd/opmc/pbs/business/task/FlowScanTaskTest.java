/*
 * The scheduled sweep (job J3): FlowScanTask takes over headers left too long unprocessed or
 * pushed and starts them, leaves fresh ones alone, and skips a header another sweep holds
 * without releasing that sweep's lock.
 */
package kd.opmc.pbs.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.flowscan.entityservice.BatchStartEvalEntityService;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskStatusEnum;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.business.domain.workflow.service.StartData;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

class FlowScanTaskTest {

    /**
     * The workflow created for each test, which every header refers to.
     */
    private long flow;

    @BeforeEach
    void setUp() {
        MemoryDataStore.reset();
        // The workflow uses the appointor role type, with the enabled user "boss".
        flow = StartData.workflow("2", StartData.user("boss", true), RoleTypeConstants.APPOINTOR);
    }

    /** A queued header of one new object, created the given minutes ago. */
    private long header(int minutesAgo) {
        // Each call creates a fresh employee and evaluation object, so no two headers share an
        // object.
        long evalObj = StartData.evalObj(StartData.employee("emp", StartData.user("emp", true)));
        // Writes one eval-start batch task and keeps the id of its single header.
        long id = new BatchFlowTaskService().batchFlowTaskWrite(StartData.bos(flow, "2", "10", evalObj),
                TaskTypeEnum.EVAL_START.getValue()).getBatchTaskIdList().get(0);
        DynamicObject header = StartData.load("pbs_batchstartevaobj", id);
        // Backdates createtime by minutesAgo * 60,000 ms; for example, 30 minutes is 1,800,000 ms.
        // The header is saved again so the sweep sees its age.
        header.set("createtime", new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        HRBaseServiceHelper.create("pbs_batchstartevaobj").save(new DynamicObject[]{header});
        return id;
    }

    private static String status(long id) {
        return StartData.load("pbs_batchstartevaobj", id).getString("taskstatus");
    }

    @Test
    void sweepStartsStaleHeadersOnly() {
        long stale = header(30);
        long pushed = header(15);
        // The 15-minute header is moved to the pushed status before the sweep.
        new BatchStartEvalEntityService().updateBatchTaskStatus(Collections.singletonList(pushed), TaskStatusEnum.PUSHED);
        long fresh = header(1);
        Map<String, Object> params = new HashMap<>();
        // With a limit of "10" minutes, the 30- and 15-minute headers are old enough to be taken,
        // and the 1-minute header is not.
        params.put("handleLimitTime", "10");

        new FlowScanTask().execute(RequestContext.get(), params);
        // Both taken headers end at status "40", and the fresh one stays at "10".
        assertEquals("40", status(stale));
        assertEquals("40", status(pushed));
        assertEquals("10", status(fresh));
        // The first entry of the started header points to a run process, whose status becomes
        // "20".
        long procId = StartData.load("pbs_batchstartevaobj", stale).getDynamicObjectCollection("entryentity").get(0).getLong("ruprocid");
        assertEquals("20", StartData.load("pbs_flowruproc", procId).getString("procstatus"));
    }

    @Test
    void headerHeldByAnotherSweepIsSkippedAndItsLockKept() {
        long held = header(30);
        FlowRuProcBatchDomainService locks = new FlowRuProcBatchDomainService();
        // The lock is set under the header's id with value "1", as another sweep would hold it.
        locks.setDataLock(String.valueOf(held), "1");

        new FlowScanTask().execute(RequestContext.get(), new HashMap<>());
        // The held header keeps status "10". getDataLock for its id answers false after the sweep,
        // which the test reads as the other sweep's lock being left in place.
        assertEquals("10", status(held));
        assertFalse(locks.getDataLock(String.valueOf(held)));
    }
}
