/*
 * The batch-start queue (job J1) and the processing of queued headers by dealBatchFlowTask: the
 * pre-instantiation types, a retry that keeps completed entries, the interview write-back and the
 * start queue kept in the cache.
 */
package kd.opmc.pbs.business.domain.flowscan.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.opmc.pbs.business.domain.flowscan.entity.BatchFlowTaskResultBo;
import kd.opmc.pbs.business.domain.flowscan.entityservice.BatchStartEvalEntityService;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;
import kd.opmc.pbs.business.domain.workflow.service.StartData;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.opmc.pbs.common.utils.OpmcCacheUtils;

/**
 * Each test starts from a store holding an enabled user and one evaluation object for another
 * employee. The tests differ in the task type they queue and in what they then process.
 */
class BatchFlowTaskServiceTest {

    /**
     * User id passed to every StartData.workflow call, together with the appointor role.
     */
    private long boss;
    /**
     * Evaluation object id seeded for each test; the queued entries refer to it.
     */
    private long evalObj;

    @BeforeEach
    void setUp() {
        // The store is cleared before seeding, so ids and headers from other tests can't appear in
        // queue lookups.
        MemoryDataStore.reset();
        boss = StartData.user("boss", true);
        evalObj = StartData.evalObj(StartData.employee("emp", StartData.user("emp", true)));
    }

    /**
     * Queues the bos as one batch of the given type and returns the first header id; each call
     * here yields one header.
     */
    private long queue(List<FlowRuProcBo> bos, TaskTypeEnum type) {
        return new BatchFlowTaskService().batchFlowTaskWrite(bos, type.getValue()).getBatchTaskIdList().get(0);
    }

    /**
     * Reads the batch header straight from the store, so each call sees the statuses saved most
     * recently.
     */
    private static DynamicObject header(long id) {
        return StartData.load("pbs_batchstartevaobj", id);
    }

    @Test
    void batchFlowTaskWriteQueuesOneUnprocessedHeaderWithAnEntryPerObject() {
        BatchFlowTaskService service = new BatchFlowTaskService();
        // An empty list gives operation type 0; the list with bos below gives 1.
        assertEquals("0", service.batchFlowTaskWrite(Collections.emptyList(), "2").getOperationType());
        List<FlowRuProcBo> bos = StartData.bos(StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR), "2", "10", evalObj);

