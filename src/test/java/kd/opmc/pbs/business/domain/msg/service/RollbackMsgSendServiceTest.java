/*
 * Checks that RollbackMsgSendService fills a stored JSON message template from a parameter map and
 * sends one message. Each test first stores an EPA_IS_SEND_MSG app parameter with value 1. The
 * tests then read the sent messages from MessageCenter.sent().
 */
package kd.opmc.pbs.business.domain.msg.service;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;

class RollbackMsgSendServiceTest {

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", "1");
    }

    /**
     * actevalobj fills %%%, billno fills ###, reason fills &&& and modifyer fills @@@. For
     * example, "%%% ### returned" becomes "Ann B-1 returned".
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("formId", "pbs_evaluate");
        params.put("pkId", "7");
        params.put("actevalobj", "Ann");
        params.put("billno", "B-1");
        params.put("reason", "late");
        params.put("modifyer", "Bob");
        return params;
    }

    @Test
    void fillsThePlaceholdersAndKeepsOnlyTheReasonInTheLink() {
        Long templateId = (Long) save("pbs_msgtemplate", "msgtemplate",
                "{\"title\":\"%%% ### returned\",\"content\":\"%%% (###): &&& by @@@\"}").getPkValue();

        new RollbackMsgSendService().sendMessageWithUrl(templateId, Collections.singletonList(11L), null, params(), "pbs_rollback");

        Message message = MessageCenter.sent().get(0);
        assertEquals("Ann B-1 returned", message.getTitle());
        assertEquals("Ann (B-1): late by Bob", message.getContent());
        // Only formId, pkId and reason reach the link; actevalobj, billno and modifyer are left
        // out.
        assertEquals("?formId=pbs_evaluate&pkId=7&reason=late", message.getLink());
        assertEquals("pbs_rollback", message.getTag());
    }

    @Test
    void sendsAnEmptyMessageWhenTheTemplateIsMissing() {
        // No template was saved under 404. One message is still sent, with an empty title and
        // empty content.
        new RollbackMsgSendService().sendMessageWithUrl(404L, Collections.singletonList(11L), null, params(), "pbs_rollback");

        List<Message> sent = MessageCenter.sent();
        assertEquals(1, sent.size());
        assertEquals("", sent.get(0).getTitle());
        assertEquals("", sent.get(0).getContent());
    }
}
