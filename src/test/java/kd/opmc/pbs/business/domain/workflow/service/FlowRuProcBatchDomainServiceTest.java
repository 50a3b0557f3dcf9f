/*
 * Pre-creating and starting process instances in bulk (jobs J4 and J5), and the rules they rest
 * on: an existing instance is reused unless the operation is RESET, and a role nobody can handle
 * suspends its process.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.opmc.pbs.common.enums.FLowOpEnum;
import kd.opmc.pbs.common.utils.CommonResultBo;

/**
 * Each test starts from an emptied store with an enabled user (boss), an evaluation object for an
 * employee whose user is enabled, and workflow "2", whose first node uses APPOINTOR with boss and
 * whose second uses EMP_SELF.
 */
class FlowRuProcBatchDomainServiceTest {

    private long boss;
    private long evalObj;
    private long workflowId;

    @BeforeEach
    void setUp() {
        MemoryDataStore.reset();
        boss = StartData.user("boss", true);
        evalObj = StartData.evalObj(StartData.employee("emp", StartData.user("emp", true)));
        workflowId = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR, RoleTypeConstants.EMP_SELF);
    }

    /**
     * The query returns every row of the entity whose field equals the value, such as all nodes or
     * all tasks of one process.
     */
    private static DynamicObject[] rows(String entity, String field, Object value) {
        return HRBaseServiceHelper.create(entity).loadDynamicObjectArray(new QFilter[]{new QFilter(field, "=", value)});
    }

    @Test
    void startBatchProcessStartsFirstNodeWithTasksForResolvedHandlers() {
        CommonResultBo result = new FlowRuProcBatchDomainService().startBatchProcess(StartData.bos(workflowId, "2", "10", evalObj));

        // The result map is keyed by evaluation object id and holds the process id created for it.
        long procId = result.getResultMap().get(evalObj);
        DynamicObject proc = StartData.load("pbs_flowruproc", procId);
        assertEquals("20", proc.getString("procstatus"));
        DynamicObject first = proc.getDynamicObject("currentnode");
        assertEquals(1, first.getInt("index"));
        assertEquals("20", first.getString("nodestatus"));
        // The statuses are sorted as "index:status" strings, so the check does not depend on load
        // order: node 1 starts at 20 and node 2 stays at 30.
        List<String> nodeStatuses = Arrays.stream(rows("pbs_flowrunode", "flowruproc", procId))
                .map(n -> n.getInt("index") + ":" + n.getString("nodestatus")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("1:20", "2:30"), nodeStatuses);
        DynamicObject[] tasks = rows("pbs_flowrutask", "flowruproc", procId);
        // Starting creates a task only for the first node's role, handled by boss; the EMP_SELF
        // node has no task yet.
        assertEquals(1, tasks.length);
        assertEquals(boss, tasks[0].getLong("handler_id"));
        assertEquals("20", tasks[0].getString("taskstatus"));
        assertEquals("20", tasks[0].getDynamicObject("flowrurole").getString("rolestatus"));
        assertEquals(1, proc.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void preCreateReusesTheInstanceUnlessResetAndManualModeMakesInactiveTasks() {
        FlowRuProcBatchDomainService service = new FlowRuProcBatchDomainService();
        CommonResultBo first = service.preCreateProcessInstance(StartData.bos(workflowId, "2", "20", evalObj), null);
        long procId = first.getResultMap().get(evalObj);
        // getIdList holds only the ids of instances created by this call, which is why it is empty
        // when the instance is reused below.
        assertEquals(Arrays.asList(procId), first.getIdList());
        assertEquals("30", StartData.load("pbs_flowruproc", procId).getString("procstatus"));
        List<String> tasks = Arrays.stream(rows("pbs_flowrutask", "flowruproc", procId))
                .map(t -> t.getString("taskstatus")).collect(Collectors.toList());
        // Pre-creating leaves the process at 30 and makes a task at 10 for each of the two nodes.
        assertEquals(Arrays.asList("10", "10"), tasks);

        CommonResultBo again = service.preCreateProcessInstanceNoTx(StartData.bos(workflowId, "2", "20", evalObj), null);
        // A second pre-create with no operation returns the same instance and adds no new id.
        assertEquals(procId, again.getResultMap().get(evalObj));
        assertEquals(0, again.getIdList().size());
        CommonResultBo reset = service.preCreateProcessInstanceNoTx(StartData.bos(workflowId, "2", "20", evalObj),
                FLowOpEnum.RESET.getValue());
        // Passing RESET as the operation makes a new instance instead of reusing the old one.
        assertNotEquals(procId, (long) reset.getResultMap().get(evalObj));
    }

    @Test
    void startActivatesPreCreatedTasksAndAsksEpaForDefaultEvaluationData() {
        // The epa app parameter set to "1" and an indicator row on the evaluation object are the
        // inputs that lead to the single evaluation record checked at the end.
        StartData.save("bos_appcustomparameter", "appid", "epa", "name", "CREATE_DEFAULTEVADATA", "value", "1");
        StartData.save("epa_objindicator", "actevalobj", evalObj, "indicator", 9001L);
        FlowRuProcBatchDomainService service = new FlowRuProcBatchDomainService();
        List<FlowRuProcBo> bos = StartData.bos(workflowId, "2", "20", evalObj);
        long procId = service.preCreateProcessInstance(bos, null).getResultMap().get(evalObj);
        // The batch number is set only after pre-creating, so only tasks touched by the start can
        // carry it.
        bos.get(0).setBatchNo("B-1");

        assertEquals(procId, (long) service.startBatchProcess(bos).getResultMap().get(evalObj));
        List<String> tasks = Arrays.stream(rows("pbs_flowrutask", "flowruproc", procId))
                .map(t -> t.getInt("flowrunode.index") + ":" + t.getString("taskstatus") + ":" + t.getString("batchno"))
                .sorted().collect(Collectors.toList());
        // The node-1 task moves from 10 to 20 and gets batch B-1, while the node-2 task keeps 10
        // and no batch, shown as "null" by the string join.
        assertEquals(Arrays.asList("1:20:B-1", "2:10:null"), tasks);
        assertEquals(1, rows("epa_evalrecord", "actevalobj", evalObj).length);
        // a started instance is not started again
        assertEquals(procId, (long) service.startBatchProcess(bos).getResultMap().get(evalObj));
        assertEquals(2, rows("pbs_flowrutask", "flowruproc", procId).length);
    }

    @Test
    void roleWithoutAnyEnabledHandlerSuspendsTheProcess() {
        long gone = StartData.user("gone", false);
        long flow = StartData.workflow("2", gone, RoleTypeConstants.APPOINTOR);

        long procId = new FlowRuProcBatchDomainService().startBatchProcess(StartData.bos(flow, "2", "10", evalObj))
                .getResultMap().get(evalObj);
        // With a disabled user as the only handler, the process stays at 10 and the task gets
        // handler 0 and status 90, while its role and node are at 10.
        assertEquals("10", StartData.load("pbs_flowruproc", procId).getString("procstatus"));
        DynamicObject task = rows("pbs_flowrutask", "flowruproc", procId)[0];
        assertEquals(0L, task.getLong("handler_id"));
        assertEquals("90", task.getString("taskstatus"));
        assertEquals("10", task.getDynamicObject("flowrurole").getString("rolestatus"));
        assertEquals("10", task.getDynamicObject("flowrunode").getString("nodestatus"));
    }

    @Test
    void preCreatedRoleWithoutAnyEnabledHandlerIsPending() {
        long flow = StartData.workflow("2", StartData.user("gone", false), RoleTypeConstants.APPOINTOR);

        long procId = new FlowRuProcBatchDomainService().preCreateProcessInstance(StartData.bos(flow, "2", "20", evalObj), null)
                .getResultMap().get(evalObj);
        DynamicObject task = rows("pbs_flowrutask", "flowruproc", procId)[0];
        // Pre-creating with a disabled handler gives the same task status 90 and role status 10 as
        // starting does.
        assertEquals("90", task.getString("taskstatus"));
        assertEquals("10", task.getDynamicObject("flowrurole").getString("rolestatus"));
    }

    @Test
    void manuallyStartedNodeWaitsUntilItsTasksAreStarted() {
        // The query picks the boss node by its APPOINTOR handler type, and marking it manualop
        // before the start makes its task wait.
        DynamicObject defNode = HRBaseServiceHelper.create("pbs_flowdefnode").loadDynamicObjectArray(new QFilter[]{
                new QFilter("handlertype", "=", RoleTypeConstants.APPOINTOR)})[0];
        defNode.set("manualop", true);
        HRBaseServiceHelper.create("pbs_flowdefnode").save(new DynamicObject[]{defNode});

        long procId = new FlowRuProcBatchDomainService().startBatchProcess(StartData.bos(workflowId, "2", "10", evalObj))
                .getResultMap().get(evalObj);
        DynamicObject task = rows("pbs_flowrutask", "flowruproc", procId)[0];
        // The task and its node wait at 70 while the process itself is already at 20.
        assertEquals("70", task.getString("taskstatus"));
        assertEquals("70", task.getDynamicObject("flowrunode").getString("nodestatus"));
        assertEquals("20", StartData.load("pbs_flowruproc", procId).getString("procstatus"));

        // startProcessAfterWaiting moves the waiting task, its role and its node to 20.
        new FlowHandlerDomainService().startProcessAfterWaiting(Arrays.asList(task.getLong("id")));
        task = StartData.load("pbs_flowrutask", task.getLong("id"));
        assertEquals("20", task.getString("taskstatus"));
        assertEquals("20", task.getDynamicObject("flowrurole").getString("rolestatus"));
        assertEquals("20", task.getDynamicObject("flowrunode").getString("nodestatus"));
    }
}
