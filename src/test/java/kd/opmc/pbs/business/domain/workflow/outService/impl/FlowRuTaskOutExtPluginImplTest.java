/*
 * Batch task details (job J15): the tasks a handler can handle together with one task, and the
 * task queries around them (batch-task map, consumption log, task indicators, indicator role
 * codes).
 */
package kd.opmc.pbs.business.domain.workflow.outService.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entityservice.BatchTaskmapEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskIndEntryService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskProcLogEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.IndicatorRoleSetEntityService;
import kd.opmc.pbs.business.domain.workflow.service.StartData;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.sdk.opmc.pbs.business.extpoint.args.GetBatchTaskDtailsEventArgs;

/**
 * Each test starts from an empty store and shares batchDef, a definition node of type
 * BATCH_EVALUSUMSCORE, with boss as the handler whose tasks are gathered.
 */
class FlowRuTaskOutExtPluginImplTest {

    private long boss;
    private DynamicObject batchDef;

    @BeforeEach
    void setUp() {
        // Clears every entity an earlier test saved, so the queries below see only this test's
        // rows.
        MemoryDataStore.reset();
        boss = StartData.user("boss", true);
        batchDef = StartData.save("pbs_flowdefnode", "nodename", "batch", "nodetype", NodeTypeConstants.BATCH_EVALUSUMSCORE);
    }

    /** A waiting task of the handler on a run node of the definition node. */
    private long task(DynamicObject defNode, long handler, String status) {
        // Each call makes its own process, run node and run role, so tasks built here share only
        // the definition node, handler, activity and the fixed index 1 and turnoversort 1.
        DynamicObject proc = StartData.save("pbs_flowruproc", "procstatus", "20", "actevalobj", 1L);
        DynamicObject node = StartData.save("pbs_flowrunode", "flowruproc", proc, "flownodedef", defNode, "index", 1);
        DynamicObject role = StartData.save("pbs_flowrurole", "flowruproc", proc, "flowrunode", node, "turnoversort", 1);
        return StartData.save("pbs_flowrutask", "flowruproc", proc, "flowrunode", node, "flowrurole", role, "handler", handler,
                "activity", StartData.ACTIVITY, "taskstatus", status, "iscrossevaluate", false).getLong("id");
    }

    /**
     * Runs the extension handler on fresh args for one task and returns the ids it put in
     * getTaskDyns, sorted ascending; the expected lists are in creation order, so the test relies
     * on ids growing with each save.
     */
    private static List<Long> details(long taskId) {
        GetBatchTaskDtailsEventArgs args = new GetBatchTaskDtailsEventArgs();
        args.setTaskId(taskId);
        new FlowRuTaskOutExtPluginImpl().onGetBatchTaskDtails(args);
        return Arrays.stream(args.getTaskDyns()).map(t -> t.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void batchNodeTaskCollectsTheHandlersTasksOfTheSameNodeAndRound() {
        long first = task(batchDef, boss, "20");
        long second = task(batchDef, boss, "20");
        task(batchDef, StartData.user("other", true), "20");
        // Same node type as batchDef but another definition node, so its task must stay out of the
        // group.
        task(StartData.save("pbs_flowdefnode", "nodetype", NodeTypeConstants.BATCH_EVALUSUMSCORE), boss, "20");
        // A status "60" task of boss on batchDef; it is still collected when a waiting task of the
        // group is asked for.
        long expired = task(batchDef, boss, "60");
        long single = task(StartData.save("pbs_flowdefnode", "nodetype", NodeTypeConstants.EVALUATE_SCORE), boss, "20");

        // The group from first holds first itself, second and expired, and leaves out the other
        // handler's task, the other node's task and the EVALUATE_SCORE task.
        assertEquals(Arrays.asList(first, second, expired), details(first));
        // Starting from the status "60" task gives nothing, so the status of the given task
        // decides, not only that of the collected ones.
        assertEquals(Collections.emptyList(), details(expired));
        assertEquals(Collections.emptyList(), details(single));
    }

    @Test
    void taskQueriesFollowTheirFilters() {
        long waiting = task(batchDef, boss, "20");
        long processing = task(batchDef, boss, "30");
        FlowRuTaskEntityService tasks = new FlowRuTaskEntityService();
        // Writes a proc log only for waiting; loadTasksByIds returns an array, hence
        // Arrays.asList.
        new FlowRuTaskProcLogEntityService().generateRuTaskLog(Arrays.asList(tasks.loadTasksByIds(Collections.singletonList(waiting))));
        // The logged task reports "40" though saved as "20", while the unlogged one reports its
        // own status "30".
        Map<Long, String> submitted = tasks.getSubmitTaskStatus(Arrays.asList(waiting, processing));
        assertEquals("40", submitted.get(waiting));
        assertEquals("30", submitted.get(processing));

        BatchTaskmapEntityService maps = new BatchTaskmapEntityService();
        Map<Long, Long> taskObj = new HashMap<>();
        taskObj.put(waiting, 11L);
        taskObj.put(processing, 12L);
        // Builds one map row per task under batch task 77, each carrying the evaluation object
        // given for it in taskObj, and saves them.
        maps.save(maps.generateBatchTask(77L, Arrays.asList(waiting, processing), taskObj).toArray(new DynamicObject[0]));
        // With null as the second argument both rows come back.
        assertEquals(2, maps.queryEffectTaskByBatchTaskIds(Collections.singletonList(77L), null).length);
        assertTrue(maps.deleteByTaskIds(Collections.singletonList(waiting)));
        // After waiting's row is deleted, the one row left for batch 77 carries 12, the object
        // mapped to processing.
        assertEquals(12L, maps.queryTaskByBatchTaskIds(Collections.singletonList(77L))[0].getLong("actevaobj.id"));

        StartData.save("pbs_flowrutaskindentry", "rutask", waiting, "indicator", 5L);
        StartData.save("pbs_flowrutaskindentry", "rutask", waiting, "indicator", 6L);
        FlowRuTaskIndEntryService indEntries = new FlowRuTaskIndEntryService();
        // Removes only the entry whose indicator is in the list, here 5, leaving the entry for 6.
        assertTrue(indEntries.deleteRuTaskIndEntryByTaskAndIndicator(waiting, Collections.singletonList(5L)));
        assertEquals(6L, indEntries.queryRuTaskIndEntrysByTaskIds(Collections.singletonList(waiting))[0].getLong("indicator"));

        StartData.save("pbs_indroleset", "indicatorid", 5L, "nodedef", batchDef.getLong("id"), "crossrolesetno", "A");
        StartData.save("pbs_indroleset", "indicatorid", 5L, "nodedef", 999L, "crossrolesetno", "B");
        // Both sets have indicator 5, but only the one on batchDef's id matches, since the query
        // also filters on the node definition.
        DynamicObject[] roleSets = new IndicatorRoleSetEntityService().queryCrossRoleSet(batchDef.getLong("id"), Collections.singletonList(5L));
        assertEquals(1, roleSets.length);
        assertEquals("A", roleSets[0].getString("crossrolesetno"));
        // generateRuTaskLog wrote exactly one log row for waiting.
        assertEquals(1, HRBaseServiceHelper.create("pbs_flowrutaskproclog")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("flowrutask", "=", waiting)}).length);
    }
}
