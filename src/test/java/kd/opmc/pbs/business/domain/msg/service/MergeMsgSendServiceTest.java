package kd.opmc.pbs.business.domain.msg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuMsgEnum;

class MergeMsgSendServiceTest {

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_appcustomparameter");
        DynamicObject param = helper.generateEmptyDynamicObject();
        param.set("appid", "epa");
        param.set("name", "EPA_IS_SEND_MSG");
        param.set("value", "1");
        helper.save(new DynamicObject[]{param});
    }

    @Test
    void sendsThePresetPendingTemplateWithItsTexts() {
        Map<String, String> params = new HashMap<>();
        params.put("formId", "pbs_flowrumonitor");
        params.put("pkId", "9");
        params.put("actevalobj", "Ann");
        params.put("procname", "Ann 2026 review");

        new MergeMsgSendService().sendMessageWithUrl(FlowRuMsgEnum.PENDING.getTemplateId(), Collections.singletonList(11L),
                null, params, FlowRuMsgEnum.PENDING.getTag());

        Message message = MessageCenter.sent().get(0);
        assertEquals("流程挂起", message.getTitle());
        assertEquals("流程“Ann 2026 review”已挂起，请及时处理。", message.getContent());
        assertEquals("?formId=pbs_flowrumonitor&pkId=9", message.getLink());
        assertEquals("pbs_proc_pending", message.getTag());
    }
}
