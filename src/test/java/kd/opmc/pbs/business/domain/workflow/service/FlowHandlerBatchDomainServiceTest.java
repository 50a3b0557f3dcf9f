/*
 * Exercises FlowHandlerBatchDomainService.sendMessageMerge on run tasks of two evaluated objects
 * sharing one role, with enabled handler 11 and disabled handler 12. A DTO names tasks either by
 * id or by batch number, together with a single and a multiple template; the result maps each task
 * id to whether it was sent, and each test inspects the messages MessageCenter recorded. The last
 * test registers a customer plug-in on the workflow extension point to change the reason, the
 * merging and the message params.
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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.outService.impl.WorkflowCommonExtPluginImpl;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.sdk.opmc.pbs.business.extpoint.args.InitializeCustomerParamsEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.MergeTaskEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.ModifyToMsgParamsEventArgs;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

class FlowHandlerBatchDomainServiceTest {

    /**
     * Template pair used by every DTO here: the single one for one task, the multiple one for
     * merged tasks.
     */
    private static final FlowMsgMergeEnumBO START_EVALUATE = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_EVALUATE_SIN,
            FlowRuMsgMergeEnum.START_EVALUATE_MUL);

    private DynamicObject procAnn;
    private DynamicObject procBen;
    private DynamicObject role;

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        param("EPA_IS_SEND_MSG", "1");
        user(11L, true);
        user(12L, false);
        procAnn = proc(evalObj("Ann"), "2");
        procBen = proc(evalObj("Ben"), "2");
        role = role(node(NodeTypeConstants.EVALUATE_SCORE), "20");
    }

    @Test
    void mergesTheTasksOfOneHandlerIntoTheMultipleTemplate() {
        long t1 = id(task(procAnn, role, 11L, "20"));
        long t2 = id(task(procBen, role, 11L, "30"));
        long disabled = id(task(procAnn, role, 12L, "20"));
        long done = id(task(procBen, role, 11L, "40"));

        Map<Long, Boolean> ret = new FlowHandlerBatchDomainService().sendMessageMerge(Collections.singletonList(
                new SendMessageDTO(Arrays.asList(t1, t2, disabled, done), START_EVALUATE)));

        // Only 11's tasks with status "20" and "30" are sent; the disabled handler's task and the
        // status "40" task map to false.
        Map<Long, Boolean> expected = new HashMap<>();
        expected.put(t1, true);
        expected.put(t2, true);
        expected.put(disabled, false);
        expected.put(done, false);
        assertEquals(expected, ret);
        List<Message> sent = MessageCenter.sent();
        // Both tasks of 11 merge into one message with the multiple template.
        assertEquals(1, sent.size());
        Message message = sent.get(0);
        assertEquals(Collections.singletonList(11L), message.getUserIds());
        // The merged text names the first task's evaluated object but not the second's.
        assertEquals("请评估Ann等人的绩效。", message.getContent());
        assertEquals("pbs_start_evaluate", message.getTag());
        assertEquals(FlowRuMsgMergeEnum.START_EVALUATE_MUL.getTemplateId(), message.getTemplateId());
        // Merging writes a batch task map row for each sent task.
        DynamicObject[] maps = new HRBaseServiceHelper("pbs_batchtaskmap").query("rutask,batchtask,actevaobj",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("rutask", "in", Arrays.asList(t1, t2))});
        assertEquals(2, maps.length);
        // The link opens the batch task form with the batch task of the first row, followed by a
        // mask parameter.
        assertTrue(message.getLink().startsWith("?formId=pbs_batchtask&batchTaskId=" + maps[0].getLong("batchtask") + "&mask="));
    }

    @Test
    void sendsTheSingleTemplateForTheTasksOfABatchNumber() {
        DynamicObject task = task(procAnn, role, 11L, "20");
        // Only the first task carries batch number B-1; the other task of the same handler has
        // none.
        task.set("batchno", "B-1");
        new HRBaseServiceHelper("pbs_flowrutask").save(new DynamicObject[]{task});
        task(procBen, role, 11L, "20");

        Map<Long, Boolean> ret = new FlowHandlerBatchDomainService().sendMessageMerge(Collections.singletonList(
                new SendMessageDTO("B-1", START_EVALUATE)));

        // Only the batch's task is sent, with single-task text and a link to the run task form.
        assertEquals(Collections.singletonMap(id(task), true), ret);
        Message message = MessageCenter.sent().get(0);
        assertEquals("请评估Ann的绩效。", message.getContent());
        assertTrue(message.getLink().startsWith("?formId=pbs_flowrutask&"));
    }

    /** J26: a customer plug-in gives the reason, refuses merging and changes the params each message goes out with. */
    @Test
    void aCustomerPluginOfTheWorkflowHooksIsCalled() {
        long t1 = id(task(procAnn, role, 11L, "20"));
        long t2 = id(task(procBen, role, 11L, "30"));
        // The same extension point name registers the plug-in and later clears it.
        String extPoint = "kd.sdk.opmc.pbs.business.extpoint.WorkflowCommonExtPlugin";
        // Subclasses the module's default plug-in: two hooks add their change and then call the
        // default, while onMergeTask only refuses merging.
        HRPluginProxy.register(extPoint, new WorkflowCommonExtPluginImpl() {
            @Override
            public void onInitializeCustomerParams(InitializeCustomerParamsEventArgs args) {
                args.getInputDtoList().forEach(dto -> dto.setReason("late"));
                super.onInitializeCustomerParams(args);
            }

            @Override
            public void onMergeTask(MergeTaskEventArgs args) {
                args.setMergeMsg(false);
            }

            @Override
            public void onModifyToMsgParams(ModifyToMsgParamsEventArgs args) {
                args.getInputMsgParam().put("mask", 0L);
                super.onModifyToMsgParams(args);
            }
        });
        try {
            new FlowHandlerBatchDomainService().sendMessageMerge(Collections.singletonList(
                    new SendMessageDTO(Arrays.asList(t1, t2), START_EVALUATE)));
        } finally {
            // Clears the registration even if sending fails, so later tests run with the default
            // plug-ins.
            HRPluginProxy.register(extPoint, null);
        }

        List<Message> sent = MessageCenter.sent();
        // Refused merging gives one message per task, each with the single template.
        assertEquals(2, sent.size());
        assertEquals("请评估Ann的绩效。", sent.get(0).getContent());
        assertEquals("请评估Ben的绩效。", sent.get(1).getContent());
        for (Message message : sent) {
            assertEquals(FlowRuMsgMergeEnum.START_EVALUATE_SIN.getTemplateId(), message.getTemplateId());
            // The link shows both hooks took effect: mask 0 from the params and reason late from
            // the DTO; the link doubles as the failure message.
            assertTrue(message.getLink().matches("\\?formId=pbs_flowrutask&batchTaskId=\\d+&mask=0&reason=late"), message.getLink());
        }
    }
}
