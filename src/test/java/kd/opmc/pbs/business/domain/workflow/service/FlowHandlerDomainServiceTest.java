/*
 * Handlers and states of running processes: handler resolution by role type (J6), assigning
 * handlers (J9), the suspend and resume cascade (J10), starting waiting tasks (J11), reminders
 * (J12) and the process information text (J13).
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.MessageCenter;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuMsgEnum;
import kd.opmc.pbs.business.domain.workflow.vo.AssignHandlerVO;
import kd.opmc.pbs.business.domain.workflow.vo.ReminderVO;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;

/**
 * Every test works on an emptied store with three enabled users, one disabled user and one
 * definition node, so the ids a test creates never collide with another test's rows.
 */
class FlowHandlerDomainServiceTest {

    /**
     * JUnit Jupiter builds a new test instance for each test method by default, so each test gets
     * its own service object.
     */
    private final FlowHandlerDomainService service = new FlowHandlerDomainService();
    private long u1;
    private long u2;
    private long u3;
    /**
     * The false flag creates this user disabled; the tests expect such a user to be filtered out
     * of handler lists, or to have its task moved to 90.
     */
    private long off;
    /**
     * This is a definition node with no handler type, and every definition role built through
     * appointorRole hangs under it.
     */
    private DynamicObject defNode;

    @BeforeEach
    void setUp() {
        // Wiping the in-memory store first keeps the rows and sent messages of one test out of the
        // assertions of the next.
        MemoryDataStore.reset();
        RunData.sendMessages();
        u1 = RunData.user("u1", true);
        u2 = RunData.user("u2", true);
        u3 = RunData.user("u3", true);
        off = RunData.user("off", false);
        defNode = RunData.defNode("N1", null, false);
    }

    /**
     * The row is reloaded by id, so the assertion reads what the service saved and not the stale
     * object the test holds.
     */
    private static String field(String entity, DynamicObject obj, String field) {
        return RunData.load(entity, obj.getLong("id")).getString(field);
    }

    /**
     * The query returns every task row of the role, including rows the service created itself,
     * which is how the tests find tasks they never saved.
     */
    private static DynamicObject[] tasksOf(DynamicObject role) {
        return HRBaseServiceHelper.create("pbs_flowrutask").loadDynamicObjectArray(
                new QFilter("flowrurole", "=", role.getLong("id")).toArray());
    }

    /**
     * Each message with the template id adds its user ids in send order, and duplicates are kept,
     * so a user urged twice shows up twice in the list.
     */
    private static List<Long> receivers(Long templateId) {
        return MessageCenter.sent().stream().filter(m -> templateId.equals(m.getTemplateId()))
                .flatMap(m -> m.getUserIds().stream()).collect(Collectors.toList());
    }

