/*
 * Forwards a templated message send to MsgSendDomainService, passing the template id, the
 * recipient user ids, the business object and the URL parameters through unchanged.
 */
package kd.opmc.pbs.business.application.service.msg;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.msg.service.MsgSendDomainService;

public class MsgSendApplication {

    public void sendMessageWithUrl(Long templateId, List<Long> userIds,
                                   DynamicObject bus, Map<String, String> urlParam) {
        MsgSendDomainService msgSendDomainService = new MsgSendDomainService();
        msgSendDomainService.sendMessageWithUrl(templateId, userIds, bus, urlParam);
    }
}