        BatchFlowTaskResultBo result = service.batchFlowTaskWrite(bos, TaskTypeEnum.EVAL_START.getValue());
        assertEquals("1", result.getOperationType());
        DynamicObject header = header(result.getBatchTaskIdList().get(0));
        assertEquals("10", header.getString("taskstatus"));
        assertNotNull(header.getString("batchno"));
        // The header's batch number is also written back onto the bo that was passed in.
        assertEquals(header.getString("batchno"), bos.get(0).getBatchNo());
        DynamicObject entry = header.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(evalObj, entry.getLong("actevaobj"));
        // queryUnProcessFlowTask finds exactly this one header.
        assertEquals(1, service.queryUnProcessFlowTask(10).length);
        assertEquals(Collections.singletonList(evalObj),
                new BatchStartEvalEntityService().getActevaobjUnCompletedTask(Collections.singletonList(evalObj), "2"));
        // String compareTo is lexicographic, so a batch number requested later must sort after
        // this header's.
        assertTrue(service.requireBatchNoByBatchTask(TaskTypeEnum.EVAL_START).compareTo(header.getString("batchno")) > 0);
    }

    @Test
    void anObjectWhoseOwnEntryIsCompletedIsNotReportedThroughAnotherObjectsEntry() {
        long other = StartData.evalObj(StartData.employee("emp2", StartData.user("emp2", true)));
        List<FlowRuProcBo> bos = StartData.bos(StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR), "2", "10", evalObj, other);
        DynamicObject header = header(queue(bos, TaskTypeEnum.EVAL_START));
        // Only the first entry is set to status 20 and the entries are saved back; the other
        // object's entry keeps its status.
        header.getDynamicObjectCollection("entryentity").get(0).set("entrytaskstatus", "20");
        StartData.save("pbs_batchstartevaobj", "id", header.getLong("id"), "entryentity", header.getDynamicObjectCollection("entryentity"));

        // The lookup for evalObj goes by its own entry, so the other object's open entry in the
        // same header doesn't make it show up.
        assertEquals(Collections.emptyList(),
                new BatchStartEvalEntityService().getActevaobjUnCompletedTask(Collections.singletonList(evalObj), "2"));
    }

    @Test
    void preInstantiationCreatesInactiveInstancesAndARetryKeepsCompletedEntries() {
        long flow = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR);
        List<FlowRuProcBo> bos = new ArrayList<>(StartData.bos(flow, "2", "10", evalObj));
        // A second bo for id 99999, which has no evaluation object in the store; its entry is
        // expected to end at 30 while the real one ends at 20.
        bos.add(FlowRuProcBo.builder().flowId(flow).actEvalObjId(99999L).settingMode("10").workflowType("2").build());
        long headerId = queue(bos, TaskTypeEnum.EVAL_PRE_INSTANTIATION);
        BatchFlowTaskService service = new BatchFlowTaskService();

        service.dealBatchFlowTask(Collections.singletonList(headerId));
        DynamicObject header = header(headerId);
        assertEquals("40", header.getString("taskstatus"));
        DynamicObject done = header.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("20", done.getString("entrytaskstatus"));
        long procId = done.getLong("ruprocid");
        // The new instance is saved with procstatus 30 and linked from the evaluation object's
        // evalflowins field.
        assertEquals("30", StartData.load("pbs_flowruproc", procId).getString("procstatus"));
        assertEquals(procId, StartData.load("epa_actevaobj", evalObj).getLong("evalflowins_id"));
        assertEquals("30", header.getDynamicObjectCollection("entryentity").get(1).getString("entrytaskstatus"));

        // The header is set back to unprocessed and run again, as a retry would be.
        new BatchStartEvalEntityService().updateBatchTaskStatus(Collections.singletonList(headerId),
                kd.opmc.pbs.business.domain.flowscan.enums.TaskStatusEnum.UNPROCESS);
        service.dealBatchFlowTask(Collections.singletonList(headerId));
        done = header(headerId).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("20", done.getString("entrytaskstatus"));
        // excutecount stays 1 and the object keeps the same instance, so the entry finished on the
        // first pass is not run again.
        assertEquals(1, done.getInt("excutecount"));
        assertEquals(procId, StartData.load("epa_actevaobj", evalObj).getLong("evalflowins_id"));
    }

    @Test
    void evaluationPreInstantiationGoesAheadOnceTheIndicatorFlowIsFinished() {
        // Gives the object an indicator-flow instance with procstatus 40, then saves only that
        // field back.
        DynamicObject obj = StartData.load("epa_actevaobj", evalObj);
        obj.set("formulateflowins", StartData.save("pbs_flowruproc", "procstatus", "40", "actevalobj", evalObj).getLong("id"));
        StartData.save("epa_actevaobj", "id", evalObj, "formulateflowins", obj.get("formulateflowins"));
        long flow = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR);

        long headerId = queue(StartData.bos(flow, "2", "10", evalObj), TaskTypeEnum.EVAL_PRE_INSTANTIATION);

        // With that instance at 40, the entry reaches 20 and the new instance is linked, as the
        // assertions below show.
        new BatchFlowTaskService().dealBatchFlowTask(Collections.singletonList(headerId));
        DynamicObject entry = header(headerId).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("20", entry.getString("entrytaskstatus"));
        assertEquals(entry.getLong("ruprocid"), StartData.load("epa_actevaobj", evalObj).getLong("evalflowins_id"));
    }

    @Test
    void interviewStartWritesTheInstanceToTheInterviewObject() {
        // The interview object points at the evaluation object; the interview's own id is what
        // goes into actEvalObjId below.
        long interview = StartData.save("epa_interviewobj", "evalobj", evalObj).getLong("id");
        long flow = StartData.workflow("3", boss, RoleTypeConstants.APPOINTOR);
        List<FlowRuProcBo> bos = Collections.singletonList(FlowRuProcBo.builder().flowId(flow).actEvalObjId(interview)
                .activityId(StartData.ACTIVITY).settingMode("10").workflowType("3").build());

        // Queues and processes in one step; the instance id is then read from the interview
        // object's interflowins field.
        new BatchFlowTaskService().dealBatchFlowTask(Collections.singletonList(queue(bos, TaskTypeEnum.INTERVIEW_START)));
        long procId = StartData.load("epa_interviewobj", interview).getLong("interflowins_id");
        assertEquals("20", StartData.load("pbs_flowruproc", procId).getString("procstatus"));
    }

    @Test
    void indicatorStartTakesCompletedObjectsOffTheStartQueueEvenWhenItExpired() {
        long flow = StartData.workflow("1", boss, RoleTypeConstants.APPOINTOR);
        long other = StartData.evalObj(StartData.employee("e2", StartData.user("e2", true)));
        // The key is STARTFLOW plus the task type value plus the activity id, read below from the
        // PBS cache region.
        String cacheKey = "STARTFLOW" + TaskTypeEnum.INDICATOR_START.getValue() + StartData.ACTIVITY;
        FlowRuProcBatchDomainService locks = new FlowRuProcBatchDomainService();
        BatchFlowTaskService service = new BatchFlowTaskService();
        long first = queue(StartData.bos(flow, "1", "10", evalObj), TaskTypeEnum.INDICATOR_START);

        service.dealBatchFlowTask(Collections.singletonList(first));
        assertEquals("40", header(first).getString("taskstatus"));
        // getDataLock on the header id is expected to return true after each run, including after
        // the same header is processed a second time.
        assertTrue(locks.getDataLock(String.valueOf(first)));
        service.dealBatchFlowTask(Collections.singletonList(first));
        assertTrue(locks.getDataLock(String.valueOf(first)), "a header delivered again leaves no lock");

        // Called for both objects under the key before the second header runs. Afterwards the
        // cached list holds only evalObj, so processing other's header took other off it.
        locks.getUncachedActEvaObjIdList(Arrays.asList(other, evalObj), cacheKey);
        long second = queue(StartData.bos(flow, "1", "10", other), TaskTypeEnum.INDICATOR_START);
        service.dealBatchFlowTask(Collections.singletonList(second));
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("OpmcRegion"));
        assertEquals(Collections.singletonList(String.valueOf(evalObj)), Arrays.asList(cache.getList(cacheKey)));
    }
}
