package kd.opmc.pbs.business.domain.msg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuMsgEnum;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

class MergeMsgSendServiceTest {

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        StartData.save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", "1");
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