    /**
     * The definition role is always of type APPOINTOR with its users listed directly; calling it
     * with no users gives a runtime role that has no configured handler.
     */
    private DynamicObject appointorRole(DynamicObject node, String status, long... users) {
        return RunData.role(node, RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10", users), status);
    }

    @Test
    void handlersAreResolvedByRoleTypeAsEnabledDistinctUsers() {
        // Three employees each map to one user (e1 to u1, e2 to u2, e3 to u3), so every role type
        // can be checked by the single user it yields.
        DynamicObject employee = RunData.save("hrpi_employee", "name", "e1");
        DynamicObject superior = RunData.save("hrpi_employee", "name", "e2");
        RunData.save("hrpi_empuserrel", "employee", employee, "user", u1);
        RunData.save("hrpi_empuserrel", "employee", superior, "user", u2);
        DynamicObject top = RunData.save("hrpi_employee", "name", "e3");
        RunData.save("hrpi_empuserrel", "employee", top, "user", u3);
        DynamicObject org = RunData.save("haos_adminorg", "name", "org");
        DynamicObject position = RunData.save("hrpi_position", "name", "pos");
        DynamicObject rel = RunData.save("hrpi_empposorgrel", "employee", employee);
        // Only e2's relation carries the admin org, the ischarge flag and the position, so
        // department-head, appointed-position and appointed-org lookups can only reach u2.
        DynamicObject supRel = RunData.save("hrpi_empposorgrel", "employee", superior, "adminorg", org, "ischarge", true,
                "position", position, "startdate", new Date(0L), "enddate", new Date(4102444800000L), "isseqlatestrecord", true);
        DynamicObject topRel = RunData.save("hrpi_empposorgrel", "employee", top);
        // The superior links form the chain rel to supRel to topRel, which puts u2 one step above
        // e1 and u3 two steps above.
        RunData.save("hrpi_empsuprel", "empposorgrel", rel, "supempposorgrel", supRel);
        RunData.save("hrpi_empsuprel", "empposorgrel", supRel, "supempposorgrel", topRel);
        // The performance file ties the evaluation object to e1's relation and to the org, and the
        // activity is created by u3; the handler lookups below expect these links.
        DynamicObject file = RunData.save("epa_perffile", "name", "e1", "employee", employee, "empposorgrel", rel, "adminorg", org);
        DynamicObject activity = RunData.save("epa_activity", "creator", u3);
        DynamicObject evalObj = RunData.save("epa_actevaobj", "perffile", file, "activity", activity);
        DynamicObject proc = RunData.proc("2", "20", evalObj.getLong("id"), u3);
        // The employee is set on the process and saved, and this is the only place e1 reaches the
        // process, which the EMP_SELF lookup expects to resolve to u1.
        proc.set("employee", employee);
        HRBaseServiceHelper.create("pbs_flowruproc").save(new DynamicObject[]{proc});
        List<Long> procIds = Collections.singletonList(proc.getLong("id"));
        Long procId = proc.getLong("id");

        long self = RunData.defRole(defNode, RoleTypeConstants.EMP_SELF, "10").getLong("id");
        // The list holds u1 twice and the disabled user; the expected result {u1, u2} shows that
        // duplicates collapse and disabled users drop out.
        long appointed = RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10", u1, u2, off, u1).getLong("id");
        long direct = RunData.defRole(defNode, RoleTypeConstants.DIRECT_SUPERIOR, "10").getLong("id");
        long custom = RunData.defRole(defNode, 42L, "10").getLong("id");
        long indirect = RunData.defRole(defNode, RoleTypeConstants.INDIRECT_SUPERIOR, "10").getLong("id");
        long depHead = RunData.defRole(defNode, RoleTypeConstants.EMP_DEPHEADER, "10").getLong("id");
        long creator = RunData.defRole(defNode, RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR, "10").getLong("id");
        DynamicObject posRole = RunData.defRole(defNode, RoleTypeConstants.APPOINT_POSITION, "10");
        DynamicObject orgRole = RunData.defRole(defNode, RoleTypeConstants.APPOINT_DEPHEADER, "10");
        // secondf7 holds the appointed position id on one role and the org id on the other, and
        // both are saved before they are queried.
        posRole.set("secondf7", position.getLong("id"));
        orgRole.set("secondf7", org.getLong("id"));
        HRBaseServiceHelper.create("pbs_flowdefrole").save(new DynamicObject[]{posRole, orgRole});

        assertEquals(Collections.singletonList(u1), service.batchQueryFlowRoleHandler(procIds, self, proc).get(procId));
        // Both sides are compared as sets, so the order of the returned handlers is not part of
        // the contract.
        assertEquals(new HashSet<>(Arrays.asList(u1, u2)),
                new HashSet<>(service.batchQueryFlowRoleHandler(procIds, appointed, proc).get(procId)));
        assertEquals(Collections.singletonList(u2), service.batchQueryFlowRoleHandler(procIds, direct, proc).get(procId));
        // Looking up by relation id goes straight through the empsuprel rows and gives e2's user
        // without going through a process.
        assertEquals(Collections.singletonList(u2),
                service.getSuperiorIdsByEmpPosOrgRelIds(Collections.singletonList(rel.getLong("id"))).get(rel.getLong("id")));
        assertNull(service.batchQueryFlowRoleHandler(procIds, custom, proc));
        // The indirect superior climbs two links, from rel to supRel and on to topRel, so the
        // result is u3 and not u2.
        assertEquals(Collections.singletonList(u3), service.batchQueryFlowRoleHandler(procIds, indirect, proc).get(procId));
        // The file's org is the org that e2 is in charge of, which makes u2 the department head.
        assertEquals(Collections.singletonList(u2), service.batchQueryFlowRoleHandler(procIds, depHead, proc).get(procId));
        assertEquals(Collections.singletonList(u3), service.batchQueryFlowRoleHandler(procIds, creator, proc).get(procId));
        assertEquals(Collections.singletonList(u2),
                service.batchQueryFlowRoleHandler(procIds, posRole.getLong("id"), proc).get(procId));
        assertEquals(Collections.singletonList(u2),
                service.batchQueryFlowRoleHandler(procIds, orgRole.getLong("id"), proc).get(procId));
        // an appointed position saved by id in the role's postentry gives its users to every process asked for
        posRole.getDynamicObjectCollection("postentry").addNew().set("post", position.getLong("id"));
        HRBaseServiceHelper.create("pbs_flowdefrole").save(new DynamicObject[]{posRole});
        long proc2 = RunData.proc("2", "20", evalObj.getLong("id"), u3).getLong("id");
        // The process object passed is null here, and proc2 still resolves to u2, so the handler
        // comes from the role's postentry and not from a loaded process row.
        assertEquals(Collections.singletonList(u2), service.batchQueryFlowRoleHandler(Arrays.asList(procId, proc2),
                posRole.getLong("id"), null).get(proc2));

        // the node's replacement handlers
        DynamicObject replaceNode = RunData.defNode("R", RoleTypeConstants.APPOINTOR, false);
        // The node is given a user entry (u3) and a position entry (the position held by u2), so
        // the two queries below can show which entry each role type reads.
        replaceNode.getDynamicObjectCollection("userentry").addNew().set("user", RunData.load("bos_user", u3));
        replaceNode.getDynamicObjectCollection("postentry").addNew().set("post", position.getLong("id"));
        HRBaseServiceHelper.create("pbs_flowdefnode").save(new DynamicObject[]{replaceNode});
        DynamicObject node = RunData.node(proc, 1, "N", "20", replaceNode);
        DynamicObject role = RunData.role(node, RunData.defRole(replaceNode, RoleTypeConstants.APPOINTOR, "10"), "20");
        // With APPOINTOR passed as the role type, the user entry is read and the result is u3.
        assertEquals(Collections.singletonList(u3), service.queryReplaceFlowRoleHandler(procId, RoleTypeConstants.APPOINTOR,
                RunData.load("pbs_flowrurole", role.getLong("id"))));
        // The node's own handler type is APPOINTOR, yet passing APPOINT_POSITION returns u2, so
        // the type argument, not the node, decides which entry is read.
        assertEquals(Collections.singletonList(u2), service.queryReplaceFlowRoleHandler(procId,
                RoleTypeConstants.APPOINT_POSITION, RunData.load("pbs_flowrurole", role.getLong("id"))));

        // cross roles of a process not started take the handlers set for their own definition
        DynamicObject crossNode = RunData.node(RunData.proc("2", "30", 0L, u3), 1, "C", "30", defNode);
        long[] handlers = {u1, u2};
        long[] crossRoles = new long[2];
        // Each pass makes its own definition role, a cross-role setting with a single handler, and
        // a runtime role flagged iscrossrole and saved only after the flag is set.
        for (int i = 0; i < 2; i++) {
            DynamicObject defRole = RunData.defRole(defNode, RoleTypeConstants.APPOINTOR, "10");
            DynamicObject setting = HRBaseServiceHelper.create("pbs_crossroleset").generateEmptyDynamicObject();
            setting.set("defroleid", defRole);
            setting.getDynamicObjectCollection("entryentity").addNew().set("handlerid", RunData.load("bos_user", handlers[i]));
            DynamicObject crossRole = RunData.role(crossNode, defRole, "30");
            crossRole.set("iscrossrole", true);
            HRBaseServiceHelper.create("pbs_crossroleset").save(new DynamicObject[]{setting});
            HRBaseServiceHelper.create("pbs_flowrurole").save(new DynamicObject[]{crossRole});
            crossRoles[i] = crossRole.getLong("id");
        }
        // Both roles are resolved in one batch call, and each must map only to the handler of its
        // own setting (u1 for the first role, u2 for the second), so settings are matched by
        // definition role.
        Map<Long, List<DynamicObject>> crossHandlers = service.queryHandlerByRuleIds(Arrays.asList(crossRoles[0], crossRoles[1]));
        for (int i = 0; i < 2; i++) {
            assertEquals(Collections.singletonList(handlers[i]),
                    crossHandlers.get(crossRoles[i]).stream().map(h -> h.getLong("id")).collect(Collectors.toList()));
        }
    }

    @Test
    void assignHandlersReplacesTasksBeforeStartAndKeepsLockedTasksAfterStart() {
        // The process and node are at 30 and the role at 50, and u3 already has a task at 10,
        // which the assignment is expected to replace.
        DynamicObject notActive = RunData.proc("2", "30", 0L, u3);
        DynamicObject n1 = RunData.node(notActive, 1, "N1", "30", defNode);
        DynamicObject r1 = appointorRole(n1, "50");
        RunData.task(r1, u3, "10");

        List<AssignHandlerVO> before = service.assignHandlerBeforeStartProcess(
                Collections.singletonList(r1.getLong("id")), Arrays.asList(u1, u2));

        // One result is returned per new handler, two here, and none is returned for the replaced
        // task of u3.
        assertEquals(2, before.size());
        assertTrue(before.stream().allMatch(AssignHandlerVO::isSuccess));
        // Comparing the handler set with {u1, u2} also proves that u3's earlier task no longer
        // belongs to the role.
        assertEquals(new HashSet<>(Arrays.asList(u1, u2)),
                Arrays.stream(tasksOf(r1)).map(t -> t.getLong("handler.id")).collect(Collectors.toSet()));
        assertTrue(Arrays.stream(tasksOf(r1)).allMatch(t -> "10".equals(t.getString("taskstatus"))));
        // The role is reloaded to check that issethandler was written to the store.
        assertTrue(RunData.load("pbs_flowrurole", r1.getLong("id")).getBoolean("issethandler"));

        DynamicObject running = RunData.proc("2", "20", 0L, u3);
        DynamicObject n2 = RunData.node(running, 1, "N1", "20", defNode);
        DynamicObject r2 = appointorRole(n2, "20");
        // u1's task is at 40 and u3's at 20, while u2, the only handler in the new list, has no
        // task yet.
        DynamicObject done = RunData.task(r2, u1, "40");
        DynamicObject waiting = RunData.task(r2, u3, "20");
        RunData.current(running, n2);

        List<AssignHandlerVO> after = service.assignHandlerAfterStartProcess(
                Collections.singletonList(r2.getLong("id")), Collections.singletonList(u2));

        // u3 is not in the new list, so their waiting task moves to 60, while u1's task at 40
        // keeps its status even though u1 was also left out.
        assertEquals("60", field("pbs_flowrutask", waiting, "taskstatus"));
        assertEquals("40", field("pbs_flowrutask", done, "taskstatus"));
        DynamicObject added = Arrays.stream(tasksOf(r2)).filter(t -> t.getLong("handler.id") == u2).findFirst().get();
        assertEquals("20", added.getString("taskstatus"));
        // The result for the task at 40 exists but reports failure, and the task at 20 gets
        // exactly one result.
        assertFalse(after.stream().filter(v -> v.getTaskId() == done.getLong("id")).findFirst().get().isSuccess());
        assertEquals(1, after.stream().filter(v -> v.getTaskId() == waiting.getLong("id")).count());
        // Of the two task ids asked for, only the task created for u2 comes back as a key; the
        // task at 40 has none.
        assertEquals(Collections.singleton(added.getLong("id")), service.queryEvalIdsByTaskIds(
                Arrays.asList(done.getLong("id"), added.getLong("id"))).keySet());

        // handing the role back to the handler whose task was expired gives them a new task
        service.assignHandlerAfterStartProcess(Collections.singletonList(r2.getLong("id")), Collections.singletonList(u3));
        // anyMatch is needed because u3's older task at 60 is still there next to the new one at
        // 20.
        assertTrue(Arrays.stream(tasksOf(r2)).anyMatch(t -> t.getLong("handler.id") == u3 && "20".equals(t.getString("taskstatus"))));
    }

    @Test
    void assigningAHandlerToASuspendedRoleReplacesItsPlaceholderAndResumesIt() {
        // Process, node and role are all at 10, and the only task has handler 0 and status 90,
        // which makes it the placeholder the test name refers to.
        DynamicObject proc = RunData.proc("2", "10", 0L, u3);
        DynamicObject node = RunData.node(proc, 1, "N1", "10", defNode);
        DynamicObject role = appointorRole(node, "10");
        DynamicObject placeholder = RunData.task(role, 0L, "90");
        RunData.current(proc, node);

        List<AssignHandlerVO> result = service.assignHandlerAfterStartProcess(
                Collections.singletonList(role.getLong("id")), Collections.singletonList(u1));

        // The placeholder is not reused: it moves to 60, and a separate successful task is created
        // for u1.
        assertEquals("60", field("pbs_flowrutask", placeholder, "taskstatus"));
        assertTrue(result.stream().anyMatch(v -> v.isSuccess() && v.getTaskId() != placeholder.getLong("id")));
        // Assigning a handler moves the role, its node and the process from 10 to 20.
        assertEquals("20", field("pbs_flowrurole", role, "rolestatus"));
        assertEquals("20", field("pbs_flowrunode", node, "nodestatus"));
        assertEquals("20", field("pbs_flowruproc", proc, "procstatus"));
        // The text is the node name with the handler name in full-width parentheses, and the
        // placeholder's handler 0 does not appear.
        assertEquals("N1（u1）", service.getDynActEvaObjProcessInfo(Collections.singletonList(proc.getLong("id"))).get(proc.getLong("id")));
    }

    @Test
    void suspendCascadesUpAndResumeWaitsForEveryPendingChild() {
        long off2 = RunData.user("off2", false);
        DynamicObject proc = RunData.proc("2", "20", 0L, u3);
        DynamicObject node = RunData.node(proc, 1, "N1", "20", defNode);
        DynamicObject ra = appointorRole(node, "20");
        DynamicObject rb = appointorRole(node, "20");
        DynamicObject rc = appointorRole(node, "20");
        // Both tasks passed in belong to disabled users, each in its own role, while rc keeps an
        // enabled handler and is left out of the call.
        DynamicObject ta = RunData.task(ra, off, "20");
        DynamicObject tb = RunData.task(rb, off2, "20");
        RunData.task(rc, u1, "20");
        RunData.current(proc, node);
        FlowRuTaskEntityService taskService = new FlowRuTaskEntityService();
        List<DynamicObject> tasks = Arrays.asList(taskService.loadTasksByIds(Arrays.asList(ta.getLong("id"), tb.getLong("id"))));

        List<DynamicObject> pended = service.pendingInvalidUsers(tasks);

        // Both tasks are returned, ta moves to 90 and its role to 10, while rc stays at 20.
        assertEquals(2, pended.size());
        assertEquals("90", field("pbs_flowrutask", ta, "taskstatus"));
        assertEquals("10", field("pbs_flowrurole", ra, "rolestatus"));
        assertEquals("20", field("pbs_flowrurole", rc, "rolestatus"));
        // One role at 10 is enough to move the node and the process to 10 as well.
        assertEquals("10", field("pbs_flowrunode", node, "nodestatus"));
        assertEquals("10", field("pbs_flowruproc", proc, "procstatus"));
        // The PENDING message goes to u3, the user given to RunData.proc.
        assertTrue(receivers(FlowRuMsgEnum.PENDING.getTemplateId()).contains(u3));

        DynamicObject resumedA = taskService.loadTasksByIds(Collections.singletonList(ta.getLong("id")))[0];
        // The task is set back to 20 and saved before activeRolesIfPending is called, and the call
        // is then made with that saved task.
        resumedA.set("taskstatus", "20");
        taskService.save(new DynamicObject[]{resumedA});
        service.activeRolesIfPending(Collections.singletonList(resumedA));

        // ra comes back to 20, but rb still has its task at 90, so the node and the process stay
        // at 10.
        assertEquals("20", field("pbs_flowrurole", ra, "rolestatus"));
        assertEquals("10", field("pbs_flowrunode", node, "nodestatus"));
        assertEquals("10", field("pbs_flowruproc", proc, "procstatus"));

        DynamicObject resumedB = taskService.loadTasksByIds(Collections.singletonList(tb.getLong("id")))[0];
        resumedB.set("taskstatus", "20");
        taskService.save(new DynamicObject[]{resumedB});
        service.activeRolesIfPending(Collections.singletonList(resumedB));

        // Once rb's task is back at 20 no role is left at 10, so the node and the process move to
        // 20.
        assertEquals("20", field("pbs_flowrurole", rb, "rolestatus"));
        assertEquals("20", field("pbs_flowrunode", node, "nodestatus"));
        assertEquals("20", field("pbs_flowruproc", proc, "procstatus"));
    }

    @Test
    void waitingTasksStartForEnabledHandlersAndSuspendForDisabledOnes() {
        // The node, both roles and both tasks start at 70; only the handler of okTask is enabled.
        DynamicObject proc = RunData.proc("2", "20", 0L, u3);
        DynamicObject node = RunData.node(proc, 1, "N1", "70", defNode);
        DynamicObject ok = appointorRole(node, "70");
        DynamicObject bad = appointorRole(node, "70");
        DynamicObject okTask = RunData.task(ok, u1, "70");
        DynamicObject badTask = RunData.task(bad, off, "70");

        // The map is keyed by task id: true for the enabled handler, false for the disabled one.
        Map<Long, Boolean> ret = service.startProcessAfterWaiting(Arrays.asList(okTask.getLong("id"), badTask.getLong("id")));

        assertTrue(ret.get(okTask.getLong("id")));
        assertFalse(ret.get(badTask.getLong("id")));
        assertEquals("20", field("pbs_flowrutask", okTask, "taskstatus"));
        assertEquals("20", field("pbs_flowrurole", ok, "rolestatus"));
        assertEquals("90", field("pbs_flowrutask", badTask, "taskstatus"));
        // The enabled task and its role reach 20, but the disabled task at 90 keeps the node at 10
        // instead of 20.
        assertEquals("10", field("pbs_flowrunode", node, "nodestatus"));
        // The start message goes to u1 alone; the disabled user gets none.
        assertEquals(Collections.singletonList(u1), receivers(FlowRuMsgMergeEnum.START_EVALUATE_SIN.getTemplateId()));
    }

    @Test
    void remindersUrgeEnabledHandlersAndSuspendDisabledOnes() {
        // The evaluation object is saved so that reminderProcessByActevalObj can reach the process
        // through it.
        DynamicObject evalObj = RunData.save("epa_actevaobj", "name", "obj");
        DynamicObject proc = RunData.proc("2", "20", evalObj.getLong("id"), u3);
        DynamicObject node = RunData.node(proc, 1, "N1", "20", defNode);
        DynamicObject role = appointorRole(node, "20");
        DynamicObject t1 = RunData.task(role, u1, "20");
        DynamicObject t2 = RunData.task(role, off, "20");

        Map<Long, ReminderVO> ret = service.reminderProcess(Arrays.asList(t1.getLong("id"), t2.getLong("id")));

        // The enabled handler's task gets error type 0 and a reminder, while the disabled one gets
        // error type 2 and its task moves to 90.
        assertEquals(0, ret.get(t1.getLong("id")).getErrorType());
        assertEquals(2, ret.get(t2.getLong("id")).getErrorType());
        assertEquals("90", field("pbs_flowrutask", t2, "taskstatus"));
        assertEquals(Collections.singletonList(u1), receivers(FlowRuMsgMergeEnum.URG_EVALUATE_SIN.getTemplateId()));

        // a co-task is urged once, through its main task's cooperation
        DynamicObject coTask = RunData.task(role, u2, "20");
        // The co-task points to t1 as its host task and is saved, so a reminder by evaluation
        // object can reach it through t1.
        coTask.set("iscotask", true);
        coTask.set("hosttask", t1);
        HRBaseServiceHelper.create("pbs_flowrutask").save(new DynamicObject[]{coTask});
        assertEquals(Collections.singletonMap(evalObj.getLong("id"), true),
                service.reminderProcessByActevalObj(Collections.singletonList(evalObj.getLong("id"))));
        // The list now holds u1 twice and u2 once: t1's handler is urged again, the co-task's
        // handler once, and the task at 90 gets nothing.
        assertEquals(Arrays.asList(u1, u1, u2), receivers(FlowRuMsgMergeEnum.URG_EVALUATE_SIN.getTemplateId()));

        // a co-task urged on its own is marked sent, with no message of its own
        assertEquals(0, service.reminderProcess(Collections.singletonList(coTask.getLong("id")))
                .get(coTask.getLong("id")).getErrorType());
        // The list is unchanged, even though the co-task's own result reports error type 0.
        assertEquals(Arrays.asList(u1, u1, u2), receivers(FlowRuMsgMergeEnum.URG_EVALUATE_SIN.getTemplateId()));
    }

    @Test
    void processInformationListsNodesWithTheirHandlers() {
        DynamicObject proc = RunData.proc("2", "20", 0L, u3);
        // Node indexes 1 and 2 set the order of the text, and the nodes are in different states
        // (20 and 30).
        DynamicObject n1 = RunData.node(proc, 1, "N1", "20", defNode);
        DynamicObject n2 = RunData.node(proc, 2, "N2", "30", defNode);
        DynamicObject r1 = RunData.role(n1, RunData.defRole(defNode, RoleTypeConstants.APPOINT_POSITION, "10"), "20");
        DynamicObject t1 = RunData.task(r1, u1, "20");
        // The role on N2 lists u2 on its definition but has no task, and u2 still appears in the
        // text, so a role without tasks takes its handlers from the definition.
        appointorRole(n2, "50", u2);
        List<Long> procIds = Collections.singletonList(proc.getLong("id"));

        assertEquals("N1（u1）->N2（u2）", service.getDynActEvaObjProcessInfo(procIds).get(proc.getLong("id")));
        // For a role that has a task, the handler comes from that task: u1.
        assertEquals(u1, service.queryHandlerByRuleIds(Collections.singletonList(r1.getLong("id")))
                .get(r1.getLong("id")).get(0).getLong("id"));
        ProcessInfoDomainService processInfoDomainService = new ProcessInfoDomainService();
        processInfoDomainService.createProcessInfo(procIds);
        // getActEvaObjProcessInfo is only checked after createProcessInfo has run for the same
        // process ids.
        assertEquals("N1（u1）->N2（u2）", service.getActEvaObjProcessInfo(procIds).get(proc.getLong("id")));

        // stored information of processes with an appointed-position role follows their evaluation object
        t1.set("handler", u3);
        HRBaseServiceHelper.create("pbs_flowrutask").save(new DynamicObject[]{t1});
        // The evaluation object points to the process through evalflowins, and the update is given
        // a fresh copy loaded from the store.
        DynamicObject evalObj = RunData.save("epa_actevaobj", "evalflowins", proc);
        processInfoDomainService.updateEvalObjProcInfo(new DynamicObject[]{RunData.load("epa_actevaobj", evalObj.getLong("id"))});
        assertEquals("N1（u3）->N2（u2）", service.getActEvaObjProcessInfo(procIds).get(proc.getLong("id")));

        // a role without handlers writes no separator
        DynamicObject other = RunData.proc("2", "20", 0L, u3);
        DynamicObject n3 = RunData.node(other, 1, "N3", "30", defNode);
        // The first role has no users and no task, and the second lists u2, so only u2 shows in
        // the text.
        appointorRole(n3, "50");
        appointorRole(n3, "50", u2);
        assertEquals("N3（u2）", service.getDynActEvaObjProcessInfo(Collections.singletonList(other.getLong("id"))).get(other.getLong("id")));
    }
}
