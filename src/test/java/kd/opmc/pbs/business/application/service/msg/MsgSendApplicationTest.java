/*
 * Checks MsgSendApplication.sendMessageWithUrl against the messages captured by MessageCenter. It
 * sends one message per receiver, with title and content filled from a JSON template using the bus
 * object's fields, and appends the URL parameters as an encoded query string. It also checks that
 * the app-wide send switch stops sending. A message-send custom service that points at no real
 * cloud or app makes the call throw KDException, and nothing is sent.
 */
package kd.opmc.pbs.business.application.service.msg;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.customservice.enums.CustomServiceEnum;

class MsgSendApplicationTest {

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
    }

    /**
     * Writes the epa EPA_IS_SEND_MSG switch; the tests show that 1 lets messages through and 0
     * stops them.
     */
    static void sendMsgParam(String value) {
        save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", value);
    }

    private Long template(String text) {
        return (Long) save("pbs_msgtemplate", "number", "T", "name", "T", "msgtemplate", text).getPkValue();
    }

    private Map<String, String> urlParams() {
        Map<String, String> params = new HashMap<>();
        params.put("formId", "pbs_flowrumonitor");
        params.put("pkId", "5");
        params.put("batch", "b 1");
        return params;
    }

    @Test
    void sendsOneMessagePerUserFromTheTemplate() {
        sendMsgParam("1");
        // ${missing} matches no field of the bus object and is replaced by an empty string, which
        // gives "Number P-1, .".
        Long templateId = template("{\"title\":\"Hello ${name}\",\"content\":\"Number ${number}, ${missing}.\"}");
        DynamicObject bus = save("pbs_flowruproc", "name", "Proc A", "number", "P-1");

        new MsgSendApplication().sendMessageWithUrl(templateId, Arrays.asList(11L, 12L), bus, urlParams());

        List<Message> sent = MessageCenter.sent();
        assertEquals(2, sent.size());
        assertEquals(Collections.singletonList(11L), sent.get(0).getUserIds());
        assertEquals(Collections.singletonList(12L), sent.get(1).getUserIds());
        Message message = sent.get(0);
        assertEquals("Hello Proc A", message.getTitle());
        assertEquals("Number P-1, .", message.getContent());
        // The value "b 1" is form-encoded to b+1, and no base address is put in front of the
        // query.
        assertEquals("?formId=pbs_flowrumonitor&pkId=5&batch=b+1", message.getLink());
        assertEquals(templateId, message.getTemplateId());
    }

    @Test
    void sendsNothingWhenSendingIsOffAndFailsOnABrokenSwitchService() {
        Long templateId = template("{\"title\":\"t\",\"content\":\"c\"}");
        sendMsgParam("0");
        new MsgSendApplication().sendMessageWithUrl(templateId, Collections.singletonList(11L), null, urlParams());
        assertTrue(MessageCenter.sent().isEmpty());

        // Clears the switch rows, so the row saved next is the only EPA_IS_SEND_MSG row.
        new HRBaseServiceHelper("bos_appcustomparameter").deleteByFilter(new kd.bos.orm.query.QFilter[0]);
        sendMsgParam("1");
        // Registers an enabled custom service under the message-send id whose cloud and app are
        // none. Calling it must fail, and that failure must reach the caller as KDException.
        save("pbs_customservice", "id", CustomServiceEnum.MESSEAGE_SEND.getValue(), "enable", "1", "number", "MSG",
                "name", "MSG", "cloudid", "none", "appid", "none", "servicename", "IMsgSwitch", "method", "isOff");
        assertThrows(KDException.class, () -> new MsgSendApplication().sendMessageWithUrl(templateId,
                Collections.singletonList(11L), null, urlParams()));
        assertTrue(MessageCenter.sent().isEmpty());
    }
}
