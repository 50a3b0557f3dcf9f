/*
 * Builds calibration flows from saved users and nodes, stores them through the
 * CalibrationFlowDomainService singleton and checks what that leaves behind: the workflow record,
 * the flow read back by workflow id, the role row of a node and the run tasks. The run test writes
 * a batch task with BatchFlowTaskService, starts it with StartProcessPublisher and moves it node
 * by node with SubmitTaskPublisher, reading the waiting tasks after each step. Every test starts
 * from an empty in-memory store, so unfiltered loads see only its own rows.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.application.impl.mq.StartProcessPublisher;
import kd.opmc.pbs.business.application.impl.mq.SubmitTaskPublisher;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.model.CalibrationFlowBo;
import kd.opmc.pbs.business.model.CalibrationFlowNodeBo;
import kd.opmc.pbs.common.constants.NodeTypeConstants;

/**
 * J17: calibration flows saved as definition, nodes and workflow, and read back with their
 * appointed users and those users' enable status, and run for a calibration group.
 */
class CalibrationFlowDomainServiceTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /**
     * Saves a user whose name and number are the same; forbidden true later reads false in
     * getUserStatusMap and keeps the user off run tasks.
     */
    private static long user(String name, boolean forbidden) {
        return StartData.save("bos_user", "name", name, "number", name, "enable", "1", "isforbidden", forbidden).getLong("id");
    }

    /**
     * Every node gets type BATCH_ADJUSTSUMSCORE and one appointed user; seq fixes its place in the
     * flow.
     */
    private static CalibrationFlowNodeBo node(int seq, String name, long userId) {
        CalibrationFlowNodeBo node = new CalibrationFlowNodeBo();
        node.setNodeSeq(seq);
        node.setNodeName(new LocaleString(name));
        node.setNodeTypeId(NodeTypeConstants.BATCH_ADJUSTSUMSCORE);
        node.setUserIdList(Collections.singletonList(userId));
        return node;
    }

    @Test
    void calibrationFlowIsSavedAndReadBackWithItsUsers() {
        long active = user("alice", false);
        long forbidden = user("bob", true);
        CalibrationFlowBo flow = new CalibrationFlowBo();
        flow.setNumber("CAL-1");
        flow.setFlowName(new LocaleString("校准流程"));
        flow.setNodeList(Arrays.asList(node(1, "部门校准", active), node(2, "公司校准", forbidden)));

        CalibrationFlowDomainService service = CalibrationFlowDomainService.getInstance();
        // The result maps each flow's number to the id of its saved workflow.
        Map<String, Long> saved = service.saveCalibrationFlow(Collections.singletonList(flow));
        Long workflowId = saved.get("CAL-1");
        DynamicObject workflow = new WorkFlowDomainService().getWorkflow(workflowId);
        // processinfo joins the node names in seq order with "->".
        assertEquals("部门校准->公司校准", workflow.getString("processinfo"));
        // Calibration flows are stored with workflowtype "4", the same type the run test passes to
        // the builder.
        assertEquals("4", workflow.getString("workflowtype"));

        CalibrationFlowBo read = service.getCalibrationFlows(Collections.singletonList(workflowId)).get("CAL-1");
        assertEquals(2, read.getNodeNum());
        List<CalibrationFlowNodeBo> nodes = read.getNodeList();
        assertEquals(Arrays.asList(1, 2), Arrays.asList(nodes.get(0).getNodeSeq(), nodes.get(1).getNodeSeq()));
        assertEquals("公司校准", nodes.get(1).getNodeName().getLocaleValue());
        assertEquals(NodeTypeConstants.BATCH_ADJUSTSUMSCORE, nodes.get(0).getNodeTypeId());
        assertEquals(Collections.singletonList("alice"), nodes.get(0).getUserNameList());
        // Status is keyed by user id: the user saved with forbidden false reads true, and the
        // forbidden one reads false.
        assertEquals(Collections.singletonMap(active, true), nodes.get(0).getUserStatusMap());
        assertEquals(Collections.singletonMap(forbidden, false), nodes.get(1).getUserStatusMap());
    }

    @Test
    void roleOfANodeNamedNullGetsAnEmptyName() {
        CalibrationFlowBo flow = new CalibrationFlowBo();
        flow.setNumber("CAL-2");
        // The node's name is the four-letter string "null", not a null reference.
        flow.setNodeList(Collections.singletonList(node(1, "null", user("carol", false))));
        CalibrationFlowDomainService.getInstance().saveCalibrationFlow(Collections.singletonList(flow));

        // Loading with no filter and taking [0] relies on this being the only definition role in
        // the store after the reset.
        DynamicObject role = HRBaseServiceHelper.create("pbs_flowdefrole").loadDynamicObjectArray(new QFilter[0])[0];
        assertEquals("", role.getString("rolename"));
    }

    /** The given field of each waiting task. */
    private static List<Long> waitingTasks(String field) {
        // Loads every run task with taskstatus "20" and maps each to the given field; the test
        // compares the result with one-element lists.
        return Arrays.stream(HRBaseServiceHelper.create("pbs_flowrutask").loadDynamicObjectArray(new QFilter[]{
                new QFilter("taskstatus", "=", "20")})).map(task -> task.getLong(field)).collect(Collectors.toList());
    }

    @Test
    void savedFlowStartsForAGroupWithItsEnabledAppointedUsersNodeByNode() {
        long first = user("erin", false);
        long off = user("frank", true);
        long second = user("gina", false);
        CalibrationFlowNodeBo firstNode = node(1, "部门校准", first);
        // The first node lists the forbidden user ahead of the enabled one; only the enabled one
        // gets a task.
        firstNode.setUserIdList(Arrays.asList(off, first));
        CalibrationFlowBo flow = new CalibrationFlowBo();
        flow.setNumber("CAL-4");
        flow.setNodeList(Arrays.asList(firstNode, node(2, "公司校准", second)));
        long workflowId = CalibrationFlowDomainService.getInstance().saveCalibrationFlow(Collections.singletonList(flow)).get("CAL-4");
        long group = StartData.save("epa_calibgroup", "name", "G1").getLong("id");
        // The saved group is the evaluated object of the run, and workflow type "4" matches the
        // saved flow.
        List<FlowRuProcBo> bos = Collections.singletonList(FlowRuProcBo.builder().flowId(workflowId).actEvalObjId(group)
                .activityId(StartData.ACTIVITY).settingMode("10").workflowType("4").build());
        // The same "7" goes to the batch write and to the start publisher, which takes the batch
        // task ids that the write returns.
        StartProcessPublisher.publish(new BatchFlowTaskService().batchFlowTaskWrite(bos, "7").getBatchTaskIdList(), "7");

        // the run-time reads the appointed users the definition was saved with, node by node
        assertEquals(Collections.singletonList(first), waitingTasks("handler_id"));
        // Submitting the first node's task moves the run to the second node, whose only waiting
        // task belongs to the user second.
        SubmitTaskPublisher.publish(waitingTasks("id"));
        assertEquals(Collections.singletonList(second), waitingTasks("handler_id"));
        SubmitTaskPublisher.publish(waitingTasks("id"));
        // Once the last node's task is submitted, the group's status reads "1".
        assertEquals("1", StartData.load("epa_calibgroup", group).getString("status"));
    }
}
