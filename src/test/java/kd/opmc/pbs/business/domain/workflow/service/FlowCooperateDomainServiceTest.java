/*
 * Drives FlowCooperateDomainService on one run process: a main task of user 11 with status "20" on
 * a role with status "20", with enabled cooperator 21 and disabled 22. Cooperators are added,
 * adjusted and deleted through setCooperator, generated directly, created from an urge and synced
 * for an activity; each test then reads the co-tasks back through getCooperatorByMainTaskIds,
 * reloads role status from the store and inspects what MessageCenter recorded. The store is
 * emptied before each test.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.evalObj;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.id;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.node;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.param;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.proc;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.role;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.task;
import static kd.opmc.pbs.business.domain.workflow.service.MsgFlowFixture.user;
import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.enums.FlowCooperatorEnum;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.opmc.pbs.common.utils.CommonResultBo;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

class FlowCooperateDomainServiceTest {

    private final FlowCooperateDomainService service = new FlowCooperateDomainService();

    private DynamicObject proc;
    private DynamicObject role;
    private long mainTask;

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        param("EPA_IS_SEND_MSG", "1");
        user(11L, true);
        user(21L, true);
        // The false flag marks 22 as disabled: 22 gets a co-task with status "90" and no message.
        user(22L, false);
        proc = proc(evalObj("Ann"), "2");
        role = role(node(NodeTypeConstants.EVALUATE_SCORE), "20");
        mainTask = id(task(proc, role, 11L, "20"));
    }

    /**
     * Maps one main task to its cooperators; with none the value is null, as the delete test
     * passes, and otherwise a mutable ArrayList.
     */
    private static Map<Long, List<Long>> coop(long mainTaskId, Long... users) {
        Map<Long, List<Long>> map = new HashMap<>();
        map.put(mainTaskId, users.length == 0 ? null : new ArrayList<>(Arrays.asList(users)));
        return map;
    }

    /** Handler id to status of the co-tasks of the main task. */
    private Map<Long, String> coTasks(long mainTaskId) {
        // A missing main task gives an empty map; Collectors.toMap throws on a repeated handler,
        // so each handler may hold at most one co-task of the main task.
        List<DynamicObject> coTasks = service.getCooperatorByMainTaskIds(Collections.singletonList(mainTaskId))
                .getOrDefault(mainTaskId, Collections.emptyList());
        return coTasks.stream().collect(Collectors.toMap(t -> t.getLong("handler.id"), t -> t.getString("taskstatus")));
    }

    /**
     * Reloads the role so the status comes from the store, not from the fixture object.
     */
    private String roleStatus(DynamicObject aRole) {
        return new HRBaseServiceHelper("pbs_flowrurole").loadSingle(aRole.getPkValue()).getString("rolestatus");
    }

    @Test
    void addsCoTasksAndMessagesTheEnabledCooperator() {
        CommonResultBo result = service.setCooperator(coop(mainTask, 21L, 22L), FlowCooperatorEnum.ADD_COOPERATOR);

        // Code 1 and no errors even though 22 is disabled.
        assertEquals(1, result.getCode());
        assertTrue(result.getErroMsgMap().isEmpty());
        Map<Long, String> coTasks = coTasks(mainTask);
        assertEquals("20", coTasks.get(21L));
        assertEquals("90", coTasks.get(22L));
        // Adding cooperators moves the role from "20" to "10".
        assertEquals("10", roleStatus(role));
        List<Message> sent = MessageCenter.sent();
        // One message, to 21 only, with the cooperation tag; its text names the evaluated object.
        assertEquals(1, sent.size());
        assertEquals(Collections.singletonList(21L), sent.get(0).getUserIds());
        assertEquals("请协助评估Ann的绩效。", sent.get(0).getContent());
        assertEquals("pbs_coop_evaluate", sent.get(0).getTag());
    }

    @Test
    void reportsExistingCoTasksAndBlockedMainTasks() {
        service.generateCooperatorTask(coop(mainTask, 21L), null, null);
        long processed = id(task(proc, role, 11L, "40"));

        CommonResultBo again = service.generateCooperatorTask(coop(mainTask, 21L), null, null);
        CommonResultBo blocked = service.generateCooperatorTask(coop(processed, 21L), null, null);

        // Errors are keyed by main task id and then cooperator id; the repeat adds no second
        // co-task.
        assertEquals("已存在协办任务。", again.getErroMsgMap().get(mainTask).get(21L));
        assertEquals(1, coTasks(mainTask).size());
        // The status "40" main task appears in the error map and gets no co-task.
        assertTrue(blocked.getErroMsgMap().containsKey(processed));
        assertTrue(coTasks(processed).isEmpty());
        assertEquals(1, service.generateCooperatorTask(new HashMap<>(), null, null).getCode());

        // With EPA_ISENABLE_COOP at "0", setCooperator returns 0 and creates nothing.
        param("EPA_ISENABLE_COOP", "0");
        assertEquals(0, service.setCooperator(coop(mainTask, 22L), FlowCooperatorEnum.ADD_COOPERATOR).getCode());
        assertFalse(coTasks(mainTask).containsKey(22L));
    }

    @Test
    void adjustReplacesTheCooperatorsAndResumesTheRole() {
        service.setCooperator(coop(mainTask, 21L, 22L), FlowCooperatorEnum.ADD_COOPERATOR);

        CommonResultBo result = service.setCooperator(coop(mainTask, 21L), FlowCooperatorEnum.ADJUST_COOPERATOR);

        assertEquals(1, result.getCode());
        Map<Long, String> coTasks = coTasks(mainTask);
        assertEquals("20", coTasks.get(21L));
        // Adjusting to just 21 keeps 21 at "20", sets 22 to "60" and returns the role from "10" to
        // "20".
        assertEquals("60", coTasks.get(22L));
        assertEquals("20", roleStatus(role));

        // a regeneration that fails leaves the co-tasks as they were
        param("EPA_ISENABLE_COOP", "0");
        // With EPA_ISENABLE_COOP at "0" the adjust to 22 returns 0 and 21 stays at "20".
        assertEquals(0, service.setCooperator(coop(mainTask, 22L), FlowCooperatorEnum.ADJUST_COOPERATOR).getCode());
        assertEquals("20", coTasks(mainTask).get(21L));
    }

    @Test
    void deleteExpiresTheCoTasksAndResumesOnlySuspendedRoles() {
        service.setCooperator(coop(mainTask, 21L, 22L), FlowCooperatorEnum.ADD_COOPERATOR);
        DynamicObject finishedRole = role(node(NodeTypeConstants.EVALUATE_SCORE), "30");
        long finishedTask = id(task(proc, finishedRole, 11L, "40"));

        // Both main tasks map to null lists; finishedTask has no co-tasks.
        Map<Long, List<Long>> delete = coop(mainTask);
        delete.put(finishedTask, null);
        CommonResultBo result = service.setCooperator(delete, FlowCooperatorEnum.DEL_COOPERATOR);

        assertEquals(1, result.getCode());
        // Both co-tasks end at "60", so the order values() gives does not matter.
        assertEquals(Arrays.asList("60", "60"), coTasks(mainTask).values().stream().collect(Collectors.toList()));
        assertEquals("20", roleStatus(role));
        // The role that was at "10" returns to "20"; the one at "30" keeps it.
        assertEquals("30", roleStatus(finishedRole));
    }

    @Test
    void dealsCooperateTasksOfAnUrgeWithTheUrgeTemplate() {
        // A cooperator record for activity 500 pairing handler 11 with cooperator 21, business
        // type "2".
        save("epa_cooperator", "activity", 500L, "user", 11L, "cooperator", 21L, "businesstype", "2");
        long suspendedWithoutCooperator = id(task(proc, role, 12L, "90"));
        SendMessageDTO dto = new SendMessageDTO(Arrays.asList(mainTask, suspendedWithoutCooperator),
                new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.URG_EVALUATE_SIN, FlowRuMsgMergeEnum.URG_EVALUATE_MUL));

        // Handles the urge DTO's tasks: 21 gets a co-task of the main task and a message with the
        // urge text rather than the cooperation text.
        service.dealCooperateTasks(Collections.singletonList(dto));

        assertEquals("20", coTasks(mainTask).get(21L));
        Message message = MessageCenter.sent().get(0);
        assertEquals(Collections.singletonList(21L), message.getUserIds());
        assertEquals("请尽快评估Ann的绩效。", message.getContent());
    }

    @Test
    void syncCreatesTheCoTasksOfTheHandlersMainTasks() {
        // Syncs activity 500 with handler 11 mapped to cooperator 21: 11's main task gets one
        // co-task and 21 gets one message.
        CommonResultBo result = service.syncCooperator(500L, Collections.singletonMap(11L, Collections.singletonList(21L)), "2");

        assertEquals(1, result.getCode());
        assertEquals("20", coTasks(mainTask).get(21L));
        assertEquals(1, MessageCenter.sent().size());
        assertEquals(Collections.singletonList(21L), MessageCenter.sent().get(0).getUserIds());

        // a cooperator's co-task is not a main task of theirs
        Map<Long, List<Long>> both = new HashMap<>();
        both.put(11L, Collections.singletonList(21L));
        both.put(21L, Collections.singletonList(22L));
        service.syncCooperator(500L, both, "2");
        long coTaskOf21 = service.getCooperatorByMainTaskIds(Collections.singletonList(mainTask)).get(mainTask).get(0).getLong("id");
        // The second sync also maps 21 to 22, but 21's co-task gets no co-tasks of its own.
        assertTrue(coTasks(coTaskOf21).isEmpty());
    }
}
