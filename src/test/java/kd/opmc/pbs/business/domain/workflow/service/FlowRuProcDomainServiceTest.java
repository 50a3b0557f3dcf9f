/*
 * Submit path (J8): a submit published on the queue moves the process on through its nodes until
 * it is finished; the pass rules of a role ("10" all / "30" any); the to-do update message.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.application.impl.mq.SubmitTaskPublisher;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuMsgEnum;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;

/**
 * Each test builds a process with RunData, publishes task ids through SubmitTaskPublisher and then
 * checks the rows by reloading them, so the assertions see what the submit saved.
 */
class FlowRuProcDomainServiceTest {

    /**
     * Three enabled users made fresh before each test; u3 is the creator of every process built
     * here.
     */
    private long u1;
    private long u2;
    private long u3;

    @BeforeEach
    void setUp() {
        // Clears the memory store so rows and ids from an earlier test cannot leak in;
        // sendMessages comes after it so the parameter row it saves is not wiped.
        MemoryDataStore.reset();
        RunData.sendMessages();
        u1 = RunData.user("u1", true);
        u2 = RunData.user("u2", true);
        u3 = RunData.user("u3", true);
    }

    /**
     * Reloads the row by id, because the object the test created still holds the value from before
     * the submit.
     */
    private static String status(String entity, DynamicObject obj, String field) {
        return RunData.load(entity, obj.getLong("id")).getString(field);
    }

    /**
     * Every task whose flowrurole is the role's id, which is how the tests find the tasks a submit
     * created for the next node.
     */
    private static DynamicObject[] tasksOf(DynamicObject role) {
        return HRBaseServiceHelper.create("pbs_flowrutask").loadDynamicObjectArray(
                new QFilter("flowrurole", "=", role.getLong("id")).toArray());
    }

    /**
     * Takes the first to-do row of the task; if there is none the array access throws, so a
     * missing to-do fails the test.
     */
    private static DynamicObject todoOf(DynamicObject task) {
        return HRBaseServiceHelper.create("pss_todomsg").loadDynamicObjectArray(
                new QFilter("taskid", "=", task.getLong("id")).toArray())[0];
    }

    @Test
    void submitsMoveTheProcessThroughItsNodesUntilFinished() {
        DynamicObject evalObj = RunData.save("epa_actevaobj", "name", "obj");
        DynamicObject defNode1 = RunData.defNode("N1", null, false);
        DynamicObject defNode2 = RunData.defNode("N2", null, false);
        DynamicObject proc = RunData.proc("2", "20", evalObj.getLong("id"), u3);
        DynamicObject n1 = RunData.node(proc, 1, "N1", "20", defNode1);
        DynamicObject n2 = RunData.node(proc, 2, "N2", "30", defNode2);
        DynamicObject r1 = RunData.role(n1, RunData.defRole(defNode1, RoleTypeConstants.APPOINTOR, "10", u1), "20");
        DynamicObject r2 = RunData.role(n2, RunData.defRole(defNode2, RoleTypeConstants.APPOINTOR, "10", u2), "50");
        DynamicObject t1 = RunData.task(r1, u1, "20");
        // Points the process and its current roles at n1, so the submit of t1 starts from the
        // first node.
        RunData.current(proc, n1);

        // The assertions right after this call rely on the submit having been consumed by the time
        // publish returns.
        SubmitTaskPublisher.publish(Collections.singletonList(t1.getLong("id")));

        // t1, r1 and n1 move on, while n2 and r2 take the status "20" that n1 and r1 had before
        // the submit.
        assertEquals("40", status("pbs_flowrutask", t1, "taskstatus"));
        assertEquals("30", status("pbs_flowrurole", r1, "rolestatus"));
        assertEquals("40", status("pbs_flowrunode", n1, "nodestatus"));
        assertEquals("20", status("pbs_flowrunode", n2, "nodestatus"));
        assertEquals("20", status("pbs_flowrurole", r2, "rolestatus"));
        // Exactly one task is created for r2, handled by u2, the only user appointed in r2's role
        // definition.
        DynamicObject[] newTasks = tasksOf(r2);
        assertEquals(1, newTasks.length);
        assertEquals(u2, newTasks[0].getLong("handler.id"));
        assertEquals("20", newTasks[0].getString("taskstatus"));
        // The process now points at n2 and its entry row at r2, as RunData.current set it for n1
        // before.
        DynamicObject loadedProc = RunData.load("pbs_flowruproc", proc.getLong("id"));
        assertEquals(n2.getLong("id"), loadedProc.getLong("currentnode.id"));
        assertEquals(r2.getLong("id"), loadedProc.getLong("entryentity.ruroleid.id"));
        // The process log of t1 records consumestatus "20"; the failing submit in the next test
        // records "30" instead.
        assertEquals("20", HRBaseServiceHelper.create("pbs_flowrutaskproclog").loadDynamicObjectArray(
                new QFilter("flowrutask", "=", t1.getLong("id")).toArray())[0].getString("consumestatus"));
        // Only the new handler u2 is messaged, with the START_EVALUATE_SIN template; the submitter
        // u1 gets nothing.
        List<Message> sent = MessageCenter.sent();
        assertEquals(1, sent.size());
        assertEquals(Collections.singletonList(u2), sent.get(0).getUserIds());
        assertEquals(FlowRuMsgMergeEnum.START_EVALUATE_SIN.getTemplateId(), sent.get(0).getTemplateId());
        // The to-do of the submitted task is closed and the new task's to-do is open and assigned
        // to u2.
        assertEquals(false, todoOf(t1).getBoolean("todo"));
        assertEquals(true, todoOf(newTasks[0]).getBoolean("todo"));
        assertEquals(u2, todoOf(newTasks[0]).getLong("handler"));

        // Submitting the task of the last node finishes n2 and the process, and sets the
        // evaluation object's evalstatus to "1".
        SubmitTaskPublisher.publish(Collections.singletonList(newTasks[0].getLong("id")));

        assertEquals("40", status("pbs_flowrunode", n2, "nodestatus"));
        assertEquals("40", status("pbs_flowruproc", proc, "procstatus"));
        assertEquals("1", status("epa_actevaobj", evalObj, "evalstatus"));
    }

    @Test
    void aSubmitThatFailsIsRolledBackAndLoggedAsFailed() {
        DynamicObject defNode = RunData.defNode("N", null, false);
        // Unlike the first test, the process has no workflow type and evaluation object 0, no
        // current node is set and the role has no appointed users.
        DynamicObject proc = RunData.proc(null, "20", 0L, u3);
        DynamicObject node = RunData.node(proc, 1, "N", "20", defNode);
        DynamicObject role = RunData.role(node, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10"), "20");
        DynamicObject task = RunData.task(role, u1, "20");

        SubmitTaskPublisher.publish(Collections.singletonList(task.getLong("id")));

        // Task, role and process all keep "20", so nothing the failed submit changed is kept, and
        // the log of the task records consumestatus "30".
        assertEquals("20", status("pbs_flowrutask", task, "taskstatus"));
        assertEquals("20", status("pbs_flowrurole", role, "rolestatus"));
        assertEquals("20", status("pbs_flowruproc", proc, "procstatus"));
        assertEquals("30", HRBaseServiceHelper.create("pbs_flowrutaskproclog").loadDynamicObjectArray(
                new QFilter("flowrutask", "=", task.getLong("id")).toArray())[0].getString("consumestatus"));
    }

    @Test
    void roleFinishesWhenAllOrAnyOfItsTasksArePassedByItsOutflow() {
        DynamicObject defNode = RunData.defNode("N", null, false);
        // Two single-node processes that differ only in the role's outflow: "10" for allRole and
        // "30" for anyRole.
        DynamicObject allProc = RunData.proc("1", "20", 0L, u3);
        DynamicObject allNode = RunData.node(allProc, 1, "N", "20", defNode);
        DynamicObject allRole = RunData.role(allNode, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10"), "20");
        DynamicObject all1 = RunData.task(allRole, u1, "20");
        DynamicObject all2 = RunData.task(allRole, u2, "20");
        DynamicObject anyProc = RunData.proc("1", "20", 0L, u3);
        DynamicObject anyNode = RunData.node(anyProc, 1, "N", "20", defNode);
        DynamicObject anyRole = RunData.role(anyNode, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "30"), "20");
        DynamicObject any1 = RunData.task(anyRole, u1, "20");
        DynamicObject any2 = RunData.task(anyRole, u2, "20");

        // Both processes are moved by one publish of one task from each role.
        SubmitTaskPublisher.publish(Arrays.asList(all1.getLong("id"), any1.getLong("id")));

        // After one of two tasks, the all-role stays "20" with its other task still "20", while
        // the any-role moves to "30" and its other task to "60".
        assertEquals("20", status("pbs_flowrurole", allRole, "rolestatus"));
        assertEquals("20", status("pbs_flowrutask", all2, "taskstatus"));
        assertEquals("30", status("pbs_flowrurole", anyRole, "rolestatus"));
        assertEquals("60", status("pbs_flowrutask", any2, "taskstatus"));

        // The second task of the all-role completes it, and as its node is the process's only node
        // the process reaches "40".
        SubmitTaskPublisher.publish(Collections.singletonList(all2.getLong("id")));

        assertEquals("30", status("pbs_flowrurole", allRole, "rolestatus"));
        assertTrue(RunData.load("pbs_flowruproc", allProc.getLong("id")).getString("procstatus").equals("40"));
    }

    @Test
    void nextNodeWithoutRoleHandlerGetsTheNodesReplacementHandlerAsAReplacement() {
        // A disabled user, appointed as the only user of r2's role definition.
        long gone = RunData.user("gone", false);
        DynamicObject defNode1 = RunData.defNode("N1", null, false);
        DynamicObject defNode2 = RunData.defNode("N2", RoleTypeConstants.APPOINTOR, false);
        // The second definition node gets u2 as appointemp and is saved again, so the run node
        // that reads the definition sees it.
        defNode2.set("appointemp", RunData.load("bos_user", u2));
        HRBaseServiceHelper.create("pbs_flowdefnode").save(new DynamicObject[]{defNode2});
        DynamicObject proc = RunData.proc("2", "20", 0L, u3);
        DynamicObject n1 = RunData.node(proc, 1, "N1", "20", defNode1);
        DynamicObject n2 = RunData.node(proc, 2, "N2", "30", defNode2);
        DynamicObject r1 = RunData.role(n1, RunData.defRole(defNode1, RoleTypeConstants.APPOINTOR, "10"), "20");
        DynamicObject r2 = RunData.role(n2, RunData.defRole(defNode2, RoleTypeConstants.APPOINTOR, "10", gone), "50");
        DynamicObject t1 = RunData.task(r1, u1, "20");
        RunData.current(proc, n1);

        SubmitTaskPublisher.publish(Collections.singletonList(t1.getLong("id")));

        // The new task goes to u2, the node's appointemp, and is flagged isreplace instead of
        // going to the disabled appointee.
        DynamicObject task = tasksOf(r2)[0];
        assertEquals(u2, task.getLong("handler.id"));
        assertTrue(task.getBoolean("isreplace"));
    }

    @Test
    void nextNodeWaitsForManualStartOrIsSuspendedWithoutHandler() {
        DynamicObject defNode = RunData.defNode("N1", null, false);
        // The last argument marks this definition node as manual, the one difference from defNode.
        DynamicObject manual = RunData.defNode("M", null, true);
        DynamicObject manualProc = RunData.proc("2", "20", 0L, u3);
        DynamicObject m1 = RunData.node(manualProc, 1, "N1", "20", defNode);
        DynamicObject m2 = RunData.node(manualProc, 2, "M", "30", manual);
        DynamicObject mr1 = RunData.role(m1, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10"), "20");
        // 130 enabled users appointed to the manual node's role, more than the 100 tasks the node
        // is allowed.
        long[] appointed = LongStream.range(0, 130).map(i -> RunData.user("a" + i, true)).toArray();
        DynamicObject mr2 = RunData.role(m2, RunData.defRole(manual, RoleTypeConstants.APPOINTOR, "10", appointed), "50");
        DynamicObject mt1 = RunData.task(mr1, u1, "20");
        DynamicObject emptyProc = RunData.proc("2", "20", 0L, u3);
        DynamicObject e1 = RunData.node(emptyProc, 1, "N1", "20", defNode);
        // The empty process reuses defNode, whose roles here have no appointed users.
        DynamicObject e2 = RunData.node(emptyProc, 2, "N2", "30", defNode);
        DynamicObject er1 = RunData.role(e1, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10"), "20");
        DynamicObject er2 = RunData.role(e2, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10"), "50");
        DynamicObject et1 = RunData.task(er1, u1, "20");

        // Both processes are moved by one publish.
        SubmitTaskPublisher.publish(Arrays.asList(mt1.getLong("id"), et1.getLong("id")));

        // 130 appointees give 100 tasks, and the manual node's task, role and node all take "70".
        assertEquals(100, tasksOf(mr2).length, "at most 100 handlers, as at the first node");
        assertEquals("70", tasksOf(mr2)[0].getString("taskstatus"));
        assertEquals("70", status("pbs_flowrurole", mr2, "rolestatus"));
        assertEquals("70", status("pbs_flowrunode", m2, "nodestatus"));
        // None of the appointees of the manual node is messaged.
        assertTrue(MessageCenter.sent().stream().noneMatch(m -> m.getUserIds().contains(appointed[0])));
        // With no appointed user, one task is still made with handler id 0 and status "90", while
        // role, node and process all fall back to "10".
        DynamicObject[] noHandler = tasksOf(er2);
        assertEquals(0L, noHandler[0].getLong("handler.id"));
        assertEquals("90", noHandler[0].getString("taskstatus"));
        assertEquals("10", status("pbs_flowrurole", er2, "rolestatus"));
        assertEquals("10", status("pbs_flowrunode", e2, "nodestatus"));
        assertEquals("10", status("pbs_flowruproc", emptyProc, "procstatus"));
        // The only PENDING message goes to u3, the process creator.
        assertEquals(Collections.singletonList(u3), MessageCenter.sent().stream()
                .filter(m -> FlowRuMsgEnum.PENDING.getTemplateId().equals(m.getTemplateId()))
                .flatMap(m -> m.getUserIds().stream()).collect(Collectors.toList()));
    }
}
